/*
 * Gives typed access to the dialog_plugin_download_view layout, a LinearLayout holding a name
 * TextView and a ProgressBar. inflate creates the tree from the layout resource and bind resolves
 * the two children by id. It returns a binding only when both children exist and throws a
 * NullPointerException naming the missing id otherwise.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

public final class DialogPluginDownloadViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  /**
   * Resolved from R.id.plugin_progress; bind configures neither its range nor its value.
   */
  @NonNull
  public final ProgressBar pluginProgress;

  private DialogPluginDownloadViewBinding(@NonNull LinearLayout rootView, @NonNull TextView name, @NonNull ProgressBar pluginProgress) {
    this.rootView = rootView;
    this.name = name;
    this.pluginProgress = pluginProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPluginDownloadViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPluginDownloadViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater; the manual addView below does it, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_plugin_download_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPluginDownloadViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run name first, then plugin_progress, and a break leaves id at the failing one, so
    // when both are missing the error reports name.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.plugin_progress;
      ProgressBar pluginProgress = ViewBindings.findChildViewById(rootView, id);
      if (pluginProgress == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a LinearLayout.
      return new DialogPluginDownloadViewBinding((LinearLayout) rootView, name, pluginProgress);
    }
    // getResourceName turns the numeric id into a readable package:id/entry string for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
