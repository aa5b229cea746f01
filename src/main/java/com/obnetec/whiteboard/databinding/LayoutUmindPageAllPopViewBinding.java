/*
 * Wraps the page list popup: a LinearLayout root with a RecyclerView and three TextViews. inflate
 * builds the view tree and passes its root to bind, which looks up btn_del, list_page, tv_cancel
 * and tv_title in that order. bind returns a binding only when all four are present and throws on
 * the first one missing.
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
 * Binding for layout_umind_page_all_pop_view.
 */
public final class LayoutUmindPageAllPopViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDel;

  /**
   * The id list_page is also used by the page main popup binding; each bind searches only under
   * its own root, so the two layouts never share a view.
   */
  @NonNull
  public final RecyclerView listPage;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvTitle;

  private LayoutUmindPageAllPopViewBinding(@NonNull LinearLayout rootView, @NonNull TextView btnDel, @NonNull RecyclerView listPage, @NonNull TextView tvCancel, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDel = btnDel;
    this.listPage = listPage;
    this.tvCancel = tvCancel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmindPageAllPopViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindPageAllPopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the layout's own root is returned; parent must be non-null if attachToParent
    // is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.layout_umind_page_all_pop_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindPageAllPopViewBinding bind(@NonNull View rootView) {
    // Set before each lookup. For example, if tv_cancel is absent, the break leaves id at
    // R.id.tv_cancel for the message.
    int id;
    missingId: {
      id = R.id.btn_del;
      TextView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      id = R.id.list_page;
      RecyclerView listPage = ViewBindings.findChildViewById(rootView, id);
      if (listPage == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new LayoutUmindPageAllPopViewBinding((LinearLayout) rootView, btnDel, listPage, tvCancel, tvTitle);
    }
    // Converts the failing id into its full resource name so the exception text names the layout
    // entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
