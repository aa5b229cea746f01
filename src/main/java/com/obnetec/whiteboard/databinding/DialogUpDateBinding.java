/*
 * Collects the seven views of the dialog_up_date layout under a LinearLayout root. They are a
 * ProgressBar, a ScrollView and five TextViews, including tv_cancel, tv_ok and update_description.
 * inflate builds the view tree from the layout resource and calls bind. bind resolves each id in
 * alphabetical order of the id names and either returns the binding or throws for the first id it
 * cannot find.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

public final class DialogUpDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView historicalName;

  @NonNull
  public final TextView name;

  /**
   * Bound from R.id.progressBar, an id written in camel case unlike the snake_case ids beside it.
   * The field and the id have to be renamed together.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Bound as a ScrollView, so the view with id scroll_view in the layout must be that class or a
   * subclass.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView updateDescription;

  private DialogUpDateBinding(@NonNull LinearLayout rootView, @NonNull TextView historicalName, @NonNull TextView name, @NonNull ProgressBar progressBar, @NonNull ScrollView scrollView, @NonNull TextView tvCancel, @NonNull TextView tvOk, @NonNull TextView updateDescription) {
    this.rootView = rootView;
    this.historicalName = historicalName;
    this.name = name;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.tvCancel = tvCancel;
    this.tvOk = tvOk;
    this.updateDescription = updateDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is created detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, and attaching happens through addView below when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_up_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpDateBinding bind(@NonNull View rootView) {
    int id;
    // Each of the seven lookups assigns id before searching and breaks out on null, leaving id at
    // the first missing view.
    missingId: {
      id = R.id.historical_name;
      TextView historicalName = ViewBindings.findChildViewById(rootView, id);
      if (historicalName == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // findChildViewById infers ProgressBar here. A view of the wrong class under this id throws
      // a ClassCastException rather than the missing-view exception.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.update_description;
      TextView updateDescription = ViewBindings.findChildViewById(rootView, id);
      if (updateDescription == null) {
        break missingId;
      }

      // Only reached once all seven lookups return non-null views. The root must be a LinearLayout
      // or the cast throws.
      return new DialogUpDateBinding((LinearLayout) rootView, historicalName, name, progressBar, scrollView, tvCancel, tvOk, updateDescription);
    }
    // Example: if scroll_view is missing, the three earlier lookups succeed, id is
    // R.id.scroll_view, and the message ends with package:id/scroll_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
