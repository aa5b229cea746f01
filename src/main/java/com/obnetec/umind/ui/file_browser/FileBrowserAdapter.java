/*
 * Lists LocalFile entries in one of two layouts, chosen for the whole list by type, and tracks one
 * selected row in cachePosition. replaceData and updateType change this state without notifying
 * the RecyclerView themselves. Each bind marks the selected row and sets a click handler. A quick
 * repeat click on a folder opens it; any other click moves the selection, redraws the old and new
 * rows and reports the file. getFilePath then reads the selection.
 */
package com.obnetec.umind.ui.file_browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnetec.umind.R;
import com.obnetec.umind.entity.LocalFile;
import com.obnetec.umind.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The files of the browsed folder, as a thumbnail grid or a list. A click selects a file
 * (cachePosition); a second click on the same folder within DOUBLE_CLICK_MS opens it.
 */
public class FileBrowserAdapter extends RecyclerView.Adapter<FileBrowserAdapter.Holder> {
    public static final int TYPE_THUMBNAIL = 0;
    public static final int TYPE_LIST = 1;
    private static final long DOUBLE_CLICK_MS = 500;

    /**
     * Index into data of the selected row, -1 for none; replaceData resets it because an old index
     * would point at a different file in the new list.
     */
    public int cachePosition = -1;
    private int type = TYPE_THUMBNAIL;
    private ArrayList<LocalFile> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemDoubleClickListener onItemDoubleClickListener;
    private long lastClickTime;

    public interface OnItemClickListener {
        void onItemClick(LocalFile localFile);
    }

    public interface OnItemDoubleClickListener {
        void onItemDoubleClick(String path);
    }

    public void updateType(int type) {
        this.type = type;
    }

    public void replaceData(ArrayList<LocalFile> data) {
        this.data = data == null ? new ArrayList<>() : data;
        cachePosition = -1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemDoubleClickListener(OnItemDoubleClickListener listener) {
        this.onItemDoubleClickListener = listener;
    }

    /** Path of the selected file, or null when none is selected. */
    public String getFilePath() {
        if (cachePosition < 0 || cachePosition >= data.size()) return null;
        return data.get(cachePosition).getFilePath();
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_LIST ? R.layout.adpater_filebrowser_item_list : R.layout.adpater_filebrowser_item_thumbnail;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LocalFile file = data.get(position);
        // Marks the selected row through the view's activated state; it is set on every bind
        // because a recycled view keeps the state of its previous row.
        holder.itemView.setActivated(position == cachePosition);
        holder.name.setText(file.getFileName());
        if (holder.viewType == TYPE_LIST) {
            holder.size.setText(file.isDirectory() ? "" : android.text.format.Formatter.formatShortFileSize(holder.itemView.getContext(), file.getSize()));
            holder.date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.getLastModified())));
        } else {
            setThumbnail(holder.image, file);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because the position given to the bind can be out
            // of date after items move; NO_POSITION means the row is no longer bound to an item.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            long now = System.currentTimeMillis();
            // lastClickTime is updated by a click on any row, but the test also needs the selected
            // position. Example: a click on folder row 3 at 1000 ms selects it; another click on
            // row 3 at 1300 ms is 300 ms later and on the selected row, so it opens the folder and
            // leaves the selection unchanged.
            boolean doubleClick = pos == cachePosition && now - lastClickTime < DOUBLE_CLICK_MS;
            lastClickTime = now;
            LocalFile clicked = data.get(pos);
            // A quick repeat on a file is not an open; it falls through, reselects the same row
            // and calls onItemClick again.
            if (doubleClick && clicked.isDirectory()) {
                if (onItemDoubleClickListener != null) onItemDoubleClickListener.onItemDoubleClick(clicked.getFilePath());
                return;
            }
            int old = cachePosition;
            cachePosition = pos;
            if (old >= 0) notifyItemChanged(old);
            notifyItemChanged(pos);
            if (onItemClickListener != null) onItemClickListener.onItemClick(clicked);
        });
    }

    private void setThumbnail(ImageView image, LocalFile file) {
        // Lower-cased so extensions match regardless of case, e.g. REPORT.PDF gets the PDF icon.
        String name = file.getFileName().toLowerCase(Locale.ROOT);
        if (file.isDirectory()) {
            image.setImageResource(R.drawable.ic_fb_thumbnail_folder);
        } else if (name.endsWith(FileUtil.DZD)) {
            image.setImageResource(R.drawable.filetype_dzd);
        } else if (name.endsWith(FileUtil.PDF)) {
            image.setImageResource(R.drawable.filetype_pdf);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of the width and height, 1/64 of the pixels, so a 4000 x 3000
            // photo becomes 500 x 375 for the thumbnail.
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getFilePath(), options);
            if (bitmap != null) image.setImageBitmap(bitmap);
            else image.setImageResource(R.drawable.filetype_pic);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Kept so binding knows which views this holder found: list holders have name, size and
         * date, thumbnail holders only name and image, and the others stay null.
         */
        final int viewType;
        final TextView name;
        TextView size;
        TextView date;
        ImageView image;

        Holder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == TYPE_LIST) {
                name = itemView.findViewById(R.id.adp_fb_filename_list);
                size = itemView.findViewById(R.id.adp_fb_size_list);
                date = itemView.findViewById(R.id.adp_fb_date_list);
            } else {
                name = itemView.findViewById(R.id.adp_fb_filename_thumbnail);
                image = itemView.findViewById(R.id.adp_fb_image_thumbnail);
            }
        }
    }
}
