/*
 * Binds the fifteen children of floating_ai_qa_generate_view to typed, final fields, and exposes
 * the layout's ConstraintLayout root through getRoot. Both inflate methods inflate the layout and
 * end in bind; bind can also be called on a root inflated elsewhere. bind resolves each required
 * id in a fixed order, casts it, and builds the binding only when every lookup succeeded. The
 * first missing id is turned into its resource name and thrown as a NullPointerException.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.view.ProgressButton;

/**
 * Typed references to the views of floating_ai_qa_generate_view.
 */
public final class FloatingAiQaGenerateViewBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot. bind casts the supplied root to ConstraintLayout after all
   * children are found, so a root of another type fails at that cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressButton btnGenerate;

  @NonNull
  public final ScrollView containerList;

  /**
   * Declared as plain View, so the view at intercept_click_view may be of any type.
   */
  @NonNull
  public final View interceptClickView;

  @NonNull
  public final AppCompatSpinner spinnerGrade;

  @NonNull
  public final AppCompatSpinner spinnerLanguage;

  @NonNull
  public final AppCompatSpinner spinnerLevel;

  @NonNull
  public final AppCompatSpinner spinnerQuantity;

  @NonNull
  public final AppCompatSpinner spinnerQuestionType;

  @NonNull
  public final AppCompatSpinner spinnerSubject;

  @NonNull
  public final TextView tvGrade;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvLevel;

  @NonNull
  public final TextView tvQuantity;

  @NonNull
  public final TextView tvQuestionType;

  @NonNull
  public final TextView tvSubject;

  /**
   * Private, so instances come only from bind, which has already resolved and type-checked every
   * argument. The constructor itself only assigns fields.
   */
  private FloatingAiQaGenerateViewBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressButton btnGenerate, @NonNull ScrollView containerList, @NonNull View interceptClickView, @NonNull AppCompatSpinner spinnerGrade, @NonNull AppCompatSpinner spinnerLanguage, @NonNull AppCompatSpinner spinnerLevel, @NonNull AppCompatSpinner spinnerQuantity, @NonNull AppCompatSpinner spinnerQuestionType, @NonNull AppCompatSpinner spinnerSubject, @NonNull TextView tvGrade, @NonNull TextView tvLanguage, @NonNull TextView tvLevel, @NonNull TextView tvQuantity, @NonNull TextView tvQuestionType, @NonNull TextView tvSubject) {
    this.rootView = rootView;
    this.btnGenerate = btnGenerate;
    this.containerList = containerList;
    this.interceptClickView = interceptClickView;
    this.spinnerGrade = spinnerGrade;
    this.spinnerLanguage = spinnerLanguage;
    this.spinnerLevel = spinnerLevel;
    this.spinnerQuantity = spinnerQuantity;
    this.spinnerQuestionType = spinnerQuestionType;
    this.spinnerSubject = spinnerSubject;
    this.tvGrade = tvGrade;
    this.tvLanguage = tvLanguage;
    this.tvLevel = tvLevel;
    this.tvQuantity = tvQuantity;
    this.tvQuestionType = tvQuestionType;
    this.tvSubject = tvSubject;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and without attaching, so the caller must add getRoot() to a
   * container itself.
   */
  @NonNull
  public static FloatingAiQaGenerateViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because the method calls parent.addView
   * on it.
   */
  @NonNull
  public static FloatingAiQaGenerateViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false but with the real parent lets the inflater create layout
    // params for that parent. The add is done explicitly below, so the view handed to bind is
    // always the inflated root.
    View root = inflater.inflate(R.layout.floating_ai_qa_generate_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required child under rootView and returns the binding, or throws for the first
   * missing id.
   */
  @NonNull
  public static FloatingAiQaGenerateViewBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up; after a break it identifies the missing view for the error
    // message.
    int id;
    // Any failed lookup breaks out of this block to the throw after it. The return inside runs
    // only when all fifteen lookups succeeded.
    missingId: {
      id = R.id.btn_generate;
      View btnGenerateView = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateView == null) {
        break missingId;
      }
      // A view that exists under btn_generate but is not a ProgressButton makes this cast throw
      // ClassCastException.
      ProgressButton btnGenerate = (ProgressButton) btnGenerateView;

      id = R.id.container_list;
      View containerListView = ViewBindings.findChildViewById(rootView, id);
      if (containerListView == null) {
        break missingId;
      }
      ScrollView containerList = (ScrollView) containerListView;

      id = R.id.intercept_click_view;
      View interceptClickViewView = ViewBindings.findChildViewById(rootView, id);
      if (interceptClickViewView == null) {
        break missingId;
      }
      // The cast to View accepts whatever view sits at intercept_click_view; only its absence is
      // checked.
      View interceptClickView = (View) interceptClickViewView;

      // The lookup order matches the constructor parameters, which decides which id is reported
      // when several are missing.
      id = R.id.spinner_grade;
      View spinnerGradeView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerGradeView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerGrade = (AppCompatSpinner) spinnerGradeView;

      id = R.id.spinner_language;
      View spinnerLanguageView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLanguageView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerLanguage = (AppCompatSpinner) spinnerLanguageView;

      id = R.id.spinner_level;
      View spinnerLevelView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLevelView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerLevel = (AppCompatSpinner) spinnerLevelView;

      id = R.id.spinner_quantity;
      View spinnerQuantityView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerQuantityView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerQuantity = (AppCompatSpinner) spinnerQuantityView;

      id = R.id.spinner_question_type;
      View spinnerQuestionTypeView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerQuestionTypeView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerQuestionType = (AppCompatSpinner) spinnerQuestionTypeView;

      id = R.id.spinner_subject;
      View spinnerSubjectView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSubjectView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerSubject = (AppCompatSpinner) spinnerSubjectView;

      id = R.id.tv_grade;
      View tvGradeView = ViewBindings.findChildViewById(rootView, id);
      if (tvGradeView == null) {
        break missingId;
      }
      TextView tvGrade = (TextView) tvGradeView;

      id = R.id.tv_language;
      View tvLanguageView = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageView == null) {
        break missingId;
      }
      TextView tvLanguage = (TextView) tvLanguageView;

      id = R.id.tv_level;
      View tvLevelView = ViewBindings.findChildViewById(rootView, id);
      if (tvLevelView == null) {
        break missingId;
      }
      TextView tvLevel = (TextView) tvLevelView;

      id = R.id.tv_quantity;
      View tvQuantityView = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantityView == null) {
        break missingId;
      }
      TextView tvQuantity = (TextView) tvQuantityView;

      id = R.id.tv_question_type;
      View tvQuestionTypeView = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestionTypeView == null) {
        break missingId;
      }
      TextView tvQuestionType = (TextView) tvQuestionTypeView;

      id = R.id.tv_subject;
      View tvSubjectView = ViewBindings.findChildViewById(rootView, id);
      if (tvSubjectView == null) {
        break missingId;
      }
      TextView tvSubject = (TextView) tvSubjectView;

      // The root cast to ConstraintLayout happens last, after every child was resolved.
      return new FloatingAiQaGenerateViewBinding((ConstraintLayout) rootView, btnGenerate, containerList, interceptClickView, spinnerGrade, spinnerLanguage, spinnerLevel, spinnerQuantity, spinnerQuestionType, spinnerSubject, tvGrade, tvLanguage, tvLevel, tvQuantity, tvQuestionType, tvSubject);
    }
    // getResourceName yields the package:type/entry form, so a missing spinner_level produces a
    // message ending in ":id/spinner_level".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
