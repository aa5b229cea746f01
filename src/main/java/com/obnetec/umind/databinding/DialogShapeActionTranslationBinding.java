/*
 * Gives typed access to the dialog_shape_action_translation layout: a LinearLayout holding two
 * TextViews, from_lang and to_lang, and two ImageViews, iv_back and iv_switch. bind looks these up
 * in the order from_lang, iv_back, iv_switch, to_lang and stops at the first that is absent, so an
 * instance exists only when all four are present.
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.umind.R;

/**
 * Binds the translation bar: back, source language, swap, target language.
 */
public final class DialogShapeActionTranslationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fromLang;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSwitch;

  @NonNull
  public final TextView toLang;

  /**
   * Private so instances come only from bind, which passes each child after its null check.
   */
  private DialogShapeActionTranslationBinding(@NonNull LinearLayout rootView, @NonNull TextView fromLang, @NonNull ImageView ivBack, @NonNull ImageView ivSwitch, @NonNull TextView toLang) {
    this.rootView = rootView;
    this.fromLang = fromLang;
    this.ivBack = ivBack;
    this.ivSwitch = ivSwitch;
    this.toLang = toLang;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShapeActionTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShapeActionTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that root is the layout's own LinearLayout; a true flag
    // would make LayoutInflater return parent, and the cast in bind would see the wrong view.
    View root = inflater.inflate(R.layout.dialog_shape_action_translation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShapeActionTranslationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.from_lang;
      TextView fromLang = ViewBindings.findChildViewById(rootView, id);
      if (fromLang == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_switch;
      ImageView ivSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitch == null) {
        break missingId;
      }

      id = R.id.to_lang;
      TextView toLang = ViewBindings.findChildViewById(rootView, id);
      if (toLang == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a view of any other type passed to bind throws
      // ClassCastException here, after all four lookups succeed.
      return new DialogShapeActionTranslationBinding((LinearLayout) rootView, fromLang, ivBack, ivSwitch, toLang);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
