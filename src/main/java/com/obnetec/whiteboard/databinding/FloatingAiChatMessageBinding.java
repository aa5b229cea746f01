/*
 * Inflates the floating_ai_chat_message layout and holds typed references to nine of its child
 * views: middleTime and, for each of the AI and user sides, a message container, a text view, a
 * Markdown view and a debug-info label. Both inflate() overloads end in bind(), which looks each
 * view up by ID. It builds the binding only when all nine are found; otherwise it throws, naming
 * the first ID it could not find.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.tiagohm.markdownview.MarkdownView;

import com.obnetec.whiteboard.R;

public final class FloatingAiChatMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aiDebugInfo;

  @NonNull
  public final MarkdownView aiMdView;

  @NonNull
  public final LinearLayout aiMsg;

  @NonNull
  public final TextView aiText;

  @NonNull
  public final TextView middleTime;

  @NonNull
  public final TextView userDebugInfo;

  @NonNull
  public final MarkdownView userMdView;

  @NonNull
  public final LinearLayout userMsg;

  @NonNull
  public final TextView userText;

  private FloatingAiChatMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView aiDebugInfo, @NonNull MarkdownView aiMdView, @NonNull LinearLayout aiMsg,
      @NonNull TextView aiText, @NonNull TextView middleTime, @NonNull TextView userDebugInfo,
      @NonNull MarkdownView userMdView, @NonNull LinearLayout userMsg, @NonNull TextView userText) {
    this.rootView = rootView;
    this.aiDebugInfo = aiDebugInfo;
    this.aiMdView = aiMdView;
    this.aiMsg = aiMsg;
    this.aiText = aiText;
    this.middleTime = middleTime;
    this.userDebugInfo = userDebugInfo;
    this.userMdView = userMdView;
    this.userMsg = userMsg;
    this.userText = userText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingAiChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout parameters from the XML are not applied and the view
    // is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingAiChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and adds the view itself, so parent only supplies layout
    // parameters; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.floating_ai_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingAiChatMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so after a break id names the view that was
    // not found; checks run in a fixed order and only the first missing view is reported.
    missingId: {
      id = R.id.ai_debug_info;
      TextView aiDebugInfo = ViewBindings.findChildViewById(rootView, id);
      if (aiDebugInfo == null) {
        break missingId;
      }

      id = R.id.ai_md_view;
      MarkdownView aiMdView = ViewBindings.findChildViewById(rootView, id);
      if (aiMdView == null) {
        break missingId;
      }

      id = R.id.ai_msg;
      LinearLayout aiMsg = ViewBindings.findChildViewById(rootView, id);
      if (aiMsg == null) {
        break missingId;
      }

      id = R.id.ai_text;
      TextView aiText = ViewBindings.findChildViewById(rootView, id);
      if (aiText == null) {
        break missingId;
      }

      id = R.id.middle_time;
      TextView middleTime = ViewBindings.findChildViewById(rootView, id);
      if (middleTime == null) {
        break missingId;
      }

      id = R.id.user_debug_info;
      TextView userDebugInfo = ViewBindings.findChildViewById(rootView, id);
      if (userDebugInfo == null) {
        break missingId;
      }

      id = R.id.user_md_view;
      MarkdownView userMdView = ViewBindings.findChildViewById(rootView, id);
      if (userMdView == null) {
        break missingId;
      }

      id = R.id.user_msg;
      LinearLayout userMsg = ViewBindings.findChildViewById(rootView, id);
      if (userMsg == null) {
        break missingId;
      }

      id = R.id.user_text;
      TextView userText = ViewBindings.findChildViewById(rootView, id);
      if (userText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of any other type throws
      // ClassCastException even when all nine children are present.
      return new FloatingAiChatMessageBinding((ConstraintLayout) rootView, aiDebugInfo, aiMdView,
          aiMsg, aiText, middleTime, userDebugInfo, userMdView, userMsg, userText);
    }
    // Turns the numeric ID into its full resource name, so a missing ai_text view is reported by
    // the name ai_text rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
