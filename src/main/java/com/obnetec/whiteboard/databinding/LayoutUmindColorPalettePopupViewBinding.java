/*
 * Wraps the color palette popup layout: a LinearLayout root holding a single RecyclerView. inflate
 * builds the view tree and passes its root to bind, which looks up the list by id and either
 * returns the binding or throws a NullPointerException naming the missing id.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_umind_color_palette_popup_view.
 */
public final class LayoutUmindColorPalettePopupViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView colorList;

  private LayoutUmindColorPalettePopupViewBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView colorList) {
    this.rootView = rootView;
    this.colorList = colorList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmindColorPalettePopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindColorPalettePopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflated root, not parent, is returned; attaching happens below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_umind_color_palette_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindColorPalettePopupViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.color_list;
      // The same id, color_list, is looked up by the pen popup binding; each lookup searches only
      // under the root passed in, so the two layouts do not interfere.
      RecyclerView colorList = ViewBindings.findChildViewById(rootView, id);
      if (colorList == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new LayoutUmindColorPalettePopupViewBinding((LinearLayout) rootView, colorList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
