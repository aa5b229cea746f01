/*
 * Binds a page list item: a FrameLayout root with two ImageViews, img and imgDel, and a TextView
 * pageIndex. inflate or bind yields a fully populated, immutable binding. bind resolves img,
 * img_del and page_index in that order and stops with an exception at the first one not found.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_page_list_item_view.
 */
public final class LayoutPageListItemViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView img;

  @NonNull
  public final ImageView imgDel;

  @NonNull
  public final TextView pageIndex;

  private LayoutPageListItemViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView img, @NonNull ImageView imgDel, @NonNull TextView pageIndex) {
    this.rootView = rootView;
    this.img = img;
    this.imgDel = imgDel;
    this.pageIndex = pageIndex;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPageListItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the item with no parent, so the root has no container LayoutParams until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPageListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_page_list_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the inflated root whether or not it was attached, so attaching does not change
    // which views are found.
    return bind(root);
  }

  @NonNull
  public static LayoutPageListItemViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.img_del;
      // imgDel is looked up only once img was found, so with both absent the message names img.
      ImageView imgDel = ViewBindings.findChildViewById(rootView, id);
      if (imgDel == null) {
        break missingId;
      }

      id = R.id.page_index;
      TextView pageIndex = ViewBindings.findChildViewById(rootView, id);
      if (pageIndex == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException for any other root class.
      return new LayoutPageListItemViewBinding((FrameLayout) rootView, img, imgDel, pageIndex);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
