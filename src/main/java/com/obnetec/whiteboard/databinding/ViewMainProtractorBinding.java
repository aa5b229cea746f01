/*
 * Binds the protractor layout: a ConstraintLayout root with seven plain Views and one TextView,
 * textInfo, below it. inflate builds the tree and passes the root to bind, which confirms all
 * eight ids exist before the private constructor stores them in public final fields. Because every
 * lookup must succeed, a binding never exposes a null field, and getRoot always returns the
 * ConstraintLayout that was bound.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for view_main_protractor: the protractor: its body, two arms, angle text, draw, rotate and exit buttons.
 */
public final class ViewMainProtractorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View arrowEnd;

  @NonNull
  public final View arrowStart;

  @NonNull
  public final View drawView;

  @NonNull
  public final View exit;

  /**
   * mainView and protractorView are typed as plain View, so code needing their concrete class must
   * cast them itself.
   */
  @NonNull
  public final View mainView;

  @NonNull
  public final View protractorView;

  @NonNull
  public final View rotate;

  @NonNull
  public final TextView textInfo;

  private ViewMainProtractorBinding(@NonNull ConstraintLayout rootView, @NonNull View arrowEnd, @NonNull View arrowStart, @NonNull View drawView, @NonNull View exit, @NonNull View mainView, @NonNull View protractorView, @NonNull View rotate, @NonNull TextView textInfo) {
    this.rootView = rootView;
    this.arrowEnd = arrowEnd;
    this.arrowStart = arrowStart;
    this.drawView = drawView;
    this.exit = exit;
    this.mainView = mainView;
    this.protractorView = protractorView;
    this.rotate = rotate;
    this.textInfo = textInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMainProtractorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMainProtractorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the protractor root rather than parent, with parent only
    // shaping its layout params; the addView below needs parent non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.view_main_protractor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMainProtractorBinding bind(@NonNull View rootView) {
    int id;
    // Eight lookups run in alphabetical order of id, from arrow_end to text_info. If draw_view
    // were absent, both arrows are found, the third lookup breaks out with id equal to
    // R.id.draw_view, and the remaining five are skipped.
    missingId: {
      id = R.id.arrow_end;
      View arrowEnd = ViewBindings.findChildViewById(rootView, id);
      if (arrowEnd == null) {
        break missingId;
      }
      id = R.id.arrow_start;
      View arrowStart = ViewBindings.findChildViewById(rootView, id);
      if (arrowStart == null) {
        break missingId;
      }
      id = R.id.draw_view;
      View drawView = ViewBindings.findChildViewById(rootView, id);
      if (drawView == null) {
        break missingId;
      }
      id = R.id.exit;
      View exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }
      id = R.id.main_view;
      View mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }
      id = R.id.protractor_view;
      View protractorView = ViewBindings.findChildViewById(rootView, id);
      if (protractorView == null) {
        break missingId;
      }
      id = R.id.rotate;
      View rotate = ViewBindings.findChildViewById(rootView, id);
      if (rotate == null) {
        break missingId;
      }
      id = R.id.text_info;
      // textInfo is the only lookup here typed narrower than View; a view with this id that is not
      // a TextView throws ClassCastException at this assignment.
      TextView textInfo = ViewBindings.findChildViewById(rootView, id);
      if (textInfo == null) {
        break missingId;
      }
      return new ViewMainProtractorBinding((ConstraintLayout) rootView, arrowEnd, arrowStart, drawView, exit, mainView, protractorView, rotate, textInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
