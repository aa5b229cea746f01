/*
 * inflate builds the dialog_edit_text layout unattached and passes its root to bind. bind finds
 * each required child by id in a fixed order and throws a NullPointerException naming the first
 * one absent. The result exposes those children as final fields next to the root LinearLayout.
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.umind.R;

/**
 * Binds the text edit dialog with its phone transfer QR code.
 */
public final class DialogEditTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnInsertText;

  @NonNull
  public final EditText editText;

  @NonNull
  public final ImageView ivEditTextUrl;

  @NonNull
  public final ProgressBar progressBar;

  private DialogEditTextBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel, @NonNull TextView btnInsertText, @NonNull EditText editText, @NonNull ImageView ivEditTextUrl, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnInsertText = btnInsertText;
    this.editText = editText;
    this.ivEditTextUrl = ivEditTextUrl;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    // The same as inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the returned root is the layout's own LinearLayout. It
    // is added to the parent afterwards only if asked.
    View root = inflater.inflate(R.layout.dialog_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTextBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out here with id still set to the view that was not found, so the
    // message can name it.
    missingId: {
      // The order of the lookups sets which id is reported when several are missing: btn_cancel
      // comes first and progress_bar last.
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_insert_text;
      TextView btnInsertText = ViewBindings.findChildViewById(rootView, id);
      if (btnInsertText == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.iv_edit_text_url;
      ImageView ivEditTextUrl = ViewBindings.findChildViewById(rootView, id);
      if (ivEditTextUrl == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all children were found. The root must be a LinearLayout or the cast
      // throws.
      return new DialogEditTextBinding((LinearLayout) rootView, btnCancel, btnInsertText, editText, ivEditTextUrl, progressBar);
    }
    // Resolves the numeric id into its package:id/name resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
