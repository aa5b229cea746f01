/*
 * Holds the ConstraintLayout root of the right-edge menu layout and its three image buttons. Both
 * inflate methods create the view tree and pass its root to bind. bind can also take a view
 * inflated elsewhere. bind looks up btn_ai, btn_copy and btn_del in that order and builds the
 * binding only when all three exist. All fields are final, so a binding stays tied to the one view
 * tree it was built from.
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
 * Binds the small menu at the right edge of a selection.
 */
public final class LayoutBaseRightShapeActionMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnAi;

  @NonNull
  public final AppCompatImageView btnCopy;

  @NonNull
  public final AppCompatImageView btnDel;

  private LayoutBaseRightShapeActionMenuBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView btnAi, @NonNull AppCompatImageView btnCopy, @NonNull AppCompatImageView btnDel) {
    this.rootView = rootView;
    this.btnAi = btnAi;
    this.btnCopy = btnCopy;
    this.btnDel = btnDel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseRightShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to resolve the root's layout_ attributes
    // against, so those attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseRightShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still gives the root layout params built by parent. The returned
    // view is the menu root, not parent. A true attachToParent needs a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.layout_base_right_shape_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseRightShapeActionMenuBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the missing button.
    // If btn_copy and btn_del are both absent, only btn_copy is reported.
    missingId: {
      id = R.id.btn_ai;
      AppCompatImageView btnAi = ViewBindings.findChildViewById(rootView, id);
      if (btnAi == null) {
        break missingId;
      }

      id = R.id.btn_copy;
      AppCompatImageView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_del;
      AppCompatImageView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LayoutBaseRightShapeActionMenuBinding((ConstraintLayout) rootView, btnAi, btnCopy, btnDel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
