/*
 * Wraps the eraser popup layout, a LinearLayout holding three TextViews. Both inflate overloads
 * inflate the layout and pass the root to bind, and bind also accepts a root inflated elsewhere.
 * bind finds each TextView by id in order and throws on the first one that is absent, so the
 * fields are never null.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_umind_eraser_pop_view.
 */
public final class LayoutUmindEraserPopViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from id ll_clear; the assignment in bind requires that view to be a TextView, or a
   * ClassCastException follows.
   */
  @NonNull
  public final TextView llClear;

  @NonNull
  public final TextView popEraserArea;

  @NonNull
  public final TextView popEraserDef;

  private LayoutUmindEraserPopViewBinding(@NonNull LinearLayout rootView, @NonNull TextView llClear, @NonNull TextView popEraserArea, @NonNull TextView popEraserDef) {
    this.rootView = rootView;
    this.llClear = llClear;
    this.popEraserArea = popEraserArea;
    this.popEraserDef = popEraserDef;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmindEraserPopViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindEraserPopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the layout's own root; parent only supplies layout
    // params here and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.layout_umind_eraser_pop_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindEraserPopViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup. If pop_eraser_area is absent, the break leaves id at
      // R.id.pop_eraser_area and the message names that id.
      id = R.id.ll_clear;
      TextView llClear = ViewBindings.findChildViewById(rootView, id);
      if (llClear == null) {
        break missingId;
      }

      id = R.id.pop_eraser_area;
      TextView popEraserArea = ViewBindings.findChildViewById(rootView, id);
      if (popEraserArea == null) {
        break missingId;
      }

      id = R.id.pop_eraser_def;
      TextView popEraserDef = ViewBindings.findChildViewById(rootView, id);
      if (popEraserDef == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; throws ClassCastException if the root is not
      // a LinearLayout.
      return new LayoutUmindEraserPopViewBinding((LinearLayout) rootView, llClear, popEraserArea, popEraserDef);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
