/*
 * Gives typed access to the dialog_shape_action_translation_choose_lang layout: a LinearLayout
 * root and the RecyclerView with ID list_view. Use inflate to build the views or bind to wrap
 * views already inflated; both paths check the list once and then hold it in a final field.
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.umind.R;

/**
 * Binds the language list popup.
 */
public final class DialogShapeActionTranslationChooseLangBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null after construction, since bind throws rather than build a binding without it.
   */
  @NonNull
  public final RecyclerView listView;

  private DialogShapeActionTranslationChooseLangBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShapeActionTranslationChooseLangBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShapeActionTranslationChooseLangBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_shape_action_translation_choose_lang, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShapeActionTranslationChooseLangBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list_view;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      return new DialogShapeActionTranslationChooseLangBinding((LinearLayout) rootView, listView);
    }
    // Reached only through a break; id holds the ID whose lookup failed, giving a message ending
    // in com.obnetec.umind:id/list_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
