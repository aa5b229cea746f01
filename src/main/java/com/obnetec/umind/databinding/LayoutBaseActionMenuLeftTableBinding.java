/*
 * Gives typed access to the layout_base_action_menu_left_table layout: a ConstraintLayout root
 * with two AppCompatImageViews, form_add_row and form_less_row. bind finds form_add_row first and
 * then form_less_row, throwing on the first missing one, so a binding always carries both.
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.umind.R;

/**
 * Binds the row menu left of a table cell.
 */
public final class LayoutBaseActionMenuLeftTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView formAddRow;

  @NonNull
  public final AppCompatImageView formLessRow;

  /**
   * Private, so every instance comes from bind with both children already checked.
   */
  private LayoutBaseActionMenuLeftTableBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView formAddRow, @NonNull AppCompatImageView formLessRow) {
    this.rootView = rootView;
    this.formAddRow = formAddRow;
    this.formLessRow = formLessRow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseActionMenuLeftTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseActionMenuLeftTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns this layout's own root; with a non-null parent,
    // the root still gets layout params made for that parent.
    View root = inflater.inflate(R.layout.layout_base_action_menu_left_table, parent, false);
    if (attachToParent) {
      // Only when attachToParent is true; that path needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseActionMenuLeftTableBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.form_add_row;
      AppCompatImageView formAddRow = ViewBindings.findChildViewById(rootView, id);
      if (formAddRow == null) {
        break missingId;
      }

      id = R.id.form_less_row;
      AppCompatImageView formLessRow = ViewBindings.findChildViewById(rootView, id);
      if (formLessRow == null) {
        break missingId;
      }

      return new LayoutBaseActionMenuLeftTableBinding((ConstraintLayout) rootView, formAddRow, formLessRow);
    }
    // A missing form_less_row gives a message ending in com.obnetec.umind:id/form_less_row.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
