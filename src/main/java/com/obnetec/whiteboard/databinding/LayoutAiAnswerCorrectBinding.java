/*
 * Binds the layout_ai_answer_correct layout: a LinearLayout root with an analysis text view and a
 * correct-answer text view. inflate builds the tree and hands the root to bind. bind resolves the
 * two views in turn, casting each to TextView, and then builds the binding. The two
 * answer-question bindings reuse this class for their included include_correct_answer section.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Typed references to the views of layout_ai_answer_correct.
 */
public final class LayoutAiAnswerCorrectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAnalysis;

  @NonNull
  public final TextView tvCorrectAnswer;

  /**
   * Private, so bind is the only entry point, and both text views are non-null by the time it is
   * called.
   */
  private LayoutAiAnswerCorrectBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAnalysis, @NonNull TextView tvCorrectAnswer) {
    this.rootView = rootView;
    this.tvAnalysis = tvAnalysis;
    this.tvCorrectAnswer = tvCorrectAnswer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAiAnswerCorrectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAiAnswerCorrectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false returns the LinearLayout root itself, which bind needs. A true
    // attachToParent then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_ai_answer_correct, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAiAnswerCorrectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_analysis;
      // The lookup is first stored as a plain View so the null check happens before any cast.
      View tvAnalysisView = ViewBindings.findChildViewById(rootView, id);
      if (tvAnalysisView == null) {
        break missingId;
      }
      // A view of another class under tv_analysis throws ClassCastException here, not the
      // missing-ID exception.
      TextView tvAnalysis = (TextView) tvAnalysisView;

      id = R.id.tv_correct_answer;
      View tvCorrectAnswerView = ViewBindings.findChildViewById(rootView, id);
      if (tvCorrectAnswerView == null) {
        break missingId;
      }
      TextView tvCorrectAnswer = (TextView) tvCorrectAnswerView;

      // Throws ClassCastException when the root is not a LinearLayout. This also applies when the
      // root comes from an include in another layout.
      return new LayoutAiAnswerCorrectBinding((LinearLayout) rootView, tvAnalysis, tvCorrectAnswer);
    }
    // id still holds whichever of the two lookups failed, and getResourceName turns it into the
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
