/*
 * Binds a layout whose ConstraintLayout root has eight views under it: a nested ConstraintLayout
 * called main, three ImageViews and four plain Views. inflate always funnels into bind, which
 * checks every id before the private constructor runs, so a binding either has all eight fields
 * set or is never created. The fields are final and public, and getRoot returns the outer
 * ConstraintLayout, not main.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_umind_tools_compasses: the compasses: head, two legs, radius handles, rotate handle and exit button.
 */
public final class LayoutUmindToolsCompassesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View adjustRadius;

  @NonNull
  public final View adjustRadiusRight;

  @NonNull
  public final ImageView compassesLeft;

  @NonNull
  public final ImageView compassesRight;

  @NonNull
  public final View exit;

  @NonNull
  public final ImageView head;

  /**
   * A ConstraintLayout found below the root by R.id.main; it is a different object from rootView,
   * which getRoot returns.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final View rotate;

  private LayoutUmindToolsCompassesBinding(@NonNull ConstraintLayout rootView, @NonNull View adjustRadius, @NonNull View adjustRadiusRight, @NonNull ImageView compassesLeft, @NonNull ImageView compassesRight, @NonNull View exit, @NonNull ImageView head, @NonNull ConstraintLayout main, @NonNull View rotate) {
    this.rootView = rootView;
    this.adjustRadius = adjustRadius;
    this.adjustRadiusRight = adjustRadiusRight;
    this.compassesLeft = compassesLeft;
    this.compassesRight = compassesRight;
    this.exit = exit;
    this.head = head;
    this.main = main;
    this.rotate = rotate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmindToolsCompassesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindToolsCompassesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent provide layout params without the call
    // returning parent; the root is then added explicitly, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_umind_tools_compasses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindToolsCompassesBinding bind(@NonNull View rootView) {
    // The labeled block tries eight ids in fixed order, adjust_radius first and rotate last. id
    // tracks the current one, so if compasses_right is absent after two Views and compassesLeft
    // were found, the thrown message names compasses_right and the later ids are never looked up.
    int id;
    missingId: {
      id = R.id.adjust_radius;
      View adjustRadius = ViewBindings.findChildViewById(rootView, id);
      if (adjustRadius == null) {
        break missingId;
      }
      id = R.id.adjust_radius_right;
      View adjustRadiusRight = ViewBindings.findChildViewById(rootView, id);
      if (adjustRadiusRight == null) {
        break missingId;
      }
      id = R.id.compasses_left;
      // findChildViewById is generic, so the ImageView type is enforced by the assignment: a view
      // with this id of another class throws ClassCastException rather than breaking out.
      ImageView compassesLeft = ViewBindings.findChildViewById(rootView, id);
      if (compassesLeft == null) {
        break missingId;
      }
      id = R.id.compasses_right;
      ImageView compassesRight = ViewBindings.findChildViewById(rootView, id);
      if (compassesRight == null) {
        break missingId;
      }
      id = R.id.exit;
      View exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }
      id = R.id.head;
      ImageView head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }
      id = R.id.main;
      ConstraintLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }
      id = R.id.rotate;
      View rotate = ViewBindings.findChildViewById(rootView, id);
      if (rotate == null) {
        break missingId;
      }
      return new LayoutUmindToolsCompassesBinding((ConstraintLayout) rootView, adjustRadius, adjustRadiusRight, compassesLeft, compassesRight, exit, head, main, rotate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
