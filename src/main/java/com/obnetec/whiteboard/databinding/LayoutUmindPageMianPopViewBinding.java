/*
 * Wraps the page main popup layout, a LinearLayout holding a RecyclerView and a TextView. inflate
 * builds the view tree and hands it to bind, which finds list_page and then tv_all_page by id.
 * bind builds the binding only when both are present and otherwise throws a NullPointerException
 * naming the first missing id.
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

/**
 * Binding for layout_umind_page_mian_pop_view.
 */
public final class LayoutUmindPageMianPopViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listPage;

  @NonNull
  public final TextView tvAllPage;

  private LayoutUmindPageMianPopViewBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView listPage, @NonNull TextView tvAllPage) {
    this.rootView = rootView;
    this.listPage = listPage;
    this.tvAllPage = tvAllPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmindPageMianPopViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindPageMianPopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflated root, not parent, is returned; attaching is done by hand and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_umind_page_mian_pop_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindPageMianPopViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Uses the same list_page id as the page list popup binding; the lookup is confined to this
      // root, so the two layouts do not interfere.
      id = R.id.list_page;
      RecyclerView listPage = ViewBindings.findChildViewById(rootView, id);
      if (listPage == null) {
        break missingId;
      }

      id = R.id.tv_all_page;
      TextView tvAllPage = ViewBindings.findChildViewById(rootView, id);
      if (tvAllPage == null) {
        break missingId;
      }

      // Reached only when both views are found; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new LayoutUmindPageMianPopViewBinding((LinearLayout) rootView, listPage, tvAllPage);
    }
    // If only tv_all_page is absent, id still holds R.id.tv_all_page here, and the message names
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
