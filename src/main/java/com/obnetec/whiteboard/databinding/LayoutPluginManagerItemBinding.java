/*
 * Binds a plugin list row whose LinearLayout root holds three TextViews: install, name and
 * version. The static inflate overloads create the row and delegate to bind. bind fetches the
 * three views by ID in that order and throws on the first one missing; otherwise it wraps them in
 * a binding whose fields never change.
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
 * Instances exist only through bind, since the constructor is private, and getRoot returns the
 * same root view that was bound.
 */
public final class LayoutPluginManagerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView install;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView version;

  private LayoutPluginManagerItemBinding(@NonNull LinearLayout rootView, @NonNull TextView install, @NonNull TextView name, @NonNull TextView version) {
    this.rootView = rootView;
    this.install = install;
    this.name = name;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPluginManagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPluginManagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, which keeps the return value the row root
    // rather than the parent.
    View root = inflater.inflate(R.layout.layout_plugin_manager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPluginManagerItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.install;
      // install must resolve to a TextView. A different class with this ID throws
      // ClassCastException at this assignment.
      TextView install = ViewBindings.findChildViewById(rootView, id);
      if (install == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new LayoutPluginManagerItemBinding((LinearLayout) rootView, install, name, version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
