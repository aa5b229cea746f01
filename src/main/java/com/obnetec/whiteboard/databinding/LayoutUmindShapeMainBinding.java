/*
 * Binds a layout whose LinearLayout root holds three RecyclerViews: baseShape, flat3dShape and
 * flatSpecShape. inflate creates the views and delegates to bind, which resolves all three by id
 * and only then builds the binding, whose fields are final.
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
 * Binding for layout_umind_shape_main.
 */
public final class LayoutUmindShapeMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView baseShape;

  @NonNull
  public final RecyclerView flat3dShape;

  @NonNull
  public final RecyclerView flatSpecShape;

  private LayoutUmindShapeMainBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView baseShape, @NonNull RecyclerView flat3dShape, @NonNull RecyclerView flatSpecShape) {
    this.rootView = rootView;
    this.baseShape = baseShape;
    this.flat3dShape = flat3dShape;
    this.flatSpecShape = flatSpecShape;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmindShapeMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindShapeMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand, so the returned root is the layout itself;
    // when attachToParent is true the parent must not be null.
    View root = inflater.inflate(R.layout.layout_umind_shape_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindShapeMainBinding bind(@NonNull View rootView) {
    // Three lookups run in order. Each success moves on, and each failure breaks out with id still
    // set to the view that was not found, for example R.id.flat_3d_shape when only baseShape
    // exists.
    int id;
    missingId: {
      id = R.id.base_shape;
      RecyclerView baseShape = ViewBindings.findChildViewById(rootView, id);
      if (baseShape == null) {
        break missingId;
      }

      id = R.id.flat_3d_shape;
      RecyclerView flat3dShape = ViewBindings.findChildViewById(rootView, id);
      if (flat3dShape == null) {
        break missingId;
      }

      id = R.id.flat_spec_shape;
      RecyclerView flatSpecShape = ViewBindings.findChildViewById(rootView, id);
      if (flatSpecShape == null) {
        break missingId;
      }

      // Reached only when all three views were found, so every @NonNull field is set; the root
      // cast throws ClassCastException if the root is not a LinearLayout.
      return new LayoutUmindShapeMainBinding((LinearLayout) rootView, baseShape, flat3dShape, flatSpecShape);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
