/*
 * Binds the dialog_threshold_setting layout, whose LinearLayout root holds 33 required child
 * views. These are TextViews, EditText fields for minimum and maximum values, a nested
 * LinearLayout and a FrameLayout. inflate builds the tree from the layout resource and passes it
 * to bind. bind resolves every child by id in alphabetical order of the id names and returns a
 * binding only if all 33 exist. Otherwise it throws a NullPointerException naming the first id
 * that was missing.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for dialog_threshold_setting.
 */
public final class DialogThresholdSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Twelve TextViews, btnEraser through btnThick, cover four groups named eraser, fine, finger and
   * thick, each with detection, reset and confirm ids. All twelve are required by bind.
   */
  @NonNull
  public final TextView btnEraserConfirm;

  @NonNull
  public final TextView btnEraserDetection;

  @NonNull
  public final TextView btnEraserReset;

  @NonNull
  public final TextView btnFineConfirm;

  @NonNull
  public final TextView btnFineDetection;

  @NonNull
  public final TextView btnFineReset;

  @NonNull
  public final TextView btnFingerConfirm;

  @NonNull
  public final TextView btnFingerDetection;

  @NonNull
  public final TextView btnFingerReset;

  @NonNull
  public final TextView btnThickConfirm;

  @NonNull
  public final TextView btnThickDetection;

  @NonNull
  public final TextView btnThickReset;

  /**
   * cancel and confirm are bound separately from popThresholdCancel and popThresholdConfirm, so
   * the layout carries two cancel and confirm pairs.
   */
  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final TextView eraserThreshold;

  /**
   * The eraser group has only a minimum field, while the fine pen, finger and thick pen groups
   * each have both a min and a max EditText.
   */
  @NonNull
  public final EditText eraserThresholdMin;

  @NonNull
  public final TextView finePenThreshold;

  @NonNull
  public final EditText finePenThresholdMax;

  @NonNull
  public final EditText finePenThresholdMin;

  @NonNull
  public final TextView fingerThreshold;

  /**
   * The only LinearLayout besides the root, bound as a container rather than as a text view.
   */
  @NonNull
  public final LinearLayout fingerThresholdLayout;

  @NonNull
  public final EditText fingerThresholdMax;

  @NonNull
  public final EditText fingerThresholdMin;

  @NonNull
  public final TextView popThresholdCancel;

  @NonNull
  public final TextView popThresholdConfirm;

  @NonNull
  public final TextView thickPenThreshold;

  @NonNull
  public final EditText thickPenThresholdMax;

  @NonNull
  public final EditText thickPenThresholdMin;

  @NonNull
  public final TextView threshold;

  @NonNull
  public final TextView tip;

  /**
   * A FrameLayout, the one container of that type in this binding.
   */
  @NonNull
  public final FrameLayout touchInput;

  @NonNull
  public final TextView touchInputAbout;

  @NonNull
  public final TextView touchValue;

  /**
   * All arguments are positional, and many share the TextView type, so swapping two of them still
   * compiles but binds the wrong widget. The order matches the field order and the lookup order in
   * bind.
   */
  private DialogThresholdSettingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnEraserConfirm, @NonNull TextView btnEraserDetection, @NonNull TextView btnEraserReset, @NonNull TextView btnFineConfirm, @NonNull TextView btnFineDetection, @NonNull TextView btnFineReset, @NonNull TextView btnFingerConfirm, @NonNull TextView btnFingerDetection, @NonNull TextView btnFingerReset, @NonNull TextView btnThickConfirm, @NonNull TextView btnThickDetection, @NonNull TextView btnThickReset, @NonNull TextView cancel, @NonNull TextView confirm, @NonNull TextView eraserThreshold, @NonNull EditText eraserThresholdMin, @NonNull TextView finePenThreshold, @NonNull EditText finePenThresholdMax, @NonNull EditText finePenThresholdMin, @NonNull TextView fingerThreshold, @NonNull LinearLayout fingerThresholdLayout, @NonNull EditText fingerThresholdMax, @NonNull EditText fingerThresholdMin, @NonNull TextView popThresholdCancel, @NonNull TextView popThresholdConfirm, @NonNull TextView thickPenThreshold, @NonNull EditText thickPenThresholdMax, @NonNull EditText thickPenThresholdMin, @NonNull TextView threshold, @NonNull TextView tip, @NonNull FrameLayout touchInput, @NonNull TextView touchInputAbout, @NonNull TextView touchValue) {
    this.rootView = rootView;
    this.btnEraserConfirm = btnEraserConfirm;
    this.btnEraserDetection = btnEraserDetection;
    this.btnEraserReset = btnEraserReset;
    this.btnFineConfirm = btnFineConfirm;
    this.btnFineDetection = btnFineDetection;
    this.btnFineReset = btnFineReset;
    this.btnFingerConfirm = btnFingerConfirm;
    this.btnFingerDetection = btnFingerDetection;
    this.btnFingerReset = btnFingerReset;
    this.btnThickConfirm = btnThickConfirm;
    this.btnThickDetection = btnThickDetection;
    this.btnThickReset = btnThickReset;
    this.cancel = cancel;
    this.confirm = confirm;
    this.eraserThreshold = eraserThreshold;
    this.eraserThresholdMin = eraserThresholdMin;
    this.finePenThreshold = finePenThreshold;
    this.finePenThresholdMax = finePenThresholdMax;
    this.finePenThresholdMin = finePenThresholdMin;
    this.fingerThreshold = fingerThreshold;
    this.fingerThresholdLayout = fingerThresholdLayout;
    this.fingerThresholdMax = fingerThresholdMax;
    this.fingerThresholdMin = fingerThresholdMin;
    this.popThresholdCancel = popThresholdCancel;
    this.popThresholdConfirm = popThresholdConfirm;
    this.thickPenThreshold = thickPenThreshold;
    this.thickPenThresholdMax = thickPenThresholdMax;
    this.thickPenThresholdMin = thickPenThresholdMin;
    this.threshold = threshold;
    this.tip = tip;
    this.touchInput = touchInput;
    this.touchInputAbout = touchInputAbout;
    this.touchValue = touchValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogThresholdSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is inflated without parent layout params and returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogThresholdSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. The addView below attaches when asked, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_threshold_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogThresholdSettingBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below sets id first and breaks out of this block on null. After the block, id
    // therefore names the missing view, and a full pass returns before reaching the throw.
    missingId: {
      // Lookups follow the alphabetical order of the id names, which decides which view is
      // reported when several are missing.
      id = R.id.btn_eraser_confirm;
      TextView btnEraserConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnEraserConfirm == null) {
        break missingId;
      }

      id = R.id.btn_eraser_detection;
      TextView btnEraserDetection = ViewBindings.findChildViewById(rootView, id);
      if (btnEraserDetection == null) {
        break missingId;
      }

      id = R.id.btn_eraser_reset;
      TextView btnEraserReset = ViewBindings.findChildViewById(rootView, id);
      if (btnEraserReset == null) {
        break missingId;
      }

      id = R.id.btn_fine_confirm;
      TextView btnFineConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnFineConfirm == null) {
        break missingId;
      }

      id = R.id.btn_fine_detection;
      TextView btnFineDetection = ViewBindings.findChildViewById(rootView, id);
      if (btnFineDetection == null) {
        break missingId;
      }

      id = R.id.btn_fine_reset;
      TextView btnFineReset = ViewBindings.findChildViewById(rootView, id);
      if (btnFineReset == null) {
        break missingId;
      }

      id = R.id.btn_finger_confirm;
      TextView btnFingerConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnFingerConfirm == null) {
        break missingId;
      }

      id = R.id.btn_finger_detection;
      TextView btnFingerDetection = ViewBindings.findChildViewById(rootView, id);
      if (btnFingerDetection == null) {
        break missingId;
      }

      id = R.id.btn_finger_reset;
      TextView btnFingerReset = ViewBindings.findChildViewById(rootView, id);
      if (btnFingerReset == null) {
        break missingId;
      }

      id = R.id.btn_thick_confirm;
      TextView btnThickConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnThickConfirm == null) {
        break missingId;
      }

      id = R.id.btn_thick_detection;
      TextView btnThickDetection = ViewBindings.findChildViewById(rootView, id);
      if (btnThickDetection == null) {
        break missingId;
      }

      id = R.id.btn_thick_reset;
      TextView btnThickReset = ViewBindings.findChildViewById(rootView, id);
      if (btnThickReset == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.eraser_threshold;
      TextView eraserThreshold = ViewBindings.findChildViewById(rootView, id);
      if (eraserThreshold == null) {
        break missingId;
      }

      id = R.id.eraser_threshold_min;
      // findChildViewById is generic, so the EditText type is inferred here. A view of another
      // type with this id throws ClassCastException on assignment rather than failing the null
      // check.
      EditText eraserThresholdMin = ViewBindings.findChildViewById(rootView, id);
      if (eraserThresholdMin == null) {
        break missingId;
      }

      id = R.id.fine_pen_threshold;
      TextView finePenThreshold = ViewBindings.findChildViewById(rootView, id);
      if (finePenThreshold == null) {
        break missingId;
      }

      id = R.id.fine_pen_threshold_max;
      EditText finePenThresholdMax = ViewBindings.findChildViewById(rootView, id);
      if (finePenThresholdMax == null) {
        break missingId;
      }

      id = R.id.fine_pen_threshold_min;
      EditText finePenThresholdMin = ViewBindings.findChildViewById(rootView, id);
      if (finePenThresholdMin == null) {
        break missingId;
      }

      id = R.id.finger_threshold;
      TextView fingerThreshold = ViewBindings.findChildViewById(rootView, id);
      if (fingerThreshold == null) {
        break missingId;
      }

      id = R.id.finger_threshold_layout;
      // Requires a LinearLayout under this id; a different ViewGroup type fails with a
      // ClassCastException, not the missing-view error.
      LinearLayout fingerThresholdLayout = ViewBindings.findChildViewById(rootView, id);
      if (fingerThresholdLayout == null) {
        break missingId;
      }

      id = R.id.finger_threshold_max;
      EditText fingerThresholdMax = ViewBindings.findChildViewById(rootView, id);
      if (fingerThresholdMax == null) {
        break missingId;
      }

      id = R.id.finger_threshold_min;
      EditText fingerThresholdMin = ViewBindings.findChildViewById(rootView, id);
      if (fingerThresholdMin == null) {
        break missingId;
      }

      id = R.id.pop_threshold_cancel;
      TextView popThresholdCancel = ViewBindings.findChildViewById(rootView, id);
      if (popThresholdCancel == null) {
        break missingId;
      }

      id = R.id.pop_threshold_confirm;
      TextView popThresholdConfirm = ViewBindings.findChildViewById(rootView, id);
      if (popThresholdConfirm == null) {
        break missingId;
      }

      id = R.id.thick_pen_threshold;
      TextView thickPenThreshold = ViewBindings.findChildViewById(rootView, id);
      if (thickPenThreshold == null) {
        break missingId;
      }

      id = R.id.thick_pen_threshold_max;
      EditText thickPenThresholdMax = ViewBindings.findChildViewById(rootView, id);
      if (thickPenThresholdMax == null) {
        break missingId;
      }

      id = R.id.thick_pen_threshold_min;
      EditText thickPenThresholdMin = ViewBindings.findChildViewById(rootView, id);
      if (thickPenThresholdMin == null) {
        break missingId;
      }

      id = R.id.threshold;
      TextView threshold = ViewBindings.findChildViewById(rootView, id);
      if (threshold == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.touch_input;
      // Same rule for the FrameLayout: the id must exist and have that type.
      FrameLayout touchInput = ViewBindings.findChildViewById(rootView, id);
      if (touchInput == null) {
        break missingId;
      }

      id = R.id.touch_input_about;
      TextView touchInputAbout = ViewBindings.findChildViewById(rootView, id);
      if (touchInputAbout == null) {
        break missingId;
      }

      id = R.id.touch_value;
      TextView touchValue = ViewBindings.findChildViewById(rootView, id);
      if (touchValue == null) {
        break missingId;
      }

      // Reached only after all 33 lookups succeed. The root itself must be a LinearLayout for the
      // cast to pass.
      return new DialogThresholdSettingBinding((LinearLayout) rootView, btnEraserConfirm, btnEraserDetection, btnEraserReset, btnFineConfirm, btnFineDetection, btnFineReset, btnFingerConfirm, btnFingerDetection, btnFingerReset, btnThickConfirm, btnThickDetection, btnThickReset, cancel, confirm, eraserThreshold, eraserThresholdMin, finePenThreshold, finePenThresholdMax, finePenThresholdMin, fingerThreshold, fingerThresholdLayout, fingerThresholdMax, fingerThresholdMin, popThresholdCancel, popThresholdConfirm, thickPenThreshold, thickPenThresholdMax, thickPenThresholdMin, threshold, tip, touchInput, touchInputAbout, touchValue);
    }
    // Example: if only finger_threshold_max is missing, the first 21 lookups pass, the 22nd breaks
    // out, and the message reports package:id/finger_threshold_max.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
