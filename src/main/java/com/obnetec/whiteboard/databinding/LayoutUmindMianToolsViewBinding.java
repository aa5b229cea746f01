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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnetec.whiteboard.R;

/**
 * A view binding class for the layout file layout_umind_mian_tools_view.xml.
 * This class implements the ViewBinding interface and contains a reference to the root view
 * of the layout. It also contains references to all the views that have an ID in the layout.
 */
public final class LayoutUmindMianToolsViewBinding implements ViewBinding {
  /**
   * The root view of the layout. This is always a ConstraintLayout in this case.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A View that represents the end line in the layout.
   */
  @NonNull
  public final View endLine;

  /**
   * An AppCompatImageView to display the background image or icon.
   */
  @NonNull
  public final AppCompatImageView imgBg;

  /**
   * An AppCompatImageView for the "clear" button or icon.
   */
  @NonNull
  public final AppCompatImageView imgClear;

  /**
   * An AppCompatImageView for the eraser tool button or icon.
   */
  @NonNull
  public final AppCompatImageView imgEraser;

  /**
   * An AppCompatImageView for the "insert" button or icon.
   */
  @NonNull
  public final AppCompatImageView imgInsert;

  /**
   * An AppCompatImageView for the "new page" button or icon.
   */
  @NonNull
  public final AppCompatImageView imgNewPage;

  /**
   * An AppCompatImageView for the pen tool button or icon.
   */
  @NonNull
  public final AppCompatImageView imgPen;

  /**
   * An AppCompatImageView for the "redo" button or icon.
   */
  @NonNull
  public final AppCompatImageView imgRedo;

  /**
   * An AppCompatImageView for the "select" button or icon.
   */
  @NonNull
  public final AppCompatImageView imgSelect;

  /**
   * An AppCompatImageView for the "undo" button or icon.
   */
  @NonNull
  public final AppCompatImageView imgUndo;

  /**
   * A LinearLayout for the "background" button or setting.
   */
  @NonNull
  public final LinearLayout llBg;

  /**
   * A LinearLayout for the "clear" button or setting.
   */
  @NonNull
  public final LinearLayout llClear;

  /**
   * A LinearLayout for the eraser tool button or setting.
   */
  @NonNull
  public final LinearLayout llEraser;

  /**
   * A LinearLayout for the "insert" button or setting.
   */
  @NonNull
  public final LinearLayout llInsert;

  /**
   * A LinearLayout for the "multi" button or setting.
   */
  @NonNull
  public final LinearLayout llMulti;

  /**
   * A LinearLayout for the "new page" button or setting.
   */
  @NonNull
  public final LinearLayout llNewPage;

  /**
   * A LinearLayout with the ID ll_pan.
   */
  @NonNull
  public final LinearLayout llPan;

  /**
   * A LinearLayout for the "redo" button or setting.
   */
  @NonNull
  public final LinearLayout llRedo;

  /**
   * A LinearLayout for the "select" button or setting.
   */
  @NonNull
  public final LinearLayout llSelect;

  /**
   * A LinearLayout for the "undo" button or setting.
   */
  @NonNull
  public final LinearLayout llUndo;

  /**
   * A Flow for the main tools.
   */
  @NonNull
  public final Flow mainFlow;

  /**
   * An AppCompatImageView for the "multi" tool button or icon.
   */
  @NonNull
  public final AppCompatImageView multi;

  /**
   * An AppCompatImageView for the "pen color fine" setting button or icon.
   */
  @NonNull
  public final AppCompatImageView penColorFine;

  /**
   * A Flow for the pen color options.
   */
  @NonNull
  public final Flow penColorFlow;

  /**
   * An AppCompatImageView for the "pen color thick" setting button or icon.
   */
  @NonNull
  public final AppCompatImageView penColorThick;

  /**
   * A RecyclerView for the recently used list.
   */
  @NonNull
  public final RecyclerView recentUseList;

  /**
   * A View that represents the start line in the layout.
   */
  @NonNull
  public final View startLine;

  /**
   * An AppCompatTextView for the "eraser" tool label or text.
   */
  @NonNull
  public final AppCompatTextView tvEraser;

  /**
   * An AppCompatTextView for the "insert" label or text.
   */
  @NonNull
  public final AppCompatTextView tvInsert;

