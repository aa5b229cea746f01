/*
 * Gives typed access to the layout_base_bitmap_shape_action_menu layout: a ConstraintLayout root
 * holding six AppCompatImageViews, btn_copy, btn_del, btn_mirror, btn_search, btn_text_ocr and
 * btn_top. inflate builds the tree and passes it to bind, which looks up the six children in that
 * order and stops at the first one missing. A binding therefore exists only when all six are
 * present, and each field then stays fixed to the same view.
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
 * Binds the action menu of an image selection.
 */
public final class LayoutBaseBitmapShapeActionMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnCopy;

  @NonNull
  public final AppCompatImageView btnDel;

  @NonNull
  public final AppCompatImageView btnMirror;

  @NonNull
  public final AppCompatImageView btnSearch;

  @NonNull
  public final AppCompatImageView btnTextOcr;

  @NonNull
  public final AppCompatImageView btnTop;

  /**
   * Private; argument order matches the lookup order in bind, so a new child has to be added in
   * both places.
   */
  private LayoutBaseBitmapShapeActionMenuBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView btnCopy, @NonNull AppCompatImageView btnDel, @NonNull AppCompatImageView btnMirror, @NonNull AppCompatImageView btnSearch, @NonNull AppCompatImageView btnTextOcr, @NonNull AppCompatImageView btnTop) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnDel = btnDel;
    this.btnMirror = btnMirror;
    this.btnSearch = btnSearch;
    this.btnTextOcr = btnTextOcr;
    this.btnTop = btnTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseBitmapShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: root has no parent layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseBitmapShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, because with true LayoutInflater
    // returns parent and bind would search the wrong view.
    View root = inflater.inflate(R.layout.layout_base_bitmap_shape_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseBitmapShapeActionMenuBinding bind(@NonNull View rootView) {
    // Holds the ID under test; after a break it names the lookup that failed, for example
    // btn_search when btn_copy, btn_del and btn_mirror were found.
    int id;
    missingId: {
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

      id = R.id.btn_mirror;
      AppCompatImageView btnMirror = ViewBindings.findChildViewById(rootView, id);
      if (btnMirror == null) {
        break missingId;
      }

      id = R.id.btn_search;
      AppCompatImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_text_ocr;
      AppCompatImageView btnTextOcr = ViewBindings.findChildViewById(rootView, id);
      if (btnTextOcr == null) {
        break missingId;
      }

      id = R.id.btn_top;
      AppCompatImageView btnTop = ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      // Reached only after all six lookups; the cast requires rootView to be a ConstraintLayout.
      return new LayoutBaseBitmapShapeActionMenuBinding((ConstraintLayout) rootView, btnCopy, btnDel, btnMirror, btnSearch, btnTextOcr, btnTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
