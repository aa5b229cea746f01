/*
 * Holds the root ConstraintLayout and its two custom child views; inflate builds the tree and
 * passes it to bind, which looks each id up in order and either returns a new instance or throws
 * naming the first missing id.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.AnswerPreviewView;
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.GenerateQAView;

/**
 * Typed references to the views of activity_ai_test.
 */
public final class ActivityAiTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AnswerPreviewView answerPreview;

  @NonNull
  public final GenerateQAView generateQaView;

  private ActivityAiTestBinding(@NonNull ConstraintLayout rootView, @NonNull AnswerPreviewView answerPreview, @NonNull GenerateQAView generateQaView) {
    this.rootView = rootView;
    this.answerPreview = answerPreview;
    this.generateQaView = generateQaView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Giving parent while not attaching lets the inflater set root's layout params from parent;
    // attaching happens only afterwards, when asked.
    View root = inflater.inflate(R.layout.activity_ai_test, parent, false);
    // attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiTestBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break out of this labelled block it still holds the
    // missing view's id.
    missingId: {
      id = R.id.answer_preview;
      View answerPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (answerPreviewView == null) {
        break missingId;
      }
      // An id found on a view of another class makes this cast throw ClassCastException rather
      // than the NullPointerException below.
      AnswerPreviewView answerPreview = (AnswerPreviewView) answerPreviewView;

      id = R.id.generate_qa_view;
      View generateQaViewView = ViewBindings.findChildViewById(rootView, id);
      if (generateQaViewView == null) {
        break missingId;
      }
      GenerateQAView generateQaView = (GenerateQAView) generateQaViewView;

      return new ActivityAiTestBinding((ConstraintLayout) rootView, answerPreview, generateQaView);
    }
    // getResourceName turns the int id back into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
