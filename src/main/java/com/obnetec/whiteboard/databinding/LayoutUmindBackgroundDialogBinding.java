/*
 * Wraps the background dialog's inflated view tree in one object whose public final fields point
 * at the TextViews, plain Views, an ImageView, three RecyclerViews and a ProgressBar inside it.
 * Callers get an instance from inflate, which inflates the layout and hands its root to bind, or
 * by passing a root inflated elsewhere straight to bind. bind looks up each child by id in a fixed
 * order and either builds the binding or throws on the first id it cannot find, so a returned
 * instance never holds a null field. The only state is these view references, set once in the
 * constructor.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_umind_background_dialog.
 */
public final class LayoutUmindBackgroundDialogBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; typed as LinearLayout because bind casts the
   * root it is given to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancel;

  /**
   * Declared as plain View, like cbCurrent, cbNew and cbRestore, so callers get only View methods
   * on these four unless they cast.
   */
  @NonNull
  public final View cbAll;

  @NonNull
  public final View cbCurrent;

  @NonNull
  public final View cbNew;

  @NonNull
  public final View cbRestore;

  @NonNull
  public final TextView confirm;

  /**
   * Declared as TextView, so bind requires the view with id iv_add_picture to be a TextView, and
   * callers get TextView methods rather than ImageView ones.
   */
  @NonNull
  public final TextView ivAddPicture;

  @NonNull
  public final TextView ivFormPhone;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final RecyclerView listColor;

  @NonNull
  public final RecyclerView listPicture;

  @NonNull
  public final RecyclerView listShape;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAll;

  @NonNull
  public final TextView tvCurrent;

  @NonNull
  public final TextView tvNew;

  @NonNull
  public final TextView tvScanAbout;

  /**
   * Private, so bind is the only place an instance is made; every argument has already been
   * checked for null there.
   */
  private LayoutUmindBackgroundDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView cancel, @NonNull View cbAll, @NonNull View cbCurrent, @NonNull View cbNew, @NonNull View cbRestore, @NonNull TextView confirm, @NonNull TextView ivAddPicture, @NonNull TextView ivFormPhone, @NonNull ImageView ivScan, @NonNull RecyclerView listColor, @NonNull RecyclerView listPicture, @NonNull RecyclerView listShape, @NonNull ProgressBar progressBar, @NonNull TextView tvAll, @NonNull TextView tvCurrent, @NonNull TextView tvNew, @NonNull TextView tvScanAbout) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.cbAll = cbAll;
    this.cbCurrent = cbCurrent;
    this.cbNew = cbNew;
    this.cbRestore = cbRestore;
    this.confirm = confirm;
    this.ivAddPicture = ivAddPicture;
    this.ivFormPhone = ivFormPhone;
    this.ivScan = ivScan;
    this.listColor = listColor;
    this.listPicture = listPicture;
    this.listShape = listShape;
    this.progressBar = progressBar;
    this.tvAll = tvAll;
    this.tvCurrent = tvCurrent;
    this.tvNew = tvNew;
    this.tvScanAbout = tvScanAbout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the inflated root gets no layout params from a parent and
   * the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static LayoutUmindBackgroundDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindBackgroundDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true, so the inflater uses parent only to build
    // layout params and returns the layout's own root rather than parent; attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.layout_umind_background_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindBackgroundDialogBinding bind(@NonNull View rootView) {
    // Each step assigns this before its lookup, so when a break leaves the block it still holds
    // the id that was not found.
    int id;
    // The labeled block lets any failed lookup skip the constructor call and reach the exception
    // code below with a single break.
    missingId: {
      id = R.id.cancel;
      // findChildViewById has a generic return type, so if a view with this id exists but is not a
      // TextView, the assignment throws ClassCastException instead of taking the missing-id path.
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.cb_all;
      View cbAll = ViewBindings.findChildViewById(rootView, id);
      if (cbAll == null) {
        break missingId;
      }

      id = R.id.cb_current;
      View cbCurrent = ViewBindings.findChildViewById(rootView, id);
      if (cbCurrent == null) {
        break missingId;
      }

      id = R.id.cb_new;
      View cbNew = ViewBindings.findChildViewById(rootView, id);
      if (cbNew == null) {
        break missingId;
      }

      id = R.id.cb_restore;
      View cbRestore = ViewBindings.findChildViewById(rootView, id);
      if (cbRestore == null) {
        break missingId;
      }

      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.iv_add_picture;
      TextView ivAddPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivAddPicture == null) {
        break missingId;
      }

      id = R.id.iv_form_phone;
      TextView ivFormPhone = ViewBindings.findChildViewById(rootView, id);
      if (ivFormPhone == null) {
        break missingId;
      }

      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.list_color;
      RecyclerView listColor = ViewBindings.findChildViewById(rootView, id);
      if (listColor == null) {
        break missingId;
      }

      id = R.id.list_picture;
      RecyclerView listPicture = ViewBindings.findChildViewById(rootView, id);
      if (listPicture == null) {
        break missingId;
      }

      id = R.id.list_shape;
      RecyclerView listShape = ViewBindings.findChildViewById(rootView, id);
      if (listShape == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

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

      id = R.id.tv_new;
      TextView tvNew = ViewBindings.findChildViewById(rootView, id);
      if (tvNew == null) {
        break missingId;
      }

      id = R.id.tv_scan_about;
      TextView tvScanAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvScanAbout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the root
      // given to bind is not a LinearLayout.
      return new LayoutUmindBackgroundDialogBinding((LinearLayout) rootView, cancel, cbAll, cbCurrent, cbNew, cbRestore, confirm, ivAddPicture, ivFormPhone, ivScan, listColor, listPicture, listShape, progressBar, tvAll, tvCurrent, tvNew, tvScanAbout);
    }
    // Example: if cancel and cb_all are found but cb_current is not, id still holds
    // R.id.cb_current here, so the message names cb_current even if later ids are missing as well.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException carrying the full resource name, which has the form
    // package:id/entry, for example ending in id/cb_current.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
