/*
 * Binds a background list item whose FrameLayout root holds two ImageViews, a plain View and a
 * TextView, each kept in a non-null final field. inflate builds the tree and hands its root to
 * bind. bind looks up all four children in order and only then constructs the binding, so no
 * partially filled binding ever escapes.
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
 * Binding for layout_background_list_res_item.
 */
public final class LayoutBackgroundListResItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView image;

  @NonNull
  public final View sel;

  @NonNull
  public final TextView tvName;

  private LayoutBackgroundListResItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView deleteButton, @NonNull ImageView image, @NonNull View sel, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.image = image;
    this.sel = sel;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBackgroundListResItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBackgroundListResItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so inflate returns the item root, not the parent. Adding to
    // the parent is done next if asked.
    View root = inflater.inflate(R.layout.layout_background_list_res_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBackgroundListResItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.delete_button;
      // findChildViewById is generic, so the ImageView type here is an unchecked cast. A child
      // with this ID of another class throws ClassCastException at this assignment.
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.sel;
      // sel is kept as a plain View, so any view class with this ID is accepted.
      View sel = ViewBindings.findChildViewById(rootView, id);
      if (sel == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast fails even after all children were found.
      return new LayoutBackgroundListResItemBinding((FrameLayout) rootView, deleteButton, image, sel, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
