/*
 * Backs a list view with the given StorageDevice list, held as passed, one row per device; the row
 * id is simply its position.
 */
package com.obnetec.umind.ui.file_browser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetec.umind.R;

import java.util.List;

/**
 * The storage tabs on the left of the file browser: internal storage and each USB disk.
 */
public class TabAdapter extends BaseAdapter {
    private final List<StorageDevice> devices;

    public TabAdapter(List<StorageDevice> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public StorageDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one, and inflates a new row only when none
        // is offered.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_fb_tab, parent, false);
        StorageDevice device = getItem(position);
        // Only type 1 counts as internal; every other type, including 2, gets the USB icon and
        // title.
        boolean internal = device.getType() == 1;
        ((ImageView) view.findViewById(R.id.adp_fb_tab_icon)).setImageResource(internal ? R.drawable.icon_internal_storage_normal : R.drawable.icon_usb_normal);
        ((TextView) view.findViewById(R.id.adp_fb_tab_title)).setText(internal ? R.string.tab_local_storage : R.string.tab_usb);
        return view;
    }
}
