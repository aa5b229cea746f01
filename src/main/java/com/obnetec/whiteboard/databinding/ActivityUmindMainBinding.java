/*
 * Holds typed references to the root ConstraintLayout and 21 views inside it so callers reach them
 * without findViewById. inflate creates the tree from activity_umind_main and hands it to bind;
 * bind looks the ids up one by one, alphabetically by field name, and builds the instance only
 * when every one is found. The first id that is missing ends the search with a
 * NullPointerException naming it, so no binding with null fields can exist; every field is final
 * and set once in the private constructor.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.umind.view.Whiteboard;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.menu.UMindMainToolsLeftMenuView;
import com.obnetec.whiteboard.ui.menu.UMindMainToolsMenuView;
import com.obnetec.whiteboard.ui.menu.UMindMainToolsRightMenuView;
import com.obnetec.whiteboard.ui.menu.UMindPageMenuView;
import com.obnetec.whiteboard.ui.menu.UMindSwitchMenuView;
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingGroupView;

/**
 * Binding for activity_umind_main: the board, its GL layer, the overlay and floating-window hosts, the tool menus and their handles.
 */
public final class ActivityUmindMainBinding implements ViewBinding {
  /**
   * Private: callers reach the root only through getRoot, typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields typed as plain View (this one, receiveDragAction, subViewLeft, subViewRight) accept any
   * view class in the layout and expose only View methods without a cast.
   */
  @NonNull
  public final View collectPaintInfo;

  @NonNull
  public final FrameLayout containerView;

  @NonNull
  public final FrameLayout flFormContainer;

  /**
   * FloatingGroupView, the UMind menu views and Whiteboard are app classes, so the layout must use
   * those classes or subclasses for these ids or bind fails with a ClassCastException.
   */
  @NonNull
  public final FloatingGroupView floatingGroupView;

  @NonNull
  public final ImageView ivBgColor;

  @NonNull
  public final ImageView ivBgPicture;

  @NonNull
  public final ImageView ivBgShape;

  @NonNull
  public final ImageView mainLeft;

  @NonNull
  public final ImageView mainMenu;

  @NonNull
  public final UMindPageMenuView mainPageMenu;

  @NonNull
  public final ImageView mainRight;

  @NonNull
  public final UMindSwitchMenuView mainSwitchMenu;

  @NonNull
  public final UMindMainToolsLeftMenuView mainToolsLeftMenu;

  @NonNull
  public final UMindMainToolsMenuView mainToolsMenu;

  @NonNull
  public final UMindMainToolsRightMenuView mainToolsRightMenu;

  @NonNull
  public final View receiveDragAction;

  @NonNull
  public final RelativeLayout rlGlContainer;

  @NonNull
  public final View subViewLeft;

  @NonNull
  public final View subViewRight;

  @NonNull
  public final TextView thresholdView;

  @NonNull
  public final Whiteboard whiteboard;

