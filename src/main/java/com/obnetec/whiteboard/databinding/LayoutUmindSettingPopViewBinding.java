/*
 * Binds the settings pop-up layout to typed view references. Each inflate overload builds the view
 * tree from R.layout.layout_umind_setting_pop_view and hands its root to bind. Callers may also
 * call bind directly on a view they inflated themselves. bind looks up seventeen child views by ID
 * and passes them to the private constructor, which stores them in final fields. Every lookup is
 * required: if one is absent, bind throws instead of returning a partly filled object, so a caller
 * holding an instance can use every field without null checks.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnetec.whiteboard.R;

/**
 * Instances come only from bind, because the constructor is private; each public field holds one
 * view found in the pop-up layout.
 */
public final class LayoutUmindSettingPopViewBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; bind casts the given view to ConstraintLayout, so a
   * layout with another root type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbDraw01;

  @NonNull
  public final CheckBox cbFinger;

  @NonNull
  public final CheckBox cbLightNight;

  @NonNull
  public final CheckBox cbMistouch;

  @NonNull
  public final View line;

  /**
   * Declared as plain View, so a caller needing a more specific widget type must cast it itself.
   */
  @NonNull
  public final View rgDraw;

  @NonNull
  public final TextView tvBackgroundSetting;

  @NonNull
  public final TextView tvDraw1;

  @NonNull
  public final TextView tvFinger;

  @NonNull
  public final TextView tvLightNight;

  @NonNull
  public final TextView tvMistouch;

  @NonNull
  public final TextView tvThresholdValueSetting;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTranslationSetting;

  @NonNull
  public final View viewBackground;

  @NonNull
  public final View viewThreshold;

  @NonNull
  public final View viewTranslation;

  /**
   * Only stores views that bind has already checked are non-null; it does no lookups or checks of
   * its own.
   */
  private LayoutUmindSettingPopViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbDraw01, @NonNull CheckBox cbFinger, @NonNull CheckBox cbLightNight,
      @NonNull CheckBox cbMistouch, @NonNull View line, @NonNull View rgDraw,
      @NonNull TextView tvBackgroundSetting, @NonNull TextView tvDraw1, @NonNull TextView tvFinger,
      @NonNull TextView tvLightNight, @NonNull TextView tvMistouch,
      @NonNull TextView tvThresholdValueSetting, @NonNull TextView tvTitle,
      @NonNull TextView tvTranslationSetting, @NonNull View viewBackground,
      @NonNull View viewThreshold, @NonNull View viewTranslation) {
    this.rootView = rootView;
    this.cbDraw01 = cbDraw01;
    this.cbFinger = cbFinger;
    this.cbLightNight = cbLightNight;
    this.cbMistouch = cbMistouch;
    this.line = line;
    this.rgDraw = rgDraw;
    this.tvBackgroundSetting = tvBackgroundSetting;
    this.tvDraw1 = tvDraw1;
    this.tvFinger = tvFinger;
    this.tvLightNight = tvLightNight;
    this.tvMistouch = tvMistouch;
    this.tvThresholdValueSetting = tvThresholdValueSetting;
    this.tvTitle = tvTitle;
    this.tvTranslationSetting = tvTranslationSetting;
    this.viewBackground = viewBackground;
    this.viewThreshold = viewThreshold;
    this.viewTranslation = viewTranslation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with a null parent and no attaching, so the root gets no
   * layout params from a container.
   */
  @NonNull
  public static LayoutUmindSettingPopViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindSettingPopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root by hand below, so bind receives
    // the layout's own root rather than the parent; a non-null parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.layout_umind_setting_pop_view, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the IDs in a fixed order and stops at the first one not found among rootView's
   * descendants, so later IDs are never looked up after a miss.
   */
  @NonNull
  public static LayoutUmindSettingPopViewBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labelled block with id still set to the missing ID;
    // reaching the return means all seventeen views were found.
    missingId: {
      id = R.id.cb_draw_01;
      CheckBox cbDraw01 = ViewBindings.findChildViewById(rootView, id);
      if (cbDraw01 == null) {
        break missingId;
      }

      id = R.id.cb_finger;
      CheckBox cbFinger = ViewBindings.findChildViewById(rootView, id);
      if (cbFinger == null) {
        break missingId;
      }

      id = R.id.cb_light_night;
      CheckBox cbLightNight = ViewBindings.findChildViewById(rootView, id);
      if (cbLightNight == null) {
        break missingId;
      }

      id = R.id.cb_mistouch;
      CheckBox cbMistouch = ViewBindings.findChildViewById(rootView, id);
      if (cbMistouch == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.rg_draw;
      View rgDraw = ViewBindings.findChildViewById(rootView, id);
      if (rgDraw == null) {
        break missingId;
      }

      id = R.id.tv_background_setting;
      TextView tvBackgroundSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvBackgroundSetting == null) {
        break missingId;
      }

      id = R.id.tv_draw_1;
      TextView tvDraw1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDraw1 == null) {
        break missingId;
      }

      id = R.id.tv_finger;
      TextView tvFinger = ViewBindings.findChildViewById(rootView, id);
      if (tvFinger == null) {
        break missingId;
      }

      id = R.id.tv_light_night;
      TextView tvLightNight = ViewBindings.findChildViewById(rootView, id);
      if (tvLightNight == null) {
        break missingId;
      }

      id = R.id.tv_mistouch;
      TextView tvMistouch = ViewBindings.findChildViewById(rootView, id);
      if (tvMistouch == null) {
        break missingId;
      }

      id = R.id.tv_threshold_value_setting;
      TextView tvThresholdValueSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvThresholdValueSetting == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_translation_setting;
      TextView tvTranslationSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvTranslationSetting == null) {
        break missingId;
      }

      id = R.id.view_background;
      View viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      id = R.id.view_threshold;
      View viewThreshold = ViewBindings.findChildViewById(rootView, id);
      if (viewThreshold == null) {
        break missingId;
      }

      id = R.id.view_translation;
      View viewTranslation = ViewBindings.findChildViewById(rootView, id);
      if (viewTranslation == null) {
        break missingId;
      }

      return new LayoutUmindSettingPopViewBinding((ConstraintLayout) rootView, cbDraw01, cbFinger,
          cbLightNight, cbMistouch, line, rgDraw, tvBackgroundSetting, tvDraw1, tvFinger,
          tvLightNight, tvMistouch, tvThresholdValueSetting, tvTitle, tvTranslationSetting,
          viewBackground, viewThreshold, viewTranslation);
    }
    // Uses the id left by the failed lookup, so if for example cb_finger is absent, the exception
    // message names that resource rather than giving a generic failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
