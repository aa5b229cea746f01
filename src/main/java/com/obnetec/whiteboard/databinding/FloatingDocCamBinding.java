/*
 * Holds typed references to the 22 child views of the floating_doc_cam layout, plus its
 * FrameLayout root. An instance can only be built through inflate or bind. inflate builds the view
 * tree from the layout resource and hands the new root to bind. bind looks up every child by ID in
 * a fixed order and passes them all to the private constructor. The references are final, so they
 * always point at the views found when bind ran.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.windows.floatingWindow.common.StatusView;

/**
 * Binding for floating_doc_cam.
 */
public final class FloatingDocCamBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is typed as FrameLayout because bind casts
   * the root view to that class before storing it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout camsList;

  @NonNull
  public final LinearLayout camsMirror;

  @NonNull
  public final View focusView;

  @NonNull
  public final ImageView ivCamSwitch;

  @NonNull
  public final FrameLayout ivCamSwitchContainer;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivCommit;

  @NonNull
  public final ImageView ivFocus;

  @NonNull
  public final TextView ivMirror;

  @NonNull
  public final TextView ivMirrorH;

  @NonNull
  public final TextView ivMirrorV;

  @NonNull
  public final TextView ivReRotate;

  @NonNull
  public final TextView ivRotate;

  @NonNull
  public final ImageView ivScanText;

  @NonNull
  public final LinearLayout menu;

  @NonNull
  public final FrameLayout noteView;

  @NonNull
  public final RelativeLayout rlExample;

  @NonNull
  public final AppCompatImageView rlExampleIv;

  @NonNull
  public final TextView rlExampleTv;

  @NonNull
  public final View scanningBar;

  /**
   * StatusView is a class of this app. Its lookup relies on generic type inference, so a view of
   * another class under status_view makes bind fail with ClassCastException rather than the
   * missing-ID error.
   */
  @NonNull
  public final StatusView statusView;

  @NonNull
  public final TextureView textureView;

  private FloatingDocCamBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout camsList, @NonNull LinearLayout camsMirror, @NonNull View focusView, @NonNull ImageView ivCamSwitch, @NonNull FrameLayout ivCamSwitchContainer, @NonNull ImageView ivCamera, @NonNull ImageView ivCommit, @NonNull ImageView ivFocus, @NonNull TextView ivMirror, @NonNull TextView ivMirrorH, @NonNull TextView ivMirrorV, @NonNull TextView ivReRotate, @NonNull TextView ivRotate, @NonNull ImageView ivScanText, @NonNull LinearLayout menu, @NonNull FrameLayout noteView, @NonNull RelativeLayout rlExample, @NonNull AppCompatImageView rlExampleIv, @NonNull TextView rlExampleTv, @NonNull View scanningBar, @NonNull StatusView statusView, @NonNull TextureView textureView) {
    this.rootView = rootView;
    this.camsList = camsList;
    this.camsMirror = camsMirror;
    this.focusView = focusView;
    this.ivCamSwitch = ivCamSwitch;
    this.ivCamSwitchContainer = ivCamSwitchContainer;
    this.ivCamera = ivCamera;
    this.ivCommit = ivCommit;
    this.ivFocus = ivFocus;
    this.ivMirror = ivMirror;
    this.ivMirrorH = ivMirrorH;
    this.ivMirrorV = ivMirrorV;
    this.ivReRotate = ivReRotate;
    this.ivRotate = ivRotate;
    this.ivScanText = ivScanText;
    this.menu = menu;
    this.noteView = noteView;
    this.rlExample = rlExample;
    this.rlExampleIv = rlExampleIv;
    this.rlExampleTv = rlExampleTv;
    this.scanningBar = scanningBar;
    this.statusView = statusView;
    this.textureView = textureView;
  }

  /**
   * Narrows ViewBinding.getRoot's View return type to FrameLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater cannot build LayoutParams for the root, so the root's layout_*
   * attributes are dropped until whoever adds the view supplies params.
   */
  @NonNull
  public static FloatingDocCamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingDocCamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new root itself rather than the parent. The parent is
    // still used to create LayoutParams of its own type for the root.
    View root = inflater.inflate(R.layout.floating_doc_cam, parent, false);
    // Attaching by hand keeps the returned view as the layout root. A true attachToParent
    // therefore needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so the lookups search the same subtree whether or not the root
    // was added to a parent.
    return bind(root);
  }

  @NonNull
  public static FloatingDocCamBinding bind(@NonNull View rootView) {
    // The ID is stored before each lookup. When a lookup fails and breaks out, id still names the
    // view that could not be found.
    int id;
    // Every break jumps to the code after this block, and the success path returns inside it, so
    // that code runs only when a view is missing.
    missingId: {
      id = R.id.cams_list;
      // ViewBindings.findChildViewById searches the root's children and their descendants, not the
      // root itself, and returns null when no view has the ID.
      LinearLayout camsList = ViewBindings.findChildViewById(rootView, id);
      if (camsList == null) {
        break missingId;
      }

      id = R.id.cams_mirror;
      LinearLayout camsMirror = ViewBindings.findChildViewById(rootView, id);
      if (camsMirror == null) {
        break missingId;
      }

      id = R.id.focus_view;
      View focusView = ViewBindings.findChildViewById(rootView, id);
      if (focusView == null) {
        break missingId;
      }

      id = R.id.iv_cam_switch;
      ImageView ivCamSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivCamSwitch == null) {
        break missingId;
      }

      id = R.id.iv_cam_switch_container;
      FrameLayout ivCamSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivCamSwitchContainer == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      ImageView ivCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_commit;
      ImageView ivCommit = ViewBindings.findChildViewById(rootView, id);
      if (ivCommit == null) {
        break missingId;
      }

      id = R.id.iv_focus;
      ImageView ivFocus = ViewBindings.findChildViewById(rootView, id);
      if (ivFocus == null) {
        break missingId;
      }

      id = R.id.iv_mirror;
      TextView ivMirror = ViewBindings.findChildViewById(rootView, id);
      if (ivMirror == null) {
        break missingId;
      }

      id = R.id.iv_mirror_h;
      TextView ivMirrorH = ViewBindings.findChildViewById(rootView, id);
      if (ivMirrorH == null) {
        break missingId;
      }

      id = R.id.iv_mirror_v;
      TextView ivMirrorV = ViewBindings.findChildViewById(rootView, id);
      if (ivMirrorV == null) {
        break missingId;
      }

      id = R.id.iv_re_rotate;
      TextView ivReRotate = ViewBindings.findChildViewById(rootView, id);
      if (ivReRotate == null) {
        break missingId;
      }

      id = R.id.iv_rotate;
      TextView ivRotate = ViewBindings.findChildViewById(rootView, id);
      if (ivRotate == null) {
        break missingId;
      }

      id = R.id.iv_scan_text;
      ImageView ivScanText = ViewBindings.findChildViewById(rootView, id);
      if (ivScanText == null) {
        break missingId;
      }

      id = R.id.menu;
      LinearLayout menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.note_view;
      FrameLayout noteView = ViewBindings.findChildViewById(rootView, id);
      if (noteView == null) {
        break missingId;
      }

      id = R.id.rl_example;
      RelativeLayout rlExample = ViewBindings.findChildViewById(rootView, id);
      if (rlExample == null) {
        break missingId;
      }

      id = R.id.rl_example_iv;
      AppCompatImageView rlExampleIv = ViewBindings.findChildViewById(rootView, id);
      if (rlExampleIv == null) {
        break missingId;
      }

      id = R.id.rl_example_tv;
      TextView rlExampleTv = ViewBindings.findChildViewById(rootView, id);
      if (rlExampleTv == null) {
        break missingId;
      }

      id = R.id.scanningBar;
      View scanningBar = ViewBindings.findChildViewById(rootView, id);
      if (scanningBar == null) {
        break missingId;
      }

      id = R.id.status_view;
      StatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.texture_view;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout. Calling bind on a root of another class, such as a view
      // from a different layout, throws ClassCastException here.
      return new FloatingDocCamBinding((FrameLayout) rootView, camsList, camsMirror, focusView, ivCamSwitch, ivCamSwitchContainer, ivCamera, ivCommit, ivFocus, ivMirror, ivMirrorH, ivMirrorV, ivReRotate, ivRotate, ivScanText, menu, noteView, rlExample, rlExampleIv, rlExampleTv, scanningBar, statusView, textureView);
    }
    // getResourceName turns the integer ID into its full resource name, which for this lookup ends
    // in id/ followed by the entry name, e.g. id/cams_list.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in lookup order is reported. If focus_view and menu were both
    // absent, the message would name focus_view, because the block exits at the third check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
