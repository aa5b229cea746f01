/*
 * Wraps a layout with a ConstraintLayout root and one image button, btn_del. The inflate methods
 * create the view tree and hand its root to bind. bind finds btn_del beneath the root, skipping
 * the root itself. If the button is absent, bind throws NullPointerException with a message such
 * as "Missing required view with ID: com.obnetec.umind:id/btn_del".
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.umind.R;

/**
 * Binds the action menu of a mixed selection.
 */
public final class LayoutBaseShapeActionMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnDel;

  private LayoutBaseShapeActionMenuBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView btnDel) {
    this.rootView = rootView;
    this.btnDel = btnDel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the menu root; it is then added by hand
    // when asked. That step needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_base_shape_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseShapeActionMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_del;
      AppCompatImageView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      // A view from another layout with a non-ConstraintLayout root fails here with
      // ClassCastException.
      return new LayoutBaseShapeActionMenuBinding((ConstraintLayout) rootView, btnDel);
    }
    // The id is still R.id.btn_del, the only lookup, so the message always names that button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
