/*
 * Binds the floating_player_view layout, a FrameLayout root wrapping one VideoView. inflate builds
 * the tree and passes its root to bind. bind resolves that single child and builds the binding, or
 * throws NullPointerException naming action_video when it is absent.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for floating_player_view.
 */
public final class FloatingPlayerViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VideoView actionVideo;

  /**
   * Private, so bind is the only way in, and actionVideo is non-null by then.
   */
  private FloatingPlayerViewBinding(@NonNull FrameLayout rootView, @NonNull VideoView actionVideo) {
    this.rootView = rootView;
    this.actionVideo = actionVideo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the FrameLayout root. Attaching, when asked,
    // follows on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.floating_player_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingPlayerViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Since this is the only lookup, the exception message can only ever name action_video.
      id = R.id.action_video;
      VideoView actionVideo = ViewBindings.findChildViewById(rootView, id);
      if (actionVideo == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a FrameLayout.
      return new FloatingPlayerViewBinding((FrameLayout) rootView, actionVideo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
