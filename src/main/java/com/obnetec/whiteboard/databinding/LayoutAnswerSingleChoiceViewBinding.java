/*
 * Gives typed access to the single-choice answer layout: its LinearLayout root, an included
 * correct-answer block and an included topic block, each bound through its own binding class, and
 * the options RecyclerView. Callers get an instance only through inflate or bind. inflate creates
 * the view tree, and bind resolves each required child, throwing if one is absent, so every public
 * field is non-null once constructed.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Typed references to the views of layout_answer_single_choice_view.
 */
public final class LayoutAnswerSingleChoiceViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutAiAnswerCorrectBinding includeCorrectAnswer;

  @NonNull
  public final AnswerTopicViewBinding includeTopic;

  @NonNull
  public final RecyclerView optionsContainer;

  private LayoutAnswerSingleChoiceViewBinding(@NonNull LinearLayout rootView, @NonNull LayoutAiAnswerCorrectBinding includeCorrectAnswer, @NonNull AnswerTopicViewBinding includeTopic, @NonNull RecyclerView optionsContainer) {
    this.rootView = rootView;
    this.includeCorrectAnswer = includeCorrectAnswer;
    this.includeTopic = includeTopic;
    this.optionsContainer = optionsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAnswerSingleChoiceViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's own layout attributes produce no LayoutParams until a
    // container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAnswerSingleChoiceViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_answer_single_choice_view, parent, false);
    if (attachToParent) {
      // The root is added here, after inflating with attachToParent false, so that the method
      // returns the root itself rather than the parent that inflate returns when attaching.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAnswerSingleChoiceViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_correct_answer;
      View includeCorrectAnswerView = ViewBindings.findChildViewById(rootView, id);
      if (includeCorrectAnswerView == null) {
        break missingId;
      }
      LayoutAiAnswerCorrectBinding includeCorrectAnswer = LayoutAiAnswerCorrectBinding.bind(includeCorrectAnswerView);

      id = R.id.include_topic;
      View includeTopicView = ViewBindings.findChildViewById(rootView, id);
      if (includeTopicView == null) {
        break missingId;
      }
      // include_topic is bound only after include_correct_answer was found. If the correct-answer
      // view is absent, the topic view is never looked up.
      AnswerTopicViewBinding includeTopic = AnswerTopicViewBinding.bind(includeTopicView);

      id = R.id.options_container;
      View optionsContainerView = ViewBindings.findChildViewById(rootView, id);
      if (optionsContainerView == null) {
        break missingId;
      }
      RecyclerView optionsContainer = (RecyclerView) optionsContainerView;

      return new LayoutAnswerSingleChoiceViewBinding((LinearLayout) rootView, includeCorrectAnswer, includeTopic, optionsContainer);
    }
    // This line is reached only by a break, with id holding the last ID assigned, which is the
    // lookup that came back null. getResourceName turns it into a readable package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
