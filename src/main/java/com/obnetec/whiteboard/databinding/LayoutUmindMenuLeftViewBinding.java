/*
 * Binds the views of the layout_umind_menu_left_view layout to typed fields so callers can reach
 * them without their own lookups. Callers either inflate the layout through one of the inflate
 * overloads, which both end in bind, or pass an already inflated root straight to bind. bind looks
 * up every required child by ID in a fixed order and either builds a binding with all fields set
 * or throws. After that the instance only holds the references and hands back the root through
 * getRoot.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnetec.whiteboard.R;

/**
 * Instances can only come from bind, because the constructor is private, so a binding that exists
 * always has every field set.
 */
public final class LayoutUmindMenuLeftViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgBg;

  @NonNull
  public final AppCompatImageView imgClear;

  @NonNull
  public final AppCompatImageView imgEraser;

  @NonNull
  public final AppCompatImageView imgInsert;

  @NonNull
  public final AppCompatImageView imgNewPage;

  @NonNull
  public final AppCompatImageView imgPen;

  @NonNull
  public final AppCompatImageView imgRedo;

  @NonNull
  public final AppCompatImageView imgSelect;

  @NonNull
  public final AppCompatImageView imgUndo;

  @NonNull
  public final LinearLayout llBg;

  @NonNull
  public final LinearLayout llClear;

  @NonNull
  public final LinearLayout llEraser;

  @NonNull
  public final LinearLayout llInsert;

  @NonNull
  public final LinearLayout llMulti;

  @NonNull
  public final LinearLayout llNewPage;

  @NonNull
  public final LinearLayout llPan;

  @NonNull
  public final LinearLayout llRedo;

  @NonNull
  public final LinearLayout llSelect;

  @NonNull
  public final LinearLayout llUndo;

  /**
   * A ConstraintLayout helper found by ID like the other children; it is bound as the Flow class
   * rather than as a plain View.
   */
  @NonNull
  public final Flow menuFlow;

  @NonNull
  public final AppCompatImageView multi;

  @NonNull
  public final AppCompatTextView tvEaser;

  @NonNull
  public final AppCompatTextView tvMulti;

  @NonNull
  public final AppCompatTextView tvPen;

  @NonNull
  public final AppCompatTextView tvSelect;

  /**
   * Declared as plain View, so any view class carrying the view_bg ID satisfies the lookup in
   * bind.
   */
  @NonNull
  public final View viewBg;

  /**
   * Only stores the references it is given; the non-null checks happen in bind before this is
   * called.
   */
  private LayoutUmindMenuLeftViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgBg, @NonNull AppCompatImageView imgClear,
      @NonNull AppCompatImageView imgEraser, @NonNull AppCompatImageView imgInsert,
      @NonNull AppCompatImageView imgNewPage, @NonNull AppCompatImageView imgPen,
      @NonNull AppCompatImageView imgRedo, @NonNull AppCompatImageView imgSelect,
      @NonNull AppCompatImageView imgUndo, @NonNull LinearLayout llBg, @NonNull LinearLayout llClear,
      @NonNull LinearLayout llEraser, @NonNull LinearLayout llInsert,
      @NonNull LinearLayout llMulti, @NonNull LinearLayout llNewPage, @NonNull LinearLayout llPan,
      @NonNull LinearLayout llRedo, @NonNull LinearLayout llSelect, @NonNull LinearLayout llUndo,
      @NonNull Flow menuFlow, @NonNull AppCompatImageView multi, @NonNull AppCompatTextView tvEaser,
      @NonNull AppCompatTextView tvMulti, @NonNull AppCompatTextView tvPen,
      @NonNull AppCompatTextView tvSelect, @NonNull View viewBg) {
    this.rootView = rootView;
    this.imgBg = imgBg;
    this.imgClear = imgClear;
    this.imgEraser = imgEraser;
    this.imgInsert = imgInsert;
    this.imgNewPage = imgNewPage;
    this.imgPen = imgPen;
    this.imgRedo = imgRedo;
    this.imgSelect = imgSelect;
    this.imgUndo = imgUndo;
    this.llBg = llBg;
    this.llClear = llClear;
    this.llEraser = llEraser;
    this.llInsert = llInsert;
    this.llMulti = llMulti;
    this.llNewPage = llNewPage;
    this.llPan = llPan;
    this.llRedo = llRedo;
    this.llSelect = llSelect;
    this.llUndo = llUndo;
    this.menuFlow = menuFlow;
    this.multi = multi;
    this.tvEaser = tvEaser;
    this.tvMulti = tvMulti;
    this.tvPen = tvPen;
    this.tvSelect = tvSelect;
    this.viewBg = viewBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root view that was passed to bind, not a copy or a fresh lookup.
    return rootView;
  }

  @NonNull
  public static LayoutUmindMenuLeftViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes have no parent to build
    // LayoutParams against; the caller attaches the root later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindMenuLeftViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent but never attaches here, so LayoutParams come from parent while the
    // attach decision stays in the following if.
    View root = inflater.inflate(R.layout.layout_umind_menu_left_view, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, but bind only searches below root, so its result does not
      // depend on whether root was attached.
      parent.addView(root);
    }
    // Any missing child surfaces here as the exception from bind, after root may already have been
    // added to parent.
    return bind(root);
  }

  /**
   * Checks 26 child IDs one at a time and stops at the first miss. If any of them is absent, no
   * binding object is built.
   */
  @NonNull
  public static LayoutUmindMenuLeftViewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // Order matters only for the error: if both img_bg and ll_undo are absent, the exception
      // names img_bg, because its lookup runs first.
      id = R.id.img_bg;
      // The target class is inferred from the variable; if a view with this ID has another class,
      // the assignment fails with a ClassCastException instead of a null.
      AppCompatImageView imgBg = ViewBindings.findChildViewById(rootView, id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.img_clear;
      AppCompatImageView imgClear = ViewBindings.findChildViewById(rootView, id);
      if (imgClear == null) {
        break missingId;
      }

      id = R.id.img_eraser;
      AppCompatImageView imgEraser = ViewBindings.findChildViewById(rootView, id);
      if (imgEraser == null) {
        break missingId;
      }

      id = R.id.img_insert;
      AppCompatImageView imgInsert = ViewBindings.findChildViewById(rootView, id);
      if (imgInsert == null) {
        break missingId;
      }

      id = R.id.img_new_page;
      AppCompatImageView imgNewPage = ViewBindings.findChildViewById(rootView, id);
      if (imgNewPage == null) {
        break missingId;
      }

      id = R.id.img_pen;
      AppCompatImageView imgPen = ViewBindings.findChildViewById(rootView, id);
      if (imgPen == null) {
        break missingId;
      }

      id = R.id.img_redo;
      AppCompatImageView imgRedo = ViewBindings.findChildViewById(rootView, id);
      if (imgRedo == null) {
        break missingId;
      }

      id = R.id.img_select;
      AppCompatImageView imgSelect = ViewBindings.findChildViewById(rootView, id);
      if (imgSelect == null) {
        break missingId;
      }

      id = R.id.img_undo;
      AppCompatImageView imgUndo = ViewBindings.findChildViewById(rootView, id);
      if (imgUndo == null) {
        break missingId;
      }

      id = R.id.ll_bg;
      LinearLayout llBg = ViewBindings.findChildViewById(rootView, id);
      if (llBg == null) {
        break missingId;
      }

      id = R.id.ll_clear;
      LinearLayout llClear = ViewBindings.findChildViewById(rootView, id);
      if (llClear == null) {
        break missingId;
      }

      id = R.id.ll_eraser;
      LinearLayout llEraser = ViewBindings.findChildViewById(rootView, id);
      if (llEraser == null) {
        break missingId;
      }

      id = R.id.ll_insert;
      LinearLayout llInsert = ViewBindings.findChildViewById(rootView, id);
      if (llInsert == null) {
        break missingId;
      }

      id = R.id.ll_multi;
      LinearLayout llMulti = ViewBindings.findChildViewById(rootView, id);
      if (llMulti == null) {
        break missingId;
      }

      id = R.id.ll_new_page;
      LinearLayout llNewPage = ViewBindings.findChildViewById(rootView, id);
      if (llNewPage == null) {
        break missingId;
      }

      id = R.id.ll_pan;
      LinearLayout llPan = ViewBindings.findChildViewById(rootView, id);
      if (llPan == null) {
        break missingId;
      }

      id = R.id.ll_redo;
      LinearLayout llRedo = ViewBindings.findChildViewById(rootView, id);
      if (llRedo == null) {
        break missingId;
      }

      id = R.id.ll_select;
      LinearLayout llSelect = ViewBindings.findChildViewById(rootView, id);
      if (llSelect == null) {
        break missingId;
      }

      id = R.id.ll_undo;
      LinearLayout llUndo = ViewBindings.findChildViewById(rootView, id);
      if (llUndo == null) {
        break missingId;
      }

      // Looked up like the other required views, so the layout must give this helper the menu_flow
      // ID.
      id = R.id.menu_flow;
      Flow menuFlow = ViewBindings.findChildViewById(rootView, id);
      if (menuFlow == null) {
        break missingId;
      }

      id = R.id.multi;
      AppCompatImageView multi = ViewBindings.findChildViewById(rootView, id);
      if (multi == null) {
        break missingId;
      }

      id = R.id.tv_easer;
      AppCompatTextView tvEaser = ViewBindings.findChildViewById(rootView, id);
      if (tvEaser == null) {
        break missingId;
      }

      id = R.id.tv_multi;
      AppCompatTextView tvMulti = ViewBindings.findChildViewById(rootView, id);
      if (tvMulti == null) {
        break missingId;
      }

      id = R.id.tv_pen;
      AppCompatTextView tvPen = ViewBindings.findChildViewById(rootView, id);
      if (tvPen == null) {
        break missingId;
      }

      id = R.id.tv_select;
      AppCompatTextView tvSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      id = R.id.view_bg;
      // Last lookup; reaching the return below means all 26 lookups found a view.
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // Requires the root itself to be a ConstraintLayout; any other root class throws
      // ClassCastException here even when all children are present.
      return new LayoutUmindMenuLeftViewBinding((ConstraintLayout) rootView, imgBg, imgClear,
          imgEraser, imgInsert, imgNewPage, imgPen, imgRedo, imgSelect, imgUndo, llBg, llClear,
          llEraser, llInsert, llMulti, llNewPage, llPan, llRedo, llSelect, llUndo, menuFlow, multi,
          tvEaser, tvMulti, tvPen, tvSelect, viewBg);
    }
    // Only reached by a break, so id holds the failed lookup. For example, if img_pen is absent,
    // the first five image lookups succeed and id is R.id.img_pen. The name then has the resource
    // form package:id/img_pen.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers of bind and inflate either get a complete
    // binding or this exception naming the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
