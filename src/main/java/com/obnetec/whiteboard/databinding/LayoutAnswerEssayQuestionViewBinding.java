/*
 * Binds the layout_answer_essay_question_view layout: a LinearLayout root holding two included
 * sections. A topic section is bound by AnswerTopicViewBinding, and a correct-answer section by
 * LayoutAiAnswerCorrectBinding. bind finds the root view of each include by its include ID and
 * delegates to that binding's own bind. The result is a binding whose fields are themselves
 * bindings, so callers reach the inner views through a chain such as
 * includeCorrectAnswer.tvAnalysis.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Typed references to the views of layout_answer_essay_question_view.
 */
public final class LayoutAnswerEssayQuestionViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field holds a nested binding rather than a view. Its views come from the included layout
   * whose root carries the include_correct_answer ID.
   */
  @NonNull
  public final LayoutAiAnswerCorrectBinding includeCorrectAnswer;

  @NonNull
  public final AnswerTopicViewBinding includeTopic;

  /**
   * Private, so only bind creates instances, after both nested bindings were built.
   */
  private LayoutAnswerEssayQuestionViewBinding(@NonNull LinearLayout rootView, @NonNull LayoutAiAnswerCorrectBinding includeCorrectAnswer, @NonNull AnswerTopicViewBinding includeTopic) {
    this.rootView = rootView;
    this.includeCorrectAnswer = includeCorrectAnswer;
    this.includeTopic = includeTopic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAnswerEssayQuestionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAnswerEssayQuestionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the LinearLayout root rather than the parent.
    View root = inflater.inflate(R.layout.layout_answer_essay_question_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAnswerEssayQuestionViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // An include's ID replaces the ID of the included layout's root, so this lookup returns that
      // root, which the nested bind expects.
      id = R.id.include_correct_answer;
      View includeCorrectAnswerView = ViewBindings.findChildViewById(rootView, id);
      if (includeCorrectAnswerView == null) {
        break missingId;
      }
      // If a view inside the included layout is missing, the nested bind throws its own
      // NullPointerException. That exception passes straight through and names the inner ID, not
      // include_correct_answer.
      LayoutAiAnswerCorrectBinding includeCorrectAnswer = LayoutAiAnswerCorrectBinding.bind(includeCorrectAnswerView);

      id = R.id.include_topic;
      View includeTopicView = ViewBindings.findChildViewById(rootView, id);
      if (includeTopicView == null) {
        break missingId;
      }
      // The topic section is resolved second. If both includes are missing, the error names
      // include_correct_answer.
      AnswerTopicViewBinding includeTopic = AnswerTopicViewBinding.bind(includeTopicView);

      // Throws ClassCastException when the root is not a LinearLayout.
      return new LayoutAnswerEssayQuestionViewBinding((LinearLayout) rootView, includeCorrectAnswer, includeTopic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
