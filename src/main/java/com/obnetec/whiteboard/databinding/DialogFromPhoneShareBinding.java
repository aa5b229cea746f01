/*
 * Binds the FrameLayout root of dialog_from_phone_share to five views inside it: two TextViews, an
 * ImageView, a StatusView and a plain View. inflate builds the tree and calls bind, which checks
 * the five ids in field order and returns an instance only when all are found, otherwise throwing
 * a NullPointerException naming the first missing id.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.windows.floatingWindow.common.StatusView;

/**
 * Binding for dialog_from_phone_share.
 */
public final class DialogFromPhoneShareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView scanAddress;

  @NonNull
  public final TextView scanCode;

  @NonNull
  public final ImageView scanMax;

  /**
   * StatusView is an app class, so the view with this id must be a StatusView or subclass for bind
   * to succeed.
   */
  @NonNull
  public final StatusView statusView;

  /**
   * Typed as plain View, so any view class under view_bg is accepted.
   */
  @NonNull
  public final View viewBg;

  /**
   * Private; scanAddress and scanCode are both TextViews, so swapping them in bind's call would
   * still compile.
   */
  private DialogFromPhoneShareBinding(@NonNull FrameLayout rootView, @NonNull TextView scanAddress, @NonNull TextView scanCode, @NonNull ImageView scanMax, @NonNull StatusView statusView, @NonNull View viewBg) {
    this.rootView = rootView;
    this.scanAddress = scanAddress;
    this.scanCode = scanCode;
    this.scanMax = scanMax;
    this.statusView = statusView;
    this.viewBg = viewBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFromPhoneShareBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is left unattached and without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFromPhoneShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_from_phone_share, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFromPhoneShareBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so a break leaves it on the missing view for the message below.
    missingId: {
      id = R.id.scan_address;
      TextView scanAddress = ViewBindings.findChildViewById(rootView, id);
      if (scanAddress == null) {
        break missingId;
      }

      id = R.id.scan_code;
      TextView scanCode = ViewBindings.findChildViewById(rootView, id);
      if (scanCode == null) {
        break missingId;
      }

      id = R.id.scan_max;
      ImageView scanMax = ViewBindings.findChildViewById(rootView, id);
      if (scanMax == null) {
        break missingId;
      }

      id = R.id.status_view;
      StatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.view_bg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new DialogFromPhoneShareBinding((FrameLayout) rootView, scanAddress, scanCode, scanMax, statusView, viewBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
