/*
 * View binding for the formula-shape action menu layout. inflate() inflates the layout without
 * attaching it, adds the root to the parent only on request, and hands the root to bind(). bind()
 * looks up each required child by id and builds the binding from the results. If any child is
 * absent, it throws and names the first missing id.
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnetec.umind.R;

/**
 * 公式图形的动作菜单
 */
public final class LayoutBaseFormulaShapeActionMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnAi;

  @NonNull
  public final AppCompatImageView btnCalc;

  @NonNull
  public final AppCompatImageView btnColor;

  @NonNull
  public final AppCompatImageView btnCopy;

  @NonNull
  public final AppCompatImageView btnDel;

  @NonNull
  public final AppCompatImageView btnFontEdit;

  @NonNull
  public final AppCompatImageView btnFormulaOcr;

  @NonNull
  public final AppCompatImageView btnMirror;

  @NonNull
  public final AppCompatImageView btnSearch;

  @NonNull
  public final AppCompatImageView btnTop;

  @NonNull
  public final Flow flowMenu;

  /**
   * Private, so instances come only from bind(), which guarantees every field is non-null.
   */
  private LayoutBaseFormulaShapeActionMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnAi, @NonNull AppCompatImageView btnCalc,
      @NonNull AppCompatImageView btnColor, @NonNull AppCompatImageView btnCopy,
      @NonNull AppCompatImageView btnDel, @NonNull AppCompatImageView btnFontEdit,
      @NonNull AppCompatImageView btnFormulaOcr, @NonNull AppCompatImageView btnMirror,
      @NonNull AppCompatImageView btnSearch, @NonNull AppCompatImageView btnTop,
      @NonNull Flow flowMenu) {
    this.rootView = rootView;
    this.btnAi = btnAi;
    this.btnCalc = btnCalc;
    this.btnColor = btnColor;
    this.btnCopy = btnCopy;
    this.btnDel = btnDel;
    this.btnFontEdit = btnFontEdit;
    this.btnFormulaOcr = btnFormulaOcr;
    this.btnMirror = btnMirror;
    this.btnSearch = btnSearch;
    this.btnTop = btnTop;
    this.flowMenu = flowMenu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseFormulaShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseFormulaShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the returned view is the layout root itself. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_base_formula_shape_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseFormulaShapeActionMenuBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup, so after a break it names the child that was missing.
    int id;
    // Labelled block: any failed lookup breaks out of it to the exception below, skipping the
    // remaining lookups.
    missingId: {
      id = R.id.btn_ai;
      // findChildViewById searches rootView's descendants, not rootView itself.
      AppCompatImageView btnAi = ViewBindings.findChildViewById(rootView, id);
      if (btnAi == null) {
        break missingId;
      }

      id = R.id.btn_calc;
      AppCompatImageView btnCalc = ViewBindings.findChildViewById(rootView, id);
      if (btnCalc == null) {
        break missingId;
      }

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

      id = R.id.btn_font_edit;
      AppCompatImageView btnFontEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnFontEdit == null) {
        break missingId;
      }

      id = R.id.btn_formula_ocr;
      AppCompatImageView btnFormulaOcr = ViewBindings.findChildViewById(rootView, id);
      if (btnFormulaOcr == null) {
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

      id = R.id.btn_top;
      AppCompatImageView btnTop = ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.flow_menu;
      Flow flowMenu = ViewBindings.findChildViewById(rootView, id);
      if (flowMenu == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new LayoutBaseFormulaShapeActionMenuBinding((ConstraintLayout) rootView, btnAi,
          btnCalc, btnColor, btnCopy, btnDel, btnFontEdit, btnFormulaOcr, btnMirror, btnSearch,
          btnTop, flowMenu);
    }
    // getResourceName gives the full package:type/name form, which goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
