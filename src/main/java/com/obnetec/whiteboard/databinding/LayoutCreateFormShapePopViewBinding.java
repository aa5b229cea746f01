/*
 * Binds a popup layout whose LinearLayout root contains a FrameLayout container and a TextView
 * text. inflate creates the tree, optionally adds it to a parent, and passes the root to bind.
 * bind demands both children and throws a NullPointerException naming the first absent one.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_create_form_shape_pop_view.
 */
public final class LayoutCreateFormShapePopViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView text;

  private LayoutCreateFormShapePopViewBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container, @NonNull TextView text) {
    this.rootView = rootView;
    this.container = container;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCreateFormShapePopViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCreateFormShapePopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the returned view is this layout's root. The
    // parent, when given, only shapes its LayoutParams.
    View root = inflater.inflate(R.layout.layout_create_form_shape_pop_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCreateFormShapePopViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      // container must be a FrameLayout. Another view class under this ID throws
      // ClassCastException here rather than the missing-view error.
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // This line is reached only after both lookups succeed, and the root cast needs a
      // LinearLayout.
      return new LayoutCreateFormShapePopViewBinding((LinearLayout) rootView, container, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
