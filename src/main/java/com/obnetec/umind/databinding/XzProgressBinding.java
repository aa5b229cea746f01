/*
 * Binds the xz_progress layout, whose root is a LinearLayout, to typed fields for its message text
 * and DazzleProgress child. Both inflate overloads load the layout and then call bind, and bind
 * can also be used on an existing root. bind looks up each child by id and throws if any is
 * absent. rootView and xzProgress hold the same view.
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnetec.umind.R;
import com.obnetec.umind.view.DazzleProgress;

public final class XzProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final DazzleProgress sb;

  @NonNull
  public final LinearLayout xzProgress;

  private XzProgressBinding(@NonNull LinearLayout rootView, @NonNull TextView message,
      @NonNull DazzleProgress sb, @NonNull LinearLayout xzProgress) {
    this.rootView = rootView;
    this.message = message;
    this.sb = sb;
    this.xzProgress = xzProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XzProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XzProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards keeps root as the layout's own
    // root for bind. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.xz_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XzProgressBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of the labeled block with id still holding the missing id, so
    // the exception names it.
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.sb;
      DazzleProgress sb = ViewBindings.findChildViewById(rootView, id);
      if (sb == null) {
        break missingId;
      }

      // This field is not looked up. It is the root itself, so rootView must be a LinearLayout or
      // this cast throws ClassCastException.
      LinearLayout xzProgress = (LinearLayout) rootView;

      return new XzProgressBinding((LinearLayout) rootView, message, sb, xzProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
