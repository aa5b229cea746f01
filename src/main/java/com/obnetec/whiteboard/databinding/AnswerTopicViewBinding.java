/*
 * Wraps the LinearLayout root of answer_topic_view and its one TextView; inflate creates the tree
 * and calls bind, which returns an instance only when tv_topic is found and otherwise throws a
 * NullPointerException naming that id.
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
 * Typed references to the views of answer_topic_view.
 */
public final class AnswerTopicViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTopic;

  private AnswerTopicViewBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTopic) {
    this.rootView = rootView;
    this.tvTopic = tvTopic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnswerTopicViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout params from one and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnswerTopicViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.answer_topic_view, parent, false);
    // Attaching needs a non-null parent; inflation itself never attaches.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnswerTopicViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_topic;
      View tvTopicView = ViewBindings.findChildViewById(rootView, id);
      if (tvTopicView == null) {
        break missingId;
      }
      // A view with this id that is not a TextView (or subclass) makes this cast throw
      // ClassCastException.
      TextView tvTopic = (TextView) tvTopicView;

      // The root of the layout must be a LinearLayout for this cast to pass.
      return new AnswerTopicViewBinding((LinearLayout) rootView, tvTopic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
