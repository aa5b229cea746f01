/*
 * Binds the fifteen children of the floating_browser layout to typed, final fields and exposes its
 * ConstraintLayout root. The inflate methods inflate the layout and pass the root to bind, which
 * resolves each id in a fixed order. The binding is built only when every lookup succeeds; the
 * first missing id is reported by resource name in a NullPointerException.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.windows.floatingWindow.browser.BrowserWebView;

/**
 * Binding for floating_browser.
 */
public final class FloatingBrowserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as this app's BrowserWebView, so the view at browser_webview must be that class or a
   * subclass.
   */
  @NonNull
  public final BrowserWebView browserWebview;

  @NonNull
  public final LinearLayout editBar;

  @NonNull
  public final ImageView enginIc;

  @NonNull
  public final RecyclerView enginList;

  @NonNull
  public final TextView enter;

  @NonNull
  public final EditText etUrl;

  @NonNull
  public final ImageView inputFromPhone;

  @NonNull
  public final ImageView ivEditTextUrl;

  @NonNull
  public final FrameLayout menu;

  @NonNull
  public final TextView pageNext;

  @NonNull
  public final TextView pagePre;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressRing;

  @NonNull
  public final TextView refreshBtn;

  @NonNull
  public final TextView search;

  /**
   * Private, so bind is the only way to create an instance; it assigns the already checked
   * references unchanged.
   */
  private FloatingBrowserBinding(@NonNull ConstraintLayout rootView, @NonNull BrowserWebView browserWebview, @NonNull LinearLayout editBar, @NonNull ImageView enginIc, @NonNull RecyclerView enginList, @NonNull TextView enter, @NonNull EditText etUrl, @NonNull ImageView inputFromPhone, @NonNull ImageView ivEditTextUrl, @NonNull FrameLayout menu, @NonNull TextView pageNext, @NonNull TextView pagePre, @NonNull ProgressBar progressBar, @NonNull ProgressBar progressRing, @NonNull TextView refreshBtn, @NonNull TextView search) {
    this.rootView = rootView;
    this.browserWebview = browserWebview;
    this.editBar = editBar;
    this.enginIc = enginIc;
    this.enginList = enginList;
    this.enter = enter;
    this.etUrl = etUrl;
    this.inputFromPhone = inputFromPhone;
    this.ivEditTextUrl = ivEditTextUrl;
    this.menu = menu;
    this.pageNext = pageNext;
    this.pagePre = pagePre;
    this.progressBar = progressBar;
    this.progressRing = progressRing;
    this.refreshBtn = refreshBtn;
    this.search = search;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; the caller is responsible for adding getRoot()
   * to a container.
   */
  @NonNull
  public static FloatingBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static FloatingBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can produce matching layout params. Attaching is
    // done below, so bind always receives the layout root itself.
    View root = inflater.inflate(R.layout.floating_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingBrowserBinding bind(@NonNull View rootView) {
    // After a break out of the labeled block, id still holds the id whose lookup returned null.
    int id;
    missingId: {
      id = R.id.browser_webview;
      // findChildViewById is generic, so its result is cast to the variable's type at this
      // assignment. A view of another type at this id throws ClassCastException here instead of
      // being treated as missing.
      BrowserWebView browserWebview = ViewBindings.findChildViewById(rootView, id);
      if (browserWebview == null) {
        break missingId;
      }

      id = R.id.edit_bar;
      LinearLayout editBar = ViewBindings.findChildViewById(rootView, id);
      if (editBar == null) {
        break missingId;
      }

      id = R.id.engin_ic;
      ImageView enginIc = ViewBindings.findChildViewById(rootView, id);
      if (enginIc == null) {
        break missingId;
      }

      id = R.id.engin_list;
      // enginList must be a RecyclerView or a subclass for this assignment's implicit cast to
      // pass.
      RecyclerView enginList = ViewBindings.findChildViewById(rootView, id);
      if (enginList == null) {
        break missingId;
      }

      id = R.id.enter;
      TextView enter = ViewBindings.findChildViewById(rootView, id);
      if (enter == null) {
        break missingId;
      }

      id = R.id.et_url;
      EditText etUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUrl == null) {
        break missingId;
      }

      id = R.id.input_from_phone;
      ImageView inputFromPhone = ViewBindings.findChildViewById(rootView, id);
      if (inputFromPhone == null) {
        break missingId;
      }

      id = R.id.iv_edit_text_url;
      ImageView ivEditTextUrl = ViewBindings.findChildViewById(rootView, id);
      if (ivEditTextUrl == null) {
        break missingId;
      }

      id = R.id.menu;
      FrameLayout menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.page_next;
      TextView pageNext = ViewBindings.findChildViewById(rootView, id);
      if (pageNext == null) {
        break missingId;
      }

      id = R.id.page_pre;
      TextView pagePre = ViewBindings.findChildViewById(rootView, id);
      if (pagePre == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_ring;
      ProgressBar progressRing = ViewBindings.findChildViewById(rootView, id);
      if (progressRing == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      TextView refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.search;
      TextView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all fifteen children were found.
      return new FloatingBrowserBinding((ConstraintLayout) rootView, browserWebview, editBar, enginIc, enginList, enter, etUrl, inputFromPhone, ivEditTextUrl, menu, pageNext, pagePre, progressBar, progressRing, refreshBtn, search);
    }
    // Reached only through a break. A missing search view, for example, yields a name ending in
    // ":id/search".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
