/*
 * Inflates the floating_ai_chat_view layout and exposes nine of its child views as typed fields:
 * the chat message list, the attachment list and its button, the input box with its send button,
 * the phone-input button, the QR code image, a progress ring and the option bar. inflate() hands
 * the inflated root to bind(), which resolves every child by ID in a fixed order. bind() either
 * returns a binding with all fields filled or throws NullPointerException naming the first ID
 * absent from the layout. Fields are final and set once in the private constructor.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnetec.whiteboard.R;

public final class FloatingAiChatViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView attachmentBu;

  @NonNull
  public final RecyclerView attachmentList;

  @NonNull
  public final RecyclerView chatMsgList;

  @NonNull
  public final AppCompatImageView inputFromPhone;

  @NonNull
  public final ImageView ivEditFromPhoneQrCode;

  @NonNull
  public final ProgressBar progressRing;

  @NonNull
  public final AppCompatImageView send;

  @NonNull
  public final AppCompatEditText userInputBox;

  @NonNull
  public final LinearLayout userOptionBar;

  private FloatingAiChatViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView attachmentBu, @NonNull RecyclerView attachmentList,
      @NonNull RecyclerView chatMsgList, @NonNull AppCompatImageView inputFromPhone,
      @NonNull ImageView ivEditFromPhoneQrCode, @NonNull ProgressBar progressRing,
      @NonNull AppCompatImageView send, @NonNull AppCompatEditText userInputBox,
      @NonNull LinearLayout userOptionBar) {
    this.rootView = rootView;
    this.attachmentBu = attachmentBu;
    this.attachmentList = attachmentList;
    this.chatMsgList = chatMsgList;
    this.inputFromPhone = inputFromPhone;
    this.ivEditFromPhoneQrCode = ivEditFromPhoneQrCode;
    this.progressRing = progressRing;
    this.send = send;
    this.userInputBox = userInputBox;
    this.userOptionBar = userOptionBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingAiChatViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout parameters declared on the XML root are ignored and the returned view
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingAiChatViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true the view is added here instead,
    // which throws if parent is null.
    View root = inflater.inflate(R.layout.floating_ai_chat_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingAiChatViewBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path, with id still
    // holding the ID of the view just searched for, e.g. a missing send button leaves id equal to
    // R.id.send.
    missingId: {
      id = R.id.attachment_bu;
      AppCompatImageView attachmentBu = ViewBindings.findChildViewById(rootView, id);
      if (attachmentBu == null) {
        break missingId;
      }

      id = R.id.attachment_list;
      RecyclerView attachmentList = ViewBindings.findChildViewById(rootView, id);
      if (attachmentList == null) {
        break missingId;
      }

      id = R.id.chat_msg_list;
      RecyclerView chatMsgList = ViewBindings.findChildViewById(rootView, id);
      if (chatMsgList == null) {
        break missingId;
      }

      id = R.id.input_from_phone;
      AppCompatImageView inputFromPhone = ViewBindings.findChildViewById(rootView, id);
      if (inputFromPhone == null) {
        break missingId;
      }

      id = R.id.iv_edit_from_phone_qr_code;
      ImageView ivEditFromPhoneQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivEditFromPhoneQrCode == null) {
        break missingId;
      }

      id = R.id.progress_ring;
      ProgressBar progressRing = ViewBindings.findChildViewById(rootView, id);
      if (progressRing == null) {
        break missingId;
      }

      id = R.id.send;
      AppCompatImageView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.user_input_box;
      AppCompatEditText userInputBox = ViewBindings.findChildViewById(rootView, id);
      if (userInputBox == null) {
        break missingId;
      }

      id = R.id.user_option_bar;
      LinearLayout userOptionBar = ViewBindings.findChildViewById(rootView, id);
      if (userOptionBar == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root must itself be a ConstraintLayout or
      // the cast throws ClassCastException.
      return new FloatingAiChatViewBinding((ConstraintLayout) rootView, attachmentBu,
          attachmentList, chatMsgList, inputFromPhone, ivEditFromPhoneQrCode, progressRing, send,
          userInputBox, userOptionBar);
    }
    // The resource name makes the error message readable, giving the entry name such as
    // progress_ring instead of its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