  /**
   * Private, so inflate and bind are the only ways to get an instance. Several parameters share a
   * type (six ImageViews, four Views, two FrameLayouts), so the call in bind compiles even if two
   * of them are swapped; keep its argument order in step with this list.
   */
  private ActivityUmindMainBinding(@NonNull ConstraintLayout rootView, @NonNull View collectPaintInfo, @NonNull FrameLayout containerView, @NonNull FrameLayout flFormContainer, @NonNull FloatingGroupView floatingGroupView, @NonNull ImageView ivBgColor, @NonNull ImageView ivBgPicture, @NonNull ImageView ivBgShape, @NonNull ImageView mainLeft, @NonNull ImageView mainMenu, @NonNull UMindPageMenuView mainPageMenu, @NonNull ImageView mainRight, @NonNull UMindSwitchMenuView mainSwitchMenu, @NonNull UMindMainToolsLeftMenuView mainToolsLeftMenu, @NonNull UMindMainToolsMenuView mainToolsMenu, @NonNull UMindMainToolsRightMenuView mainToolsRightMenu, @NonNull View receiveDragAction, @NonNull RelativeLayout rlGlContainer, @NonNull View subViewLeft, @NonNull View subViewRight, @NonNull TextView thresholdView, @NonNull Whiteboard whiteboard) {
    this.rootView = rootView;
    this.collectPaintInfo = collectPaintInfo;
    this.containerView = containerView;
    this.flFormContainer = flFormContainer;
    this.floatingGroupView = floatingGroupView;
    this.ivBgColor = ivBgColor;
    this.ivBgPicture = ivBgPicture;
    this.ivBgShape = ivBgShape;
    this.mainLeft = mainLeft;
    this.mainMenu = mainMenu;
    this.mainPageMenu = mainPageMenu;
    this.mainRight = mainRight;
    this.mainSwitchMenu = mainSwitchMenu;
    this.mainToolsLeftMenu = mainToolsLeftMenu;
    this.mainToolsMenu = mainToolsMenu;
    this.mainToolsRightMenu = mainToolsRightMenu;
    this.receiveDragAction = receiveDragAction;
    this.rlGlContainer = rlGlContainer;
    this.subViewLeft = subViewLeft;
    this.subViewRight = subViewRight;
    this.thresholdView = thresholdView;
    this.whiteboard = whiteboard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUmindMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUmindMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build root's layout params from it; attaching is
    // left to the next step.
    View root = inflater.inflate(R.layout.activity_umind_main, parent, false);
    // When attachToParent is true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUmindMainBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the one that was missing.
    int id;
    // Leaving this labelled block early skips every later lookup and falls through to the throw.
    missingId: {
      id = R.id.collect_paint_info;
      // Lookups run in alphabetical order of field name; if several views are missing, only the
      // first in this order is reported.
      View collectPaintInfo = ViewBindings.findChildViewById(rootView, id);
      if (collectPaintInfo == null) {
        break missingId;
      }
      id = R.id.container_view;
      // findChildViewById is generic, so the cast to FrameLayout happens at this assignment; a
      // view of another class with this id throws ClassCastException here, not the
      // NullPointerException below.
      FrameLayout containerView = ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }
      id = R.id.fl_form_container;
      FrameLayout flFormContainer = ViewBindings.findChildViewById(rootView, id);
      if (flFormContainer == null) {
        break missingId;
      }
      id = R.id.floating_group_view;
      FloatingGroupView floatingGroupView = ViewBindings.findChildViewById(rootView, id);
      if (floatingGroupView == null) {
        break missingId;
      }
      id = R.id.iv_bg_color;
      ImageView ivBgColor = ViewBindings.findChildViewById(rootView, id);
      if (ivBgColor == null) {
        break missingId;
      }
      id = R.id.iv_bg_picture;
      ImageView ivBgPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivBgPicture == null) {
        break missingId;
      }
      id = R.id.iv_bg_shape;
      ImageView ivBgShape = ViewBindings.findChildViewById(rootView, id);
      if (ivBgShape == null) {
        break missingId;
      }
      id = R.id.main_left;
      ImageView mainLeft = ViewBindings.findChildViewById(rootView, id);
      if (mainLeft == null) {
        break missingId;
      }
      id = R.id.main_menu;
      ImageView mainMenu = ViewBindings.findChildViewById(rootView, id);
      if (mainMenu == null) {
        break missingId;
      }
      // The custom menu views follow the same rule: a match needs the id present and the view to
      // be of this class or a subclass.
      id = R.id.main_page_menu;
      UMindPageMenuView mainPageMenu = ViewBindings.findChildViewById(rootView, id);
      if (mainPageMenu == null) {
        break missingId;
      }
      id = R.id.main_right;
      ImageView mainRight = ViewBindings.findChildViewById(rootView, id);
      if (mainRight == null) {
        break missingId;
      }
      id = R.id.main_switch_menu;
      UMindSwitchMenuView mainSwitchMenu = ViewBindings.findChildViewById(rootView, id);
      if (mainSwitchMenu == null) {
        break missingId;
      }
      id = R.id.main_tools_left_menu;
      UMindMainToolsLeftMenuView mainToolsLeftMenu = ViewBindings.findChildViewById(rootView, id);
      if (mainToolsLeftMenu == null) {
        break missingId;
      }
      id = R.id.main_tools_menu;
      UMindMainToolsMenuView mainToolsMenu = ViewBindings.findChildViewById(rootView, id);
      if (mainToolsMenu == null) {
        break missingId;
      }
      id = R.id.main_tools_right_menu;
      UMindMainToolsRightMenuView mainToolsRightMenu = ViewBindings.findChildViewById(rootView, id);
      if (mainToolsRightMenu == null) {
        break missingId;
      }
      id = R.id.receive_drag_action;
      View receiveDragAction = ViewBindings.findChildViewById(rootView, id);
      if (receiveDragAction == null) {
        break missingId;
      }
      id = R.id.rl_glContainer;
      RelativeLayout rlGlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlGlContainer == null) {
        break missingId;
      }
      id = R.id.sub_view_left;
      View subViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (subViewLeft == null) {
        break missingId;
      }
      id = R.id.sub_view_right;
      View subViewRight = ViewBindings.findChildViewById(rootView, id);
      if (subViewRight == null) {
        break missingId;
      }
      id = R.id.threshold_view;
      TextView thresholdView = ViewBindings.findChildViewById(rootView, id);
      if (thresholdView == null) {
        break missingId;
      }
      // Whiteboard is the last lookup; reaching the constructor call below means all 21 views were
      // found.
      id = R.id.whiteboard;
      Whiteboard whiteboard = ViewBindings.findChildViewById(rootView, id);
      if (whiteboard == null) {
        break missingId;
      }
      // Casting rootView requires the layout's root element to be a ConstraintLayout; arguments go
      // in constructor order.
      return new ActivityUmindMainBinding((ConstraintLayout) rootView, collectPaintInfo, containerView, flFormContainer, floatingGroupView, ivBgColor, ivBgPicture, ivBgShape, mainLeft, mainMenu, mainPageMenu, mainRight, mainSwitchMenu, mainToolsLeftMenu, mainToolsMenu, mainToolsRightMenu, receiveDragAction, rlGlContainer, subViewLeft, subViewRight, thresholdView, whiteboard);
    }
    // getResourceName gives the full resource name for the int id, so the message shows which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for any of the 21 ids; the binding is never returned half filled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
