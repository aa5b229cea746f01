/*
 * Wraps a layout whose root is a FrameLayout and exposes its color and sel child views as final
 * fields. inflate builds the view tree and hands its root to bind; bind alone constructs the
 * binding, since the constructor is private.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_umind_pen_color_view.
 */
public final class LayoutUmindPenColorViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View color;

  @NonNull
  public final View sel;

  private LayoutUmindPenColorViewBinding(@NonNull FrameLayout rootView, @NonNull View color, @NonNull View sel) {
    this.rootView = rootView;
    this.color = color;
    this.sel = sel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmindPenColorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindPenColorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the root afterwards keeps root pointing at the inflated view
    // rather than at parent, while parent still supplies layout params. An attachToParent of true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_umind_pen_color_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindPenColorViewBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id tried, so a break names the first missing view: if color is found but
    // sel is not, the message names sel.
    missingId: {
      id = R.id.color;
      View color = ViewBindings.findChildViewById(rootView, id);
      if (color == null) {
        break missingId;
      }

      id = R.id.sel;
      View sel = ViewBindings.findChildViewById(rootView, id);
      if (sel == null) {
        break missingId;
      }

      return new LayoutUmindPenColorViewBinding((FrameLayout) rootView, color, sel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
