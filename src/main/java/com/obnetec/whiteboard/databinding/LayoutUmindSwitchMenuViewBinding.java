/*
 * Binds the views of the layout_umind_switch_menu_view layout to typed final fields, so callers
 * can reach each child without doing their own lookups. The inflate methods build the view tree
 * from that layout and hand it to bind; bind can also wrap a tree the caller inflated elsewhere.
 * bind resolves every required child id under the root in a fixed order and builds the binding
 * only when all of them are found. The first id with no matching view ends the search and raises a
 * NullPointerException naming that id. The finished object holds only final references and has no
 * mutable state.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnetec.whiteboard.R;

/**
 * The constructor is private, so instances come only from inflate or bind, and each field holds a
 * view that was found under the root at bind time.
 */
public final class LayoutUmindSwitchMenuViewBinding implements ViewBinding {
  /**
   * This is the same object as the public root field: both are the rootView passed to bind, cast
   * to ConstraintLayout. It is private and exposed through getRoot to satisfy ViewBinding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is a reference into the inflated tree, so changes made through it act on the
   * view on screen. Field names mirror the layout ids, for example imgCamera for img_camera.
   */
  @NonNull
  public final AppCompatImageView imgCamera;

  @NonNull
  public final AppCompatImageView imgCourseware3d;

  @NonNull
  public final AppCompatImageView imgCut;

  @NonNull
  public final AppCompatImageView imgListPage;

  @NonNull
  public final AppCompatImageView imgMulti;

  @NonNull
  public final AppCompatImageView imgNewPage;

  @NonNull
  public final AppCompatImageView imgNextPage;

  @NonNull
  public final AppCompatImageView imgPlugin;

  @NonNull
  public final AppCompatImageView imgPrevPage;

  @NonNull
  public final AppCompatImageView imgQr;

  @NonNull
  public final AppCompatImageView imgRecord;

  @NonNull
  public final AppCompatImageView imgTools;

  /**
   * The ll fields are LinearLayout containers looked up by their own ids, separately from the
   * image and text views they may hold, so each container must carry its id in the layout or bind
   * fails.
   */
  @NonNull
  public final LinearLayout llCamera;

  @NonNull
  public final LinearLayout llCourseware3d;

  @NonNull
  public final LinearLayout llCut;

  @NonNull
  public final LinearLayout llListPage;

  @NonNull
  public final LinearLayout llMenu;

  @NonNull
  public final LinearLayout llMulti;

  @NonNull
  public final LinearLayout llNewPage;

  @NonNull
  public final LinearLayout llNextPage;

  @NonNull
  public final LinearLayout llPageInfo;

  @NonNull
  public final LinearLayout llPlugin;

  @NonNull
  public final LinearLayout llPrevPage;

  @NonNull
  public final LinearLayout llQr;

  @NonNull
  public final LinearLayout llRecord;

  @NonNull
  public final LinearLayout llTools;

  @NonNull
  public final AppCompatImageView menu;

  /**
   * menuLeft and menuRight are ConstraintLayout Flow helpers, which lay out the views they
   * reference inside the root; bind looks them up like any other child.
   */
  @NonNull
  public final Flow menuLeft;

  @NonNull
  public final Flow menuRight;

  @NonNull
  public final AppCompatTextView nextPageDouble;

  @NonNull
  public final AppCompatTextView pageInfo;

  @NonNull
  public final AppCompatTextView pageInfoScale;

  @NonNull
  public final AppCompatTextView prevPageDouble;

  /**
   * bind only finds this RecyclerView and sets no adapter or layout manager, so the caller must
   * provide both before it shows items.
   */
  @NonNull
  public final RecyclerView recentUseTools;

