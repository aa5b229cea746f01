/*
 * Gives typed access to the layout_base_action_menu_top_table layout: a ConstraintLayout root with
 * two AppCompatImageViews, form_add_column and form_less_column. It mirrors the left-table menu
 * binding with columns in place of rows; bind checks form_add_column and then form_less_column,
 * and throws naming the first one absent.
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
 * Binds the column menu above a table cell.
 */
public final class LayoutBaseActionMenuTopTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView formAddColumn;

  @NonNull
  public final AppCompatImageView formLessColumn;

  /**
   * Private; the two children reach it only after bind's null checks.
   */
  private LayoutBaseActionMenuTopTableBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView formAddColumn, @NonNull AppCompatImageView formLessColumn) {
    this.rootView = rootView;
    this.formAddColumn = formAddColumn;
    this.formLessColumn = formLessColumn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseActionMenuTopTableBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the result is a detached view tree the
    // caller must add to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseActionMenuTopTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_base_action_menu_top_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseActionMenuTopTableBinding bind(@NonNull View rootView) {
    // Declared before the labelled block so it survives a break and tells the error path which ID
    // failed.
    int id;
    missingId: {
      id = R.id.form_add_column;
      AppCompatImageView formAddColumn = ViewBindings.findChildViewById(rootView, id);
      if (formAddColumn == null) {
        break missingId;
      }

      id = R.id.form_less_column;
      AppCompatImageView formLessColumn = ViewBindings.findChildViewById(rootView, id);
      if (formLessColumn == null) {
        break missingId;
      }

      // The ConstraintLayout cast throws ClassCastException if bind was given a root of another
      // type.
      return new LayoutBaseActionMenuTopTableBinding((ConstraintLayout) rootView, formAddColumn, formLessColumn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
