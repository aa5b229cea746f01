/*
 * Binds the dialog_plugin_manage layout, a LinearLayout root with a close_bu TextView and a
 * RecyclerView with the id list. inflate turns the layout resource into views and then calls bind.
 * bind resolves both children and throws with the missing id's resource name if either is absent.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

public final class DialogPluginManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView closeBu;

  /**
   * Returned as found, without an adapter or layout manager set by this class.
   */
  @NonNull
  public final RecyclerView list;

  private DialogPluginManageBinding(@NonNull LinearLayout rootView, @NonNull TextView closeBu, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.closeBu = closeBu;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPluginManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPluginManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by the addView below rather than by the inflater, so a null parent with
    // attachToParent true throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_plugin_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPluginManageBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks here with id set to the failing resource, close_bu being tried before
    // list.
    missingId: {
      id = R.id.close_bu;
      TextView closeBu = ViewBindings.findChildViewById(rootView, id);
      if (closeBu == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root view is cast to LinearLayout, which must match the layout's root element.
      return new DialogPluginManageBinding((LinearLayout) rootView, closeBu, list);
    }
    // Converts the id of the first missing child into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