  /**
   * This is not a child lookup: bind fills it with the root view itself, so root and getRoot() are
   * the same object on every instance.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView tvListPage;

  @NonNull
  public final AppCompatTextView tvMainToolsCamera;

  @NonNull
  public final AppCompatTextView tvMainToolsCut;

  @NonNull
  public final AppCompatTextView tvMainToolsRecord;

  @NonNull
  public final AppCompatTextView tvMenu;

  @NonNull
  public final AppCompatTextView tvMulti;

  @NonNull
  public final AppCompatTextView tvNewPage;

  @NonNull
  public final AppCompatTextView tvNextPage;

  @NonNull
  public final AppCompatTextView tvPlugin;

  @NonNull
  public final AppCompatTextView tvPrevPage;

  @NonNull
  public final AppCompatTextView tvQr;

  @NonNull
  public final AppCompatTextView tvToolsText;

  /**
   * viewToolsEnd and viewToolsStart are typed as plain View, so only View members can be reached
   * through them without a cast.
   */
  @NonNull
  public final View viewToolsEnd;

  @NonNull
  public final View viewToolsStart;

  /**
   * Takes the views in the same order as the fields. bind is its only caller and passes only
   * values it has already checked against null.
   */
  private LayoutUmindSwitchMenuViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgCamera, @NonNull AppCompatImageView imgCourseware3d,
      @NonNull AppCompatImageView imgCut, @NonNull AppCompatImageView imgListPage,
      @NonNull AppCompatImageView imgMulti, @NonNull AppCompatImageView imgNewPage,
      @NonNull AppCompatImageView imgNextPage, @NonNull AppCompatImageView imgPlugin,
      @NonNull AppCompatImageView imgPrevPage, @NonNull AppCompatImageView imgQr,
      @NonNull AppCompatImageView imgRecord, @NonNull AppCompatImageView imgTools,
      @NonNull LinearLayout llCamera, @NonNull LinearLayout llCourseware3d,
      @NonNull LinearLayout llCut, @NonNull LinearLayout llListPage, @NonNull LinearLayout llMenu,
      @NonNull LinearLayout llMulti, @NonNull LinearLayout llNewPage,
      @NonNull LinearLayout llNextPage, @NonNull LinearLayout llPageInfo,
      @NonNull LinearLayout llPlugin, @NonNull LinearLayout llPrevPage, @NonNull LinearLayout llQr,
      @NonNull LinearLayout llRecord, @NonNull LinearLayout llTools, @NonNull AppCompatImageView menu,
      @NonNull Flow menuLeft, @NonNull Flow menuRight, @NonNull AppCompatTextView nextPageDouble,
      @NonNull AppCompatTextView pageInfo, @NonNull AppCompatTextView pageInfoScale,
      @NonNull AppCompatTextView prevPageDouble, @NonNull RecyclerView recentUseTools,
      @NonNull ConstraintLayout root, @NonNull AppCompatTextView tvListPage,
      @NonNull AppCompatTextView tvMainToolsCamera, @NonNull AppCompatTextView tvMainToolsCut,
      @NonNull AppCompatTextView tvMainToolsRecord, @NonNull AppCompatTextView tvMenu,
      @NonNull AppCompatTextView tvMulti, @NonNull AppCompatTextView tvNewPage,
      @NonNull AppCompatTextView tvNextPage, @NonNull AppCompatTextView tvPlugin,
      @NonNull AppCompatTextView tvPrevPage, @NonNull AppCompatTextView tvQr,
      @NonNull AppCompatTextView tvToolsText, @NonNull View viewToolsEnd,
      @NonNull View viewToolsStart) {
    // These are plain reference stores with no checks, because bind has already rejected every
    // missing view.
    this.rootView = rootView;
    this.imgCamera = imgCamera;
    this.imgCourseware3d = imgCourseware3d;
    this.imgCut = imgCut;
    this.imgListPage = imgListPage;
    this.imgMulti = imgMulti;
    this.imgNewPage = imgNewPage;
    this.imgNextPage = imgNextPage;
    this.imgPlugin = imgPlugin;
    this.imgPrevPage = imgPrevPage;
    this.imgQr = imgQr;
    this.imgRecord = imgRecord;
    this.imgTools = imgTools;
    this.llCamera = llCamera;
    this.llCourseware3d = llCourseware3d;
    this.llCut = llCut;
    this.llListPage = llListPage;
    this.llMenu = llMenu;
    this.llMulti = llMulti;
    this.llNewPage = llNewPage;
    this.llNextPage = llNextPage;
    this.llPageInfo = llPageInfo;
    this.llPlugin = llPlugin;
    this.llPrevPage = llPrevPage;
    this.llQr = llQr;
    this.llRecord = llRecord;
    this.llTools = llTools;
    this.menu = menu;
    this.menuLeft = menuLeft;
    this.menuRight = menuRight;
    this.nextPageDouble = nextPageDouble;
    this.pageInfo = pageInfo;
    this.pageInfoScale = pageInfoScale;
    this.prevPageDouble = prevPageDouble;
    this.recentUseTools = recentUseTools;
    this.root = root;
    this.tvListPage = tvListPage;
    this.tvMainToolsCamera = tvMainToolsCamera;
    this.tvMainToolsCut = tvMainToolsCut;
    this.tvMainToolsRecord = tvMainToolsRecord;
    this.tvMenu = tvMenu;
    this.tvMulti = tvMulti;
    this.tvNewPage = tvNewPage;
    this.tvNextPage = tvNextPage;
    this.tvPlugin = tvPlugin;
    this.tvPrevPage = tvPrevPage;
    this.tvQr = tvQr;
    this.tvToolsText = tvToolsText;
    this.viewToolsEnd = viewToolsEnd;
    this.viewToolsStart = viewToolsStart;
  }

  /**
   * Returns the top of the bound tree, which is the view a caller sets as content or adds to a
   * container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. Because no parent is given, the inflater cannot turn
   * the layout_ attributes on the XML root into layout params.
   */
  @NonNull
  public static LayoutUmindSwitchMenuViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, or parent.addView throws a
   * NullPointerException after the inflate has already run.
   */
  @NonNull
  public static LayoutUmindSwitchMenuViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as the attach flag, even when attaching is requested. With true, the
    // inflater would return parent instead of the layout's own root, and bind would search and
    // cast the wrong view. Passing parent still lets the inflater build layout params from it.
    View root = inflater.inflate(R.layout.layout_umind_switch_menu_view, parent, false);
    if (attachToParent) {
      // Attaching by hand here keeps root pointing at the layout's ConstraintLayout, while addView
      // still places it as the parent's last child.
      parent.addView(root);
    }
    // bind either returns a filled binding or throws. If it throws after addView, the inflated
    // view stays attached to parent.
    return bind(root);
  }

  /**
   * Works on any tree made from this layout, including one inflated elsewhere. The argument must
   * itself be the ConstraintLayout root, or the casts below throw ClassCastException.
   */
  @NonNull
  public static LayoutUmindSwitchMenuViewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed, which the error message then reads.
    int id;
    // Labeled block: any lookup that returns null breaks out to the error path after the block and
    // skips the constructor. Reaching the return means every lookup succeeded.
    missingId: {
      // findChildViewById searches the views under rootView for the id and returns null when none
      // matches. Its result type is inferred from the variable, so a view of another class with
      // this id fails with ClassCastException at assignment rather than as a null.
      id = R.id.img_camera;
      AppCompatImageView imgCamera = ViewBindings.findChildViewById(rootView, id);
      if (imgCamera == null) {
        // Lookups run in a fixed order, so if img_camera and ll_camera are both missing, only
        // img_camera is reported.
        break missingId;
      }

      id = R.id.img_courseware_3d;
      AppCompatImageView imgCourseware3d = ViewBindings.findChildViewById(rootView, id);
      if (imgCourseware3d == null) {
        break missingId;
      }

      id = R.id.img_cut;
      AppCompatImageView imgCut = ViewBindings.findChildViewById(rootView, id);
      if (imgCut == null) {
        break missingId;
      }

      id = R.id.img_list_page;
      AppCompatImageView imgListPage = ViewBindings.findChildViewById(rootView, id);
      if (imgListPage == null) {
        break missingId;
      }

      id = R.id.img_multi;
      AppCompatImageView imgMulti = ViewBindings.findChildViewById(rootView, id);
      if (imgMulti == null) {
        break missingId;
      }

      id = R.id.img_new_page;
      AppCompatImageView imgNewPage = ViewBindings.findChildViewById(rootView, id);
      if (imgNewPage == null) {
        break missingId;
      }

      id = R.id.img_next_page;
      AppCompatImageView imgNextPage = ViewBindings.findChildViewById(rootView, id);
      if (imgNextPage == null) {
        break missingId;
      }

      id = R.id.img_plugin;
      AppCompatImageView imgPlugin = ViewBindings.findChildViewById(rootView, id);
      if (imgPlugin == null) {
        break missingId;
      }

      id = R.id.img_prev_page;
      AppCompatImageView imgPrevPage = ViewBindings.findChildViewById(rootView, id);
      if (imgPrevPage == null) {
        break missingId;
      }

      id = R.id.img_qr;
      AppCompatImageView imgQr = ViewBindings.findChildViewById(rootView, id);
      if (imgQr == null) {
        break missingId;
      }

      id = R.id.img_record;
      AppCompatImageView imgRecord = ViewBindings.findChildViewById(rootView, id);
      if (imgRecord == null) {
        break missingId;
      }

      id = R.id.img_tools;
      AppCompatImageView imgTools = ViewBindings.findChildViewById(rootView, id);
      if (imgTools == null) {
        break missingId;
      }

      id = R.id.ll_camera;
      LinearLayout llCamera = ViewBindings.findChildViewById(rootView, id);
      if (llCamera == null) {
        break missingId;
      }

      id = R.id.ll_courseware_3d;
      LinearLayout llCourseware3d = ViewBindings.findChildViewById(rootView, id);
      if (llCourseware3d == null) {
        break missingId;
      }

      id = R.id.ll_cut;
      LinearLayout llCut = ViewBindings.findChildViewById(rootView, id);
      if (llCut == null) {
        break missingId;
      }

      id = R.id.ll_list_page;
      LinearLayout llListPage = ViewBindings.findChildViewById(rootView, id);
      if (llListPage == null) {
        break missingId;
      }

      id = R.id.ll_menu;
      LinearLayout llMenu = ViewBindings.findChildViewById(rootView, id);
      if (llMenu == null) {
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

      id = R.id.ll_next_page;
      LinearLayout llNextPage = ViewBindings.findChildViewById(rootView, id);
      if (llNextPage == null) {
        break missingId;
      }

      id = R.id.ll_page_info;
      LinearLayout llPageInfo = ViewBindings.findChildViewById(rootView, id);
      if (llPageInfo == null) {
        break missingId;
      }

      id = R.id.ll_plugin;
      LinearLayout llPlugin = ViewBindings.findChildViewById(rootView, id);
      if (llPlugin == null) {
        break missingId;
      }

      id = R.id.ll_prev_page;
      LinearLayout llPrevPage = ViewBindings.findChildViewById(rootView, id);
      if (llPrevPage == null) {
        break missingId;
      }

      id = R.id.ll_qr;
      LinearLayout llQr = ViewBindings.findChildViewById(rootView, id);
      if (llQr == null) {
        break missingId;
      }

      id = R.id.ll_record;
      LinearLayout llRecord = ViewBindings.findChildViewById(rootView, id);
      if (llRecord == null) {
        break missingId;
      }

      id = R.id.ll_tools;
      LinearLayout llTools = ViewBindings.findChildViewById(rootView, id);
      if (llTools == null) {
        break missingId;
      }

      id = R.id.menu;
      AppCompatImageView menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.menu_left;
      Flow menuLeft = ViewBindings.findChildViewById(rootView, id);
      if (menuLeft == null) {
        break missingId;
      }

      id = R.id.menu_right;
      Flow menuRight = ViewBindings.findChildViewById(rootView, id);
      if (menuRight == null) {
        break missingId;
      }

      id = R.id.next_page_double;
      AppCompatTextView nextPageDouble = ViewBindings.findChildViewById(rootView, id);
      if (nextPageDouble == null) {
        break missingId;
      }

      id = R.id.page_info;
      AppCompatTextView pageInfo = ViewBindings.findChildViewById(rootView, id);
      if (pageInfo == null) {
        break missingId;
      }

      id = R.id.page_info_scale;
      AppCompatTextView pageInfoScale = ViewBindings.findChildViewById(rootView, id);
      if (pageInfoScale == null) {
        break missingId;
      }

      id = R.id.prev_page_double;
      AppCompatTextView prevPageDouble = ViewBindings.findChildViewById(rootView, id);
      if (prevPageDouble == null) {
        break missingId;
      }

      id = R.id.recent_use_tools;
      RecyclerView recentUseTools = ViewBindings.findChildViewById(rootView, id);
      if (recentUseTools == null) {
        break missingId;
      }

      // The root needs no search because it is rootView itself; it is cast here and again in the
      // constructor call.
      ConstraintLayout root = (ConstraintLayout) rootView;

      // Lookups resume after the root cast, and each later id still breaks to the error path when
      // absent.
      id = R.id.tv_list_page;
      AppCompatTextView tvListPage = ViewBindings.findChildViewById(rootView, id);
      if (tvListPage == null) {
        break missingId;
      }

      id = R.id.tv_main_tools_camera;
      AppCompatTextView tvMainToolsCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvMainToolsCamera == null) {
        break missingId;
      }

      id = R.id.tv_main_tools_cut;
      AppCompatTextView tvMainToolsCut = ViewBindings.findChildViewById(rootView, id);
      if (tvMainToolsCut == null) {
        break missingId;
      }

      id = R.id.tv_main_tools_record;
      AppCompatTextView tvMainToolsRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvMainToolsRecord == null) {
        break missingId;
      }

      id = R.id.tv_menu;
      AppCompatTextView tvMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu == null) {
        break missingId;
      }

      id = R.id.tv_multi;
      AppCompatTextView tvMulti = ViewBindings.findChildViewById(rootView, id);
      if (tvMulti == null) {
        break missingId;
      }

      id = R.id.tv_new_page;
      AppCompatTextView tvNewPage = ViewBindings.findChildViewById(rootView, id);
      if (tvNewPage == null) {
        break missingId;
      }

      id = R.id.tv_next_page;
      AppCompatTextView tvNextPage = ViewBindings.findChildViewById(rootView, id);
      if (tvNextPage == null) {
        break missingId;
      }

      id = R.id.tv_plugin;
      AppCompatTextView tvPlugin = ViewBindings.findChildViewById(rootView, id);
      if (tvPlugin == null) {
        break missingId;
      }

      id = R.id.tv_prev_page;
      AppCompatTextView tvPrevPage = ViewBindings.findChildViewById(rootView, id);
      if (tvPrevPage == null) {
        break missingId;
      }

      id = R.id.tv_qr;
      AppCompatTextView tvQr = ViewBindings.findChildViewById(rootView, id);
      if (tvQr == null) {
        break missingId;
      }

      id = R.id.tv_tools_text;
      AppCompatTextView tvToolsText = ViewBindings.findChildViewById(rootView, id);
      if (tvToolsText == null) {
        break missingId;
      }

      id = R.id.view_tools_end;
      View viewToolsEnd = ViewBindings.findChildViewById(rootView, id);
      if (viewToolsEnd == null) {
        break missingId;
      }

      id = R.id.view_tools_start;
      View viewToolsStart = ViewBindings.findChildViewById(rootView, id);
      if (viewToolsStart == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view. The first and the root arguments
      // receive the same object.
      return new LayoutUmindSwitchMenuViewBinding((ConstraintLayout) rootView, imgCamera,
          imgCourseware3d, imgCut, imgListPage, imgMulti, imgNewPage, imgNextPage, imgPlugin,
          imgPrevPage, imgQr, imgRecord, imgTools, llCamera, llCourseware3d, llCut, llListPage,
          llMenu, llMulti, llNewPage, llNextPage, llPageInfo, llPlugin, llPrevPage, llQr, llRecord,
          llTools, menu, menuLeft, menuRight, nextPageDouble, pageInfo, pageInfoScale,
          prevPageDouble, recentUseTools, root, tvListPage, tvMainToolsCamera, tvMainToolsCut,
          tvMainToolsRecord, tvMenu, tvMulti, tvNewPage, tvNextPage, tvPlugin, tvPrevPage, tvQr,
          tvToolsText, viewToolsEnd, viewToolsStart);
    }
    // Turns the failing numeric id into its resource name. For example, a missing img_camera
    // yields a name of the form package:id/img_camera, so the message shows a layout id rather
    // than a number. getResourceName throws Resources.NotFoundException instead if the id has no
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // This NullPointerException tells the caller that the layout and this binding disagree on a
    // required view; no binding is returned in that case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
