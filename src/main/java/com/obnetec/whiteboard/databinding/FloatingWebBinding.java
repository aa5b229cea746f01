/*
 * Binds the floating_web layout: a FrameLayout root holding a FloatingWebView, a menu row,
 * previous and next page text views, and a progress bar. inflate creates the tree and hands the
 * root to bind. bind resolves the five children in a fixed order, webview first and progress bar
 * last. A missing child stops the lookups and raises NullPointerException with that child's
 * resource name.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingWebView;

/**
 * Binding for floating_web.
 */
public final class FloatingWebBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * FloatingWebView is a class of this app. The lookup's inferred cast fails with
   * ClassCastException if floating_webview holds another view class.
   */
  @NonNull
  public final FloatingWebView floatingWebview;

  /**
   * The ID name menu also appears in floating_doc_cam. Lookups here search only this binding's own
   * subtree, so each binding finds its own menu.
   */
  @NonNull
  public final LinearLayout menu;

  @NonNull
  public final TextView pageNext;

  @NonNull
  public final TextView pagePre;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so instances come only from bind, after all five views were confirmed present.
   */
  private FloatingWebBinding(@NonNull FrameLayout rootView, @NonNull FloatingWebView floatingWebview, @NonNull LinearLayout menu, @NonNull TextView pageNext, @NonNull TextView pagePre, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.floatingWebview = floatingWebview;
    this.menu = menu;
    this.pageNext = pageNext;
    this.pagePre = pagePre;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root rather than the parent, which is
    // the view bind expects.
    View root = inflater.inflate(R.layout.floating_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingWebBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before every lookup, so the break path reports the first absent view in this
      // order.
      id = R.id.floating_webview;
      FloatingWebView floatingWebview = ViewBindings.findChildViewById(rootView, id);
      if (floatingWebview == null) {
        break missingId;
      }

      id = R.id.menu;
      LinearLayout menu = ViewBindings.findChildViewById(rootView, id);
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

      // The progress bar is checked last. If it and page_pre were both missing, the error would
      // name page_pre.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException for a root of any other class.
      return new FloatingWebBinding((FrameLayout) rootView, floatingWebview, menu, pageNext, pagePre, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
