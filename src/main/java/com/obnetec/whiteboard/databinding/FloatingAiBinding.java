/*
 * Binds the floating_ai layout, whose ConstraintLayout root holds five required children. They are
 * an AiMenuBarView, a nested ConstraintLayout, a FrameLayout and two RecyclerViews. inflate builds
 * the tree from the layout and passes it to bind. Unlike the typed lookups in the other bindings,
 * bind fetches each child as a plain View, checks it for null, and then casts it. A wrong class
 * therefore fails at the cast, and a missing id fails with a NullPointerException naming it.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.AiMenuBarView;

/**
 * Typed references to the views of floating_ai.
 */
public final class FloatingAiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AiMenuBarView containerMenu;

  /**
   * A second ConstraintLayout nested under the root, distinct from rootView.
   */
  @NonNull
  public final ConstraintLayout containerMiddle;

  @NonNull
  public final FrameLayout containerTop;

  /**
   * The field name enginList follows the id engin_list as written.
   */
  @NonNull
  public final RecyclerView enginList;

  @NonNull
  public final RecyclerView modelList;

  private FloatingAiBinding(@NonNull ConstraintLayout rootView, @NonNull AiMenuBarView containerMenu, @NonNull ConstraintLayout containerMiddle, @NonNull FrameLayout containerTop, @NonNull RecyclerView enginList, @NonNull RecyclerView modelList) {
    this.rootView = rootView;
    this.containerMenu = containerMenu;
    this.containerMiddle = containerMiddle;
    this.containerTop = containerTop;
    this.enginList = enginList;
    this.modelList = modelList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingAiBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingAiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to the addView below rather than the inflater, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.floating_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingAiBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup, the break exits this block with id still set to that child. The order is
    // container_menu, container_middle, container_top, engin_list, then model_list.
    missingId: {
      id = R.id.container_menu;
      // The lookup is typed as View, so the null check comes before any type check.
      View containerMenuView = ViewBindings.findChildViewById(rootView, id);
      if (containerMenuView == null) {
        break missingId;
      }
      // The cast runs only after the null check has passed. If the view under container_menu is
      // not an AiMenuBarView, this line throws a ClassCastException.
      AiMenuBarView containerMenu = (AiMenuBarView) containerMenuView;

      id = R.id.container_middle;
      View containerMiddleView = ViewBindings.findChildViewById(rootView, id);
      if (containerMiddleView == null) {
        break missingId;
      }
      ConstraintLayout containerMiddle = (ConstraintLayout) containerMiddleView;

      id = R.id.container_top;
      View containerTopView = ViewBindings.findChildViewById(rootView, id);
      if (containerTopView == null) {
        break missingId;
      }
      FrameLayout containerTop = (FrameLayout) containerTopView;

      id = R.id.engin_list;
      View enginListView = ViewBindings.findChildViewById(rootView, id);
      if (enginListView == null) {
        break missingId;
      }
      RecyclerView enginList = (RecyclerView) enginListView;

      id = R.id.model_list;
      View modelListView = ViewBindings.findChildViewById(rootView, id);
      if (modelListView == null) {
        break missingId;
      }
      RecyclerView modelList = (RecyclerView) modelListView;

      // The root must be a ConstraintLayout; any other root type throws on this cast.
      return new FloatingAiBinding((ConstraintLayout) rootView, containerMenu, containerMiddle, containerTop, enginList, modelList);
    }
    // Example: with engin_list absent, the three earlier children resolve, id is R.id.engin_list,
    // and the exception names package:id/engin_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
