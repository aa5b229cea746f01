/*
 * Binds the floating_drawer_item layout: a LinearLayout root holding an image and a name label.
 * inflate builds the tree and hands its root to bind, which resolves img and then tv_name. bind
 * throws NullPointerException naming the first ID it cannot find.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for floating_drawer_item.
 */
public final class FloatingDrawerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView tvName;

  /**
   * Reached only from bind after both lookups succeeded, so neither field is ever null.
   */
  private FloatingDrawerItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView img, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.img = img;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingDrawerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingDrawerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item root itself, and the parent only supplies
    // matching LayoutParams. Attaching is done on the next lines instead.
    View root = inflater.inflate(R.layout.floating_drawer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingDrawerItemBinding bind(@NonNull View rootView) {
    int id;
    // The id variable tracks the current lookup, so a break leaves it on the missing view's ID for
    // the error message below.
    missingId: {
      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FloatingDrawerItemBinding((LinearLayout) rootView, img, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
