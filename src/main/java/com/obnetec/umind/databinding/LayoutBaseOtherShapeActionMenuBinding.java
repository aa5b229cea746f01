/*
 * Gives typed access to the layout_base_other_shape_action_menu layout: a ConstraintLayout root
 * with six AppCompatImageViews, btn_color, btn_copy, btn_del, btn_fill, btn_mirror and btn_top,
 * and one AppCompatTextView, btn_text_size. bind checks the seven children in declaration order
 * and throws on the first missing one, so a binding always holds all seven. Its set of buttons is
 * the stroke menu's without auto draw, formula, to shape and to text.
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.umind.R;

/**
 * Binds the action menu of a geometric shape selection.
 */
public final class LayoutBaseOtherShapeActionMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnColor;

  @NonNull
  public final AppCompatImageView btnCopy;

  @NonNull
  public final AppCompatImageView btnDel;

  @NonNull
  public final AppCompatImageView btnFill;

  @NonNull
  public final AppCompatImageView btnMirror;

  /**
   * Unlike the other six fields this is an AppCompatTextView, found under R.id.btn_text_size.
   */
  @NonNull
  public final AppCompatTextView btnTextSize;

  @NonNull
  public final AppCompatImageView btnTop;

  /**
   * Private; instances come only from bind, after all seven null checks.
   */
  private LayoutBaseOtherShapeActionMenuBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView btnColor, @NonNull AppCompatImageView btnCopy, @NonNull AppCompatImageView btnDel, @NonNull AppCompatImageView btnFill, @NonNull AppCompatImageView btnMirror, @NonNull AppCompatTextView btnTextSize, @NonNull AppCompatImageView btnTop) {
    this.rootView = rootView;
    this.btnColor = btnColor;
    this.btnCopy = btnCopy;
    this.btnDel = btnDel;
    this.btnFill = btnFill;
    this.btnMirror = btnMirror;
    this.btnTextSize = btnTextSize;
    this.btnTop = btnTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseOtherShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and does not attach; the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseOtherShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is this layout's own ConstraintLayout, which bind
    // expects; attaching, when asked, is done next.
    View root = inflater.inflate(R.layout.layout_base_other_shape_action_menu, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseOtherShapeActionMenuBinding bind(@NonNull View rootView) {
    // After a break, id still holds the ID whose lookup failed, because each step sets it just
    // before the lookup.
    int id;
    missingId: {
      id = R.id.btn_color;
      AppCompatImageView btnColor = ViewBindings.findChildViewById(rootView, id);
      if (btnColor == null) {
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

      id = R.id.btn_fill;
      AppCompatImageView btnFill = ViewBindings.findChildViewById(rootView, id);
      if (btnFill == null) {
        break missingId;
      }

      id = R.id.btn_mirror;
      AppCompatImageView btnMirror = ViewBindings.findChildViewById(rootView, id);
      if (btnMirror == null) {
        break missingId;
      }

      id = R.id.btn_text_size;
      AppCompatTextView btnTextSize = ViewBindings.findChildViewById(rootView, id);
      if (btnTextSize == null) {
        break missingId;
      }

      id = R.id.btn_top;
      AppCompatImageView btnTop = ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      // Only reached when all seven lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new LayoutBaseOtherShapeActionMenuBinding((ConstraintLayout) rootView, btnColor, btnCopy, btnDel, btnFill, btnMirror, btnTextSize, btnTop);
    }
    // If btn_fill is the first missing child, the message ends in com.obnetec.umind:id/btn_fill.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
