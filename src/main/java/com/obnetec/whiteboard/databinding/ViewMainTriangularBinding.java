/*
 * Wraps an inflated set-square layout and holds typed references to its six child views. Either
 * inflate method inflates the layout and passes the root to bind, and bind is also the entry point
 * for an already-inflated view. bind looks up each child by id in a fixed order and stops at the
 * first one it cannot find. Instances are created only through bind, so a binding that exists
 * always has every field filled.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.widget.DrawLineView;
import com.obnetec.whiteboard.ui.widget.TriangleView;

/**
 * Binding for view_main_triangular: the set square: its triangle, three drawing edges, rotate handle and exit button.
 */
public final class ViewMainTriangularBinding implements ViewBinding {
  /**
   * The inflated root itself, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DrawLineView biasView;

  @NonNull
  public final DrawLineView endView;

  @NonNull
  public final View exit;

  @NonNull
  public final View rotate;

  @NonNull
  public final DrawLineView topView;

  @NonNull
  public final TriangleView triangularView;

  /**
   * Private, so bind is the only way to build one and every reference passed in has already been
   * found.
   */
  private ViewMainTriangularBinding(@NonNull ConstraintLayout rootView, @NonNull DrawLineView biasView, @NonNull DrawLineView endView, @NonNull View exit, @NonNull View rotate, @NonNull DrawLineView topView, @NonNull TriangleView triangularView) {
    this.rootView = rootView;
    this.biasView = biasView;
    this.endView = endView;
    this.exit = exit;
    this.rotate = rotate;
    this.topView = topView;
    this.triangularView = triangularView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMainTriangularBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMainTriangularBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are resolved, and attaching is left to
    // the next step so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.view_main_triangular, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMainTriangularBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so when the block is left early it still names the child that
    // was missing.
    int id;
    // Each failed lookup breaks out of this block to the throw below, so the constructor is
    // reached only when all six views were found.
    missingId: {
      id = R.id.bias_view;
      DrawLineView biasView = ViewBindings.findChildViewById(rootView, id);
      if (biasView == null) {
        break missingId;
      }
      id = R.id.end_view;
      DrawLineView endView = ViewBindings.findChildViewById(rootView, id);
      if (endView == null) {
        break missingId;
      }
      id = R.id.exit;
      View exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }
      id = R.id.rotate;
      View rotate = ViewBindings.findChildViewById(rootView, id);
      if (rotate == null) {
        break missingId;
      }
      id = R.id.top_view;
      DrawLineView topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }
      id = R.id.triangular_view;
      TriangleView triangularView = ViewBindings.findChildViewById(rootView, id);
      if (triangularView == null) {
        break missingId;
      }
      // The layout root must be a ConstraintLayout, otherwise this cast throws.
      return new ViewMainTriangularBinding((ConstraintLayout) rootView, biasView, endView, exit, rotate, topView, triangularView);
    }
    // getResourceName gives the "package:type/entry" form. For example, a missing end view reports
    // ".../id/end_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
