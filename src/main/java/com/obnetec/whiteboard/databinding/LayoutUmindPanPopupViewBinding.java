/*
 * Wraps the pen popup layout, a LinearLayout holding a RecyclerView, two FrameLayouts, two
 * SeekBars, a PenPreviewView, plain Views, and ImageViews and TextViews. inflate builds the view
 * tree and passes its root to bind, and bind also accepts a root inflated elsewhere. bind looks up
 * each id in a fixed order, assigning the id before each lookup, and constructs the binding only
 * when every view is present. The binding only holds references: it sets no listeners, values or
 * ranges, so seekbar ranges and click handling come from the layout or from the caller.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.windows.pen.PenPreviewView;

/**
 * Binding for layout_umind_pan_popup_view.
 */
public final class LayoutUmindPanPopupViewBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot as a LinearLayout because bind casts to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView colorList;

  /**
   * Typed as FrameLayout, as is penCenter; bind throws ClassCastException if either id resolves to
   * a different view class.
   */
  @NonNull
  public final FrameLayout colorPalette;

  @NonNull
  public final ImageView ivAutoDraw;

  @NonNull
  public final ImageView ivColorPalette;

  /**
   * ivFineSelect and ivThickSelect are plain Views, unlike the ImageViews viewFine and viewThick,
   * so only View methods apply to them without a cast.
   */
  @NonNull
  public final View ivFineSelect;

  @NonNull
  public final ImageView ivHighlighter;

  @NonNull
  public final ImageView ivPressure;

  @NonNull
  public final ImageView ivShape;

  @NonNull
  public final ImageView ivSmear;

  @NonNull
  public final View ivThickSelect;

  @NonNull
  public final FrameLayout penCenter;

  /**
   * Bound from pop_pen_alpha_seekbar, while popPenSeekbar comes from pop_pen_seekbar; the two
   * lookups are independent, and each must find a SeekBar.
   */
  @NonNull
  public final SeekBar popPenAlphaSeekbar;

  @NonNull
  public final SeekBar popPenSeekbar;

  /**
   * Typed as the app's own PenPreviewView class; bind's assignment checks that type, so the view
   * with id shape_preview must be a PenPreviewView or a subclass.
   */
  @NonNull
  public final PenPreviewView shapePreview;

  /**
   * Bound from id touch_value as a TextView.
   */
  @NonNull
  public final TextView touchValue;

  @NonNull
  public final TextView tvAutoDraw;

  @NonNull
  public final TextView tvHighlighter;

  @NonNull
  public final TextView tvMarkerPan;

  @NonNull
  public final TextView tvMaskPan;

  @NonNull
  public final TextView tvPanAlpha;

  @NonNull
  public final TextView tvPanSize;

  @NonNull
  public final TextView tvPressure;

  @NonNull
  public final TextView tvPreview;

  @NonNull
  public final TextView tvShape;

  @NonNull
  public final TextView tvSmear;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final ImageView viewFine;

  @NonNull
  public final ImageView viewMarkerPan;

  @NonNull
  public final ImageView viewMaskPan;

  @NonNull
  public final ImageView viewMoreAiTextPan;

  @NonNull
  public final ImageView viewThick;

  /**
   * Private, so only bind creates instances; the parameters follow the lookup order in bind, and
   * the constructor only stores references.
   */
  private LayoutUmindPanPopupViewBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView colorList, @NonNull FrameLayout colorPalette, @NonNull ImageView ivAutoDraw, @NonNull ImageView ivColorPalette, @NonNull View ivFineSelect, @NonNull ImageView ivHighlighter, @NonNull ImageView ivPressure, @NonNull ImageView ivShape, @NonNull ImageView ivSmear, @NonNull View ivThickSelect, @NonNull FrameLayout penCenter, @NonNull SeekBar popPenAlphaSeekbar, @NonNull SeekBar popPenSeekbar, @NonNull PenPreviewView shapePreview, @NonNull TextView touchValue, @NonNull TextView tvAutoDraw, @NonNull TextView tvHighlighter, @NonNull TextView tvMarkerPan, @NonNull TextView tvMaskPan, @NonNull TextView tvPanAlpha, @NonNull TextView tvPanSize, @NonNull TextView tvPressure, @NonNull TextView tvPreview, @NonNull TextView tvShape, @NonNull TextView tvSmear, @NonNull TextView tvText, @NonNull ImageView viewFine, @NonNull ImageView viewMarkerPan, @NonNull ImageView viewMaskPan, @NonNull ImageView viewMoreAiTextPan, @NonNull ImageView viewThick) {
    this.rootView = rootView;
    this.colorList = colorList;
    this.colorPalette = colorPalette;
    this.ivAutoDraw = ivAutoDraw;
    this.ivColorPalette = ivColorPalette;
    this.ivFineSelect = ivFineSelect;
    this.ivHighlighter = ivHighlighter;
    this.ivPressure = ivPressure;
    this.ivShape = ivShape;
    this.ivSmear = ivSmear;
    this.ivThickSelect = ivThickSelect;
    this.penCenter = penCenter;
    this.popPenAlphaSeekbar = popPenAlphaSeekbar;
    this.popPenSeekbar = popPenSeekbar;
    this.shapePreview = shapePreview;
    this.touchValue = touchValue;
    this.tvAutoDraw = tvAutoDraw;
    this.tvHighlighter = tvHighlighter;
    this.tvMarkerPan = tvMarkerPan;
    this.tvMaskPan = tvMaskPan;
    this.tvPanAlpha = tvPanAlpha;
    this.tvPanSize = tvPanSize;
    this.tvPressure = tvPressure;
    this.tvPreview = tvPreview;
    this.tvShape = tvShape;
    this.tvSmear = tvSmear;
    this.tvText = tvText;
    this.viewFine = viewFine;
    this.viewMarkerPan = viewMarkerPan;
    this.viewMaskPan = viewMaskPan;
    this.viewMoreAiTextPan = viewMoreAiTextPan;
    this.viewThick = viewThick;
  }

  /**
   * Implements ViewBinding.getRoot, returning the LinearLayout root that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the caller must place getRoot() in a container, and
   * the root gets no parent-derived layout params.
   */
  @NonNull
  public static LayoutUmindPanPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindPanPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the layout's own root; parent is used only to build
    // layout params.
    View root = inflater.inflate(R.layout.layout_umind_pan_popup_view, parent, false);
    // Requires parent to be non-null whenever attachToParent is true, since addView is called on
    // it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindPanPopupViewBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so it names the view that was not found when a break leaves
    // the block.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the constructor and going
    // straight to the exception code after it.
    missingId: {
      id = R.id.color_list;
      // Uses the same color_list id as the color palette popup binding; the search is limited to
      // this root, so the two layouts do not clash.
      RecyclerView colorList = ViewBindings.findChildViewById(rootView, id);
      if (colorList == null) {
        break missingId;
      }

      id = R.id.color_palette;
      FrameLayout colorPalette = ViewBindings.findChildViewById(rootView, id);
      if (colorPalette == null) {
        break missingId;
      }

      id = R.id.iv_auto_draw;
      ImageView ivAutoDraw = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoDraw == null) {
        break missingId;
      }

      id = R.id.iv_color_palette;
      ImageView ivColorPalette = ViewBindings.findChildViewById(rootView, id);
      if (ivColorPalette == null) {
        break missingId;
      }

      id = R.id.iv_fine_select;
      // Assigned to View, so any view class with id iv_fine_select passes; only its presence is
      // checked, and the same holds for iv_thick_select.
      View ivFineSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivFineSelect == null) {
        break missingId;
      }

      id = R.id.iv_highlighter;
      ImageView ivHighlighter = ViewBindings.findChildViewById(rootView, id);
      if (ivHighlighter == null) {
        break missingId;
      }

      id = R.id.iv_pressure;
      ImageView ivPressure = ViewBindings.findChildViewById(rootView, id);
      if (ivPressure == null) {
        break missingId;
      }

      id = R.id.iv_shape;
      ImageView ivShape = ViewBindings.findChildViewById(rootView, id);
      if (ivShape == null) {
        break missingId;
      }

      id = R.id.iv_smear;
      ImageView ivSmear = ViewBindings.findChildViewById(rootView, id);
      if (ivSmear == null) {
        break missingId;
      }

      id = R.id.iv_thick_select;
      View ivThickSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivThickSelect == null) {
        break missingId;
      }

      id = R.id.pen_center;
      FrameLayout penCenter = ViewBindings.findChildViewById(rootView, id);
      if (penCenter == null) {
        break missingId;
      }

      id = R.id.pop_pen_alpha_seekbar;
      // The assignment to SeekBar fails with ClassCastException if pop_pen_alpha_seekbar is found
      // but is another kind of view.
      SeekBar popPenAlphaSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (popPenAlphaSeekbar == null) {
        break missingId;
      }

      id = R.id.pop_pen_seekbar;
      SeekBar popPenSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (popPenSeekbar == null) {
        break missingId;
      }

      id = R.id.shape_preview;
      // The only lookup into an app-defined view class; if the layout declared shape_preview with
      // another class, this assignment throws ClassCastException.
      PenPreviewView shapePreview = ViewBindings.findChildViewById(rootView, id);
      if (shapePreview == null) {
        break missingId;
      }

      id = R.id.touch_value;
      TextView touchValue = ViewBindings.findChildViewById(rootView, id);
      if (touchValue == null) {
        break missingId;
      }

      id = R.id.tv_auto_draw;
      TextView tvAutoDraw = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoDraw == null) {
        break missingId;
      }

      id = R.id.tv_highlighter;
      TextView tvHighlighter = ViewBindings.findChildViewById(rootView, id);
      if (tvHighlighter == null) {
        break missingId;
      }

      id = R.id.tv_marker_pan;
      TextView tvMarkerPan = ViewBindings.findChildViewById(rootView, id);
      if (tvMarkerPan == null) {
        break missingId;
      }

      id = R.id.tv_mask_pan;
      TextView tvMaskPan = ViewBindings.findChildViewById(rootView, id);
      if (tvMaskPan == null) {
        break missingId;
      }

      id = R.id.tv_pan_alpha;
      TextView tvPanAlpha = ViewBindings.findChildViewById(rootView, id);
      if (tvPanAlpha == null) {
        break missingId;
      }

      id = R.id.tv_pan_size;
      TextView tvPanSize = ViewBindings.findChildViewById(rootView, id);
      if (tvPanSize == null) {
        break missingId;
      }

      id = R.id.tv_pressure;
      TextView tvPressure = ViewBindings.findChildViewById(rootView, id);
      if (tvPressure == null) {
        break missingId;
      }

      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      id = R.id.tv_shape;
      TextView tvShape = ViewBindings.findChildViewById(rootView, id);
      if (tvShape == null) {
        break missingId;
      }

      id = R.id.tv_smear;
      TextView tvSmear = ViewBindings.findChildViewById(rootView, id);
      if (tvSmear == null) {
        break missingId;
      }

      // tv_text is bound to tvText, a TextView like the other tv_ ids in this run of lookups.
      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.view_fine;
      ImageView viewFine = ViewBindings.findChildViewById(rootView, id);
      if (viewFine == null) {
        break missingId;
      }

      id = R.id.view_marker_pan;
      ImageView viewMarkerPan = ViewBindings.findChildViewById(rootView, id);
      if (viewMarkerPan == null) {
        break missingId;
      }

      id = R.id.view_mask_pan;
      ImageView viewMaskPan = ViewBindings.findChildViewById(rootView, id);
      if (viewMaskPan == null) {
        break missingId;
      }

      // Bound from id view_more_ai_text_pan as an ImageView, like the other view_ ids that follow
      // it alphabetically.
      id = R.id.view_more_ai_text_pan;
      ImageView viewMoreAiTextPan = ViewBindings.findChildViewById(rootView, id);
      if (viewMoreAiTextPan == null) {
        break missingId;
      }

      id = R.id.view_thick;
      ImageView viewThick = ViewBindings.findChildViewById(rootView, id);
      if (viewThick == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds; throws ClassCastException if the root given to
      // bind is not a LinearLayout.
      return new LayoutUmindPanPopupViewBinding((LinearLayout) rootView, colorList, colorPalette, ivAutoDraw, ivColorPalette, ivFineSelect, ivHighlighter, ivPressure, ivShape, ivSmear, ivThickSelect, penCenter, popPenAlphaSeekbar, popPenSeekbar, shapePreview, touchValue, tvAutoDraw, tvHighlighter, tvMarkerPan, tvMaskPan, tvPanAlpha, tvPanSize, tvPressure, tvPreview, tvShape, tvSmear, tvText, viewFine, viewMarkerPan, viewMaskPan, viewMoreAiTextPan, viewThick);
    }
    // Example: if every view up to iv_thick_select is found but pen_center is not, id is
    // R.id.pen_center here, so the message names pen_center even if later views are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException whose text ends with the full resource name of the missing
    // id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
