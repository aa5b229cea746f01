/*
 * Wraps a layout rooted in a LinearLayout that holds two TextViews, tvAll and tvCurrent. Either
 * inflate overload ends in bind, which looks both views up and fails fast if one is absent; the
 * fields never change after construction.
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
 * Binding for layout_umind_qr_code_pop_view.
 */
public final class LayoutUmindQrCodePopViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAll;

  @NonNull
  public final TextView tvCurrent;

  private LayoutUmindQrCodePopViewBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAll, @NonNull TextView tvCurrent) {
    this.rootView = rootView;
    this.tvAll = tvAll;
    this.tvCurrent = tvCurrent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmindQrCodePopViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout params from a container and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindQrCodePopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_umind_qr_code_pop_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindQrCodePopViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null; the labeled block lets both failures
    // share one throw that names the id held in id.
    missingId: {
      id = R.id.tv_all;
      TextView tvAll = ViewBindings.findChildViewById(rootView, id);
      if (tvAll == null) {
        break missingId;
      }

      id = R.id.tv_current;
      TextView tvCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrent == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; another root type throws
      // ClassCastException here.
      return new LayoutUmindQrCodePopViewBinding((LinearLayout) rootView, tvAll, tvCurrent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
