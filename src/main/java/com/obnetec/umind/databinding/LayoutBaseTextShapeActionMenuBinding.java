/*
 * View binding for the text-shape action menu layout, built the same way as the formula menu
 * binding but with a different set of buttons. inflate() creates the layout detached, optionally
 * adds it to a parent, and passes the root to bind(). bind() resolves every required child by id
 * in a fixed order. It then either returns a fully populated binding or throws for the first
 * absent view.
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
 * Holds direct references to the menu's eleven buttons and its Flow helper, all resolved once at
 * bind time.
 */
public final class LayoutBaseTextShapeActionMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnAi;

  @NonNull
  public final AppCompatImageView btnAudio;

  @NonNull
  public final AppCompatImageView btnColor;

  @NonNull
  public final AppCompatImageView btnCopy;

  @NonNull
  public final AppCompatImageView btnDel;

  @NonNull
  public final AppCompatImageView btnFontSize;

  @NonNull
  public final AppCompatImageView btnSearch;

  @NonNull
  public final AppCompatImageView btnSpeech;

  @NonNull
  public final AppCompatImageView btnTextTransform;

  @NonNull
  public final AppCompatImageView btnTop;

  @NonNull
  public final AppCompatImageView btnTranslate;

  @NonNull
  public final Flow flowMenu;

  /**
   * Reached only from bind(), after every lookup has returned non-null, so no field is null.
   */
  private LayoutBaseTextShapeActionMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnAi, @NonNull AppCompatImageView btnAudio,
      @NonNull AppCompatImageView btnColor, @NonNull AppCompatImageView btnCopy,
      @NonNull AppCompatImageView btnDel, @NonNull AppCompatImageView btnFontSize,
      @NonNull AppCompatImageView btnSearch, @NonNull AppCompatImageView btnSpeech,
      @NonNull AppCompatImageView btnTextTransform, @NonNull AppCompatImageView btnTop,
      @NonNull AppCompatImageView btnTranslate, @NonNull Flow flowMenu) {
    this.rootView = rootView;
    this.btnAi = btnAi;
    this.btnAudio = btnAudio;
    this.btnColor = btnColor;
    this.btnCopy = btnCopy;
    this.btnDel = btnDel;
    this.btnFontSize = btnFontSize;
    this.btnSearch = btnSearch;
    this.btnSpeech = btnSpeech;
    this.btnTextTransform = btnTextTransform;
    this.btnTop = btnTop;
    this.btnTranslate = btnTranslate;
    this.flowMenu = flowMenu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseTextShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the caller must add getRoot()
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseTextShapeActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached with addView rather than by the inflater, so the view returned is
    // always the menu root. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.layout_base_text_shape_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseTextShapeActionMenuBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the error message reports the id that actually failed.
    int id;
    // The first null result breaks out of this block; later lookups are skipped and the exception
    // below runs.
    missingId: {
      id = R.id.btn_ai;
      AppCompatImageView btnAi = ViewBindings.findChildViewById(rootView, id);
      if (btnAi == null) {
        break missingId;
      }

      id = R.id.btn_audio;
      AppCompatImageView btnAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAudio == null) {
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

      id = R.id.btn_font_size;
      AppCompatImageView btnFontSize = ViewBindings.findChildViewById(rootView, id);
      if (btnFontSize == null) {
        break missingId;
      }

      id = R.id.btn_search;
      AppCompatImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_speech;
      AppCompatImageView btnSpeech = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeech == null) {
        break missingId;
      }

      id = R.id.btn_text_transform;
      AppCompatImageView btnTextTransform = ViewBindings.findChildViewById(rootView, id);
      if (btnTextTransform == null) {
        break missingId;
      }

      id = R.id.btn_top;
      AppCompatImageView btnTop = ViewBindings.findChildViewById(rootView, id);
      if (btnTop == null) {
        break missingId;
      }

      id = R.id.btn_translate;
      AppCompatImageView btnTranslate = ViewBindings.findChildViewById(rootView, id);
      if (btnTranslate == null) {
        break missingId;
      }

      id = R.id.flow_menu;
      Flow flowMenu = ViewBindings.findChildViewById(rootView, id);
      if (flowMenu == null) {
        break missingId;
      }

      // Casting rootView to ConstraintLayout means the layout root must be that type, otherwise a
      // ClassCastException is thrown.
      return new LayoutBaseTextShapeActionMenuBinding((ConstraintLayout) rootView, btnAi, btnAudio,
          btnColor, btnCopy, btnDel, btnFontSize, btnSearch, btnSpeech, btnTextTransform, btnTop,
          btnTranslate, flowMenu);
    }
    // Converts the numeric id to its full resource name so the exception shows which view is
    // missing, not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
