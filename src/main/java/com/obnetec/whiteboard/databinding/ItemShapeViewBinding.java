/*
 * Binds the item_shape_view layout, a FrameLayout root wrapping one ImageView. inflate builds the
 * tree and hands its root to bind. bind resolves the image by the ID img and builds the binding,
 * or throws NullPointerException naming img.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for item_shape_view.
 */
public final class ItemShapeViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView img;

  /**
   * Private, and only reached from bind once the image was found.
   */
  private ItemShapeViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView img) {
    this.rootView = rootView;
    this.img = img;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShapeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShapeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the item's own root because attachToRoot is false. The parent, if
    // given, still decides which LayoutParams the root gets.
    View root = inflater.inflate(R.layout.item_shape_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShapeViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The same ID name img is used by floating_drawer_item. Each binding searches only its own
      // root's subtree, so the two never mix.
      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      // The root must be a FrameLayout here, unlike the LinearLayout root that
      // floating_drawer_item uses for the same ID.
      return new ItemShapeViewBinding((FrameLayout) rootView, img);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
