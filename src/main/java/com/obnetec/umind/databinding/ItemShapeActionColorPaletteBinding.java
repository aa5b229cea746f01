/*
 * Gives typed access to one item_shape_action_color_palette swatch: a LinearLayout root wrapping
 * the ImageView with ID color_item. Each inflate call makes a fresh view tree, so each swatch
 * needs its own binding; bind fails with a NullPointerException naming color_item if the child is
 * missing.
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.umind.R;

/**
 * Binds one swatch of the colour palette.
 */
public final class ItemShapeActionColorPaletteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Final and set once, so the binding points to the same ImageView for the life of the swatch.
   */
  @NonNull
  public final ImageView colorItem;

  private ItemShapeActionColorPaletteBinding(@NonNull LinearLayout rootView, @NonNull ImageView colorItem) {
    this.rootView = rootView;
    this.colorItem = colorItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShapeActionColorPaletteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShapeActionColorPaletteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_shape_action_color_palette, parent, false);
    // Runs only after inflation with attachToRoot false; adding here rather than in the inflater
    // keeps root as the swatch's own view for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShapeActionColorPaletteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.color_item;
      ImageView colorItem = ViewBindings.findChildViewById(rootView, id);
      if (colorItem == null) {
        break missingId;
      }

      return new ItemShapeActionColorPaletteBinding((LinearLayout) rootView, colorItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