  /**
   * An AppCompatTextView for the "multi" tool label or text.
   */
  @NonNull
  public final AppCompatTextView tvMulti;

  /**
   * An AppCompatTextView for the "pen" tool label or text.
   */
  @NonNull
  public final AppCompatTextView tvPen;

  /**
   * An AppCompatTextView for the "redo" label or text.
   */
  @NonNull
  public final AppCompatTextView tvRedo;

  /**
   * An AppCompatTextView for the "select" tool label or text.
   */
  @NonNull
  public final AppCompatTextView tvSelect;

  /**
   * An AppCompatTextView for the "undo" label or text.
   */
  @NonNull
  public final AppCompatTextView tvUndo;

  /**
   * A View that represents a background for a part of the layout.
   */
  @NonNull
  public final View viewBg;

  /**
   * A View with the ID view_tools_start.
   */
  @NonNull
  public final View viewToolsStart;

  /**
   * Private constructor to initialize the binding class with all references.
   */
  private LayoutUmindMianToolsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull View endLine, @NonNull AppCompatImageView imgBg,
      @NonNull AppCompatImageView imgClear, @NonNull AppCompatImageView imgEraser,
      @NonNull AppCompatImageView imgInsert, @NonNull AppCompatImageView imgNewPage,
      @NonNull AppCompatImageView imgPen, @NonNull AppCompatImageView imgRedo,
      @NonNull AppCompatImageView imgSelect, @NonNull AppCompatImageView imgUndo,
      @NonNull LinearLayout llBg, @NonNull LinearLayout llClear, @NonNull LinearLayout llEraser,
      @NonNull LinearLayout llInsert, @NonNull LinearLayout llMulti,
      @NonNull LinearLayout llNewPage, @NonNull LinearLayout llPan, @NonNull LinearLayout llRedo,
      @NonNull LinearLayout llSelect, @NonNull LinearLayout llUndo, @NonNull Flow mainFlow,
      @NonNull AppCompatImageView multi, @NonNull AppCompatImageView penColorFine,
      @NonNull Flow penColorFlow, @NonNull AppCompatImageView penColorThick,
      @NonNull RecyclerView recentUseList, @NonNull View startLine,
      @NonNull AppCompatTextView tvEraser, @NonNull AppCompatTextView tvInsert,
      @NonNull AppCompatTextView tvMulti, @NonNull AppCompatTextView tvPen,
      @NonNull AppCompatTextView tvRedo, @NonNull AppCompatTextView tvSelect,
      @NonNull AppCompatTextView tvUndo, @NonNull View viewBg, @NonNull View viewToolsStart) {
    this.rootView = rootView;
    this.endLine = endLine;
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
    this.mainFlow = mainFlow;
    this.multi = multi;
    this.penColorFine = penColorFine;
    this.penColorFlow = penColorFlow;
    this.penColorThick = penColorThick;
    this.recentUseList = recentUseList;
    this.startLine = startLine;
    this.tvEraser = tvEraser;
    this.tvInsert = tvInsert;
    this.tvMulti = tvMulti;
    this.tvPen = tvPen;
    this.tvRedo = tvRedo;
    this.tvSelect = tvSelect;
    this.tvUndo = tvUndo;
    this.viewBg = viewBg;
    this.viewToolsStart = viewToolsStart;
  }

  /**
   * Returns the same ConstraintLayout instance that was handed to bind. No new view is created
   * here, so callers can add this root to a hierarchy or set it as content.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate the layout and return an instance of LayoutUmindMianToolsViewBinding.
   */
  @NonNull
  public static LayoutUmindMianToolsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_* attributes from the XML have no parent to produce
    // LayoutParams from. The caller must supply LayoutParams when adding the root.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate the layout with an optional parent view and return an instance of LayoutUmindMianToolsViewBinding.
   */
  @NonNull
  public static LayoutUmindMianToolsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, even when attachToParent is true. The parent is passed only
    // so the root gets LayoutParams generated from it. Attaching is done separately below so that
    // bind always receives the inflated root itself, not the parent that inflate returns when it
    // attaches.
    View root = inflater.inflate(R.layout.layout_umind_mian_tools_view, parent, false);
    // A null parent is only valid when attachToParent is false. Passing true with a null parent
    // throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after addView. If a required ID is missing, the exception is thrown with the
    // root already attached to parent.
    return bind(root);
  }

  /**
   * Bind the layout file to the view and return the binding object.
   * This method binds each view that has an ID to its corresponding field in the binding class.
   */
  @NonNull
  public static LayoutUmindMianToolsViewBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the resource
    // ID whose lookup just failed. The error below uses it to name that view.
    int id;
    // Each lookup breaks out of this block on the first null, so the binding is built only when
    // every required view exists. There is never a partially filled binding. Lookups run in the
    // order below, so when several IDs are missing, only the first one in that order is reported.
    missingId: {
      id = R.id.end_line;
      // Views are looked up only under rootView. An ID that exists elsewhere in the window but not
      // inside this inflated tree counts as missing.
      View endLine = ViewBindings.findChildViewById(rootView, id);
      if (endLine == null) {
        break missingId;
      }

      id = R.id.img_bg;
      // Each local's declared type sets the generic return type of findChildViewById. If the view
      // with this ID is of another class, the assignment throws ClassCastException instead of
      // breaking to the missing-ID error.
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

      id = R.id.main_flow;
      Flow mainFlow = ViewBindings.findChildViewById(rootView, id);
      if (mainFlow == null) {
        break missingId;
      }

      id = R.id.multi;
      AppCompatImageView multi = ViewBindings.findChildViewById(rootView, id);
      if (multi == null) {
        break missingId;
      }

      id = R.id.pen_color_fine;
      AppCompatImageView penColorFine = ViewBindings.findChildViewById(rootView, id);
      if (penColorFine == null) {
        break missingId;
      }

      id = R.id.pen_color_flow;
      Flow penColorFlow = ViewBindings.findChildViewById(rootView, id);
      if (penColorFlow == null) {
        break missingId;
      }

      id = R.id.pen_color_thick;
      AppCompatImageView penColorThick = ViewBindings.findChildViewById(rootView, id);
      if (penColorThick == null) {
        break missingId;
      }

      id = R.id.recent_use_list;
      RecyclerView recentUseList = ViewBindings.findChildViewById(rootView, id);
      if (recentUseList == null) {
        break missingId;
      }

      id = R.id.start_line;
      View startLine = ViewBindings.findChildViewById(rootView, id);
      if (startLine == null) {
        break missingId;
      }

      id = R.id.tv_eraser;
      AppCompatTextView tvEraser = ViewBindings.findChildViewById(rootView, id);
      if (tvEraser == null) {
        break missingId;
      }

      id = R.id.tv_insert;
      AppCompatTextView tvInsert = ViewBindings.findChildViewById(rootView, id);
      if (tvInsert == null) {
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

      id = R.id.tv_redo;
      AppCompatTextView tvRedo = ViewBindings.findChildViewById(rootView, id);
      if (tvRedo == null) {
        break missingId;
      }

      id = R.id.tv_select;
      AppCompatTextView tvSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      id = R.id.tv_undo;
      AppCompatTextView tvUndo = ViewBindings.findChildViewById(rootView, id);
      if (tvUndo == null) {
        break missingId;
      }

      id = R.id.view_bg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      id = R.id.view_tools_start;
      View viewToolsStart = ViewBindings.findChildViewById(rootView, id);
      if (viewToolsStart == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A root that is not a ConstraintLayout
      // throws ClassCastException here rather than the missing-view error.
      return new LayoutUmindMianToolsViewBinding((ConstraintLayout) rootView, endLine, imgBg,
          imgClear, imgEraser, imgInsert, imgNewPage, imgPen, imgRedo, imgSelect, imgUndo, llBg,
          llClear, llEraser, llInsert, llMulti, llNewPage, llPan, llRedo, llSelect, llUndo,
          mainFlow, multi, penColorFine, penColorFlow, penColorThick, recentUseList, startLine,
          tvEraser, tvInsert, tvMulti, tvPen, tvRedo, tvSelect, tvUndo, viewBg, viewToolsStart);
    }
    // If any view is missing, throw NullPointerException with a descriptive message
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example "package:id/tv_undo" when tv_undo is
    // the first view not found. The exception type is NullPointerException, so callers handling a
    // bad layout must catch that.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
