/*
 * Binds a ConstraintLayout root holding a CompassesView and a DrawCircleView, both widget classes
 * of this app. inflate creates the tree and calls bind, which requires both ids to resolve before
 * constructing the binding, so neither field is ever null.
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
import com.obnetec.whiteboard.ui.widget.CompassesView;
import com.obnetec.whiteboard.ui.widget.DrawCircleView;

/**
 * Binding for layout_umind_tools_compasses_view: the compasses with the arc they draw.
 */
public final class LayoutUmindToolsCompassesViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CompassesView compassesView;

  @NonNull
  public final DrawCircleView drawingCircleView;

  private LayoutUmindToolsCompassesViewBinding(@NonNull ConstraintLayout rootView, @NonNull CompassesView compassesView, @NonNull DrawCircleView drawingCircleView) {
    this.rootView = rootView;
    this.compassesView = compassesView;
    this.drawingCircleView = drawingCircleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmindToolsCompassesViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindToolsCompassesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so the return value is the root, then attached by hand when
    // asked; a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.layout_umind_tools_compasses_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindToolsCompassesViewBinding bind(@NonNull View rootView) {
    int id;
    // Two lookups run, compasses_view and then drawing_circle_view. If the first is missing the
    // second is never tried, and id still holds compasses_view for the message.
    missingId: {
      id = R.id.compasses_view;
      // The declared type acts as a cast: a view with this id that is not a CompassesView throws
      // ClassCastException here instead of reaching the missing-view path.
      CompassesView compassesView = ViewBindings.findChildViewById(rootView, id);
      if (compassesView == null) {
        break missingId;
      }
      id = R.id.drawing_circle_view;
      DrawCircleView drawingCircleView = ViewBindings.findChildViewById(rootView, id);
      if (drawingCircleView == null) {
        break missingId;
      }
      return new LayoutUmindToolsCompassesViewBinding((ConstraintLayout) rootView, compassesView, drawingCircleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
