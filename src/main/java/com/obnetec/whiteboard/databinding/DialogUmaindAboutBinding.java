/*
 * Maps the views of dialog_umaind_about to fields: a LinearLayout root with four TextViews,
 * confirm, name, title and version. inflate loads the layout and hands the tree to bind. bind
 * checks the four ids in that order and builds the binding only if each is present, otherwise it
 * throws naming the first absent one.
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
 * Binding for dialog_umaind_about.
 */
public final class DialogUmaindAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.confirm; as with the other three TextViews, bind throws rather than leave it
   * null.
   */
  @NonNull
  public final TextView confirm;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView version;

  private DialogUmaindAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView confirm, @NonNull TextView name, @NonNull TextView title, @NonNull TextView version) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.name = name;
    this.title = title;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUmaindAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUmaindAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here leaves attaching to the explicit addView below, and parent only informs the
    // root's layout params. attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_umaind_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUmaindAboutBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out with id still set to it. For example, if title and version are
    // both absent, id stops at R.id.title and the error reports title.
    missingId: {
      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, so the layout's root element must be of that type.
      return new DialogUmaindAboutBinding((LinearLayout) rootView, confirm, name, title, version);
    }
    // getResourceName renders the failing id as package:id/entry for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
