/*
 * Binds the floating_pdf layout: a FrameLayout root holding a page_index text view and a
 * RecyclerView under the ID pdfView. inflate builds the tree and hands the root to bind. bind
 * resolves page_index first and pdfView second, then builds the binding through the private
 * constructor.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for floating_pdf.
 */
public final class FloatingPdfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView pageIndex;

  @NonNull
  public final RecyclerView pdfView;

  /**
   * Only bind calls this, after both views were found, so both fields are non-null.
   */
  private FloatingPdfBinding(@NonNull FrameLayout rootView, @NonNull TextView pageIndex, @NonNull RecyclerView pdfView) {
    this.rootView = rootView;
    this.pageIndex = pageIndex;
    this.pdfView = pdfView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the FrameLayout root, while the parent still supplies
    // LayoutParams of its own type.
    View root = inflater.inflate(R.layout.floating_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingPdfBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID is recorded before the lookup, so a missing page_index is what the exception names.
      id = R.id.page_index;
      TextView pageIndex = ViewBindings.findChildViewById(rootView, id);
      if (pageIndex == null) {
        break missingId;
      }

      // pdfView is inferred as RecyclerView. A view of another class under this ID throws
      // ClassCastException instead of the missing-ID error.
      id = R.id.pdfView;
      RecyclerView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws.
      return new FloatingPdfBinding((FrameLayout) rootView, pageIndex, pdfView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
