/*
 * Wraps an inflated ruler layout and holds typed references to its drawing edge, exit button,
 * rotate handle and ruler body. The inflate methods inflate the layout and pass the root to bind,
 * which looks up the four children by id in a fixed order. A binding is returned only when every
 * child is found, and otherwise the missing id is reported in an exception.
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

/**
 * Binding for view_mian_ruler: the ruler: its body, drawing edge, rotate handle and exit button.
 */
public final class ViewMianRulerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DrawLineView drawLine;

  @NonNull
  public final View exit;

  @NonNull
  public final View rotate;

  @NonNull
  public final View rulerView;

  /**
   * Private, so bind is the only caller and every view passed in is known to be present.
   */
  private ViewMianRulerBinding(@NonNull ConstraintLayout rootView, @NonNull DrawLineView drawLine, @NonNull View exit, @NonNull View rotate, @NonNull View rulerView) {
    this.rootView = rootView;
    this.drawLine = drawLine;
    this.exit = exit;
    this.rotate = rotate;
    this.rulerView = rulerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMianRulerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMianRulerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and attaching happens separately so bind always gets
    // the layout root.
    View root = inflater.inflate(R.layout.view_mian_ruler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMianRulerBinding bind(@NonNull View rootView) {
    // Keeps the last id tried, so the error below names the first child that was not found.
    int id;
    // Any failed lookup breaks straight to the throw after this block, and the later lookups are
    // skipped.
    missingId: {
      id = R.id.draw_line;
      DrawLineView drawLine = ViewBindings.findChildViewById(rootView, id);
      if (drawLine == null) {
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
      id = R.id.ruler_view;
      View rulerView = ViewBindings.findChildViewById(rootView, id);
      if (rulerView == null) {
        break missingId;
      }
      // The root must be a ConstraintLayout, otherwise the cast fails.
      return new ViewMianRulerBinding((ConstraintLayout) rootView, drawLine, exit, rotate, rulerView);
    }
    // For example, without a rotate child the message ends in the resource name ".../id/rotate".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
