/*
 * Collects the twelve named children of the save dialog layout into final fields under a
 * LinearLayout root. inflate builds the tree and always ends in bind. bind looks up all twelve IDs
 * one by one, in alphabetical order of ID, and builds the binding only once all are present, so a
 * caller never sees a half-filled object. Several children are typed only as View, so their
 * concrete classes are not checked, while the others are cast to EditText, RadioButton,
 * RadioGroup, ImageView or TextView.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_save_tip: the save dialog with its title, file name, folder, file types and the show-in-folder switch.
 */
public final class LayoutSaveTipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * cancel and confirm are plain Views, so any view class with these IDs satisfies bind.
   */
  @NonNull
  public final View cancel;

  @NonNull
  public final View confirm;

  @NonNull
  public final TextView fileDir;

  @NonNull
  public final View fileDirGroup;

  @NonNull
  public final EditText fileName;

  /**
   * Each file-type RadioButton gets its own field besides the fileTypes RadioGroup. bind checks
   * only that each ID exists, not how the buttons are nested.
   */
  @NonNull
  public final RadioButton fileTypeDzd;

  @NonNull
  public final RadioButton fileTypePdf;

  @NonNull
  public final RadioButton fileTypePng;

  @NonNull
  public final RadioGroup fileTypes;

  @NonNull
  public final ImageView showInDir;

  @NonNull
  public final View showInDirText;

  @NonNull
  public final TextView title;

  private LayoutSaveTipBinding(@NonNull LinearLayout rootView, @NonNull View cancel, @NonNull View confirm, @NonNull TextView fileDir, @NonNull View fileDirGroup, @NonNull EditText fileName, @NonNull RadioButton fileTypeDzd, @NonNull RadioButton fileTypePdf, @NonNull RadioButton fileTypePng, @NonNull RadioGroup fileTypes, @NonNull ImageView showInDir, @NonNull View showInDirText, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.fileDir = fileDir;
    this.fileDirGroup = fileDirGroup;
    this.fileName = fileName;
    this.fileTypeDzd = fileTypeDzd;
    this.fileTypePdf = fileTypePdf;
    this.fileTypePng = fileTypePng;
    this.fileTypes = fileTypes;
    this.showInDir = showInDir;
    this.showInDirText = showInDirText;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSaveTipBinding inflate(@NonNull LayoutInflater inflater) {
    // This is detached inflation, so no parent LayoutParams are applied to the dialog root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSaveTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the returned view the dialog root. Attaching, if requested, happens
    // next and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_save_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSaveTipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checking starts at cancel. Since each lookup sets id first, an absent cancel makes the
      // error name cancel even if later views are missing too.
      id = R.id.cancel;
      View cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }
      id = R.id.confirm;
      View confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }
      id = R.id.file_dir;
      TextView fileDir = ViewBindings.findChildViewById(rootView, id);
      if (fileDir == null) {
        break missingId;
      }
      id = R.id.file_dir_group;
      View fileDirGroup = ViewBindings.findChildViewById(rootView, id);
      if (fileDirGroup == null) {
        break missingId;
      }
      id = R.id.file_name;
      // fileName must be an EditText or a subclass of it. A plain TextView under this ID throws
      // ClassCastException at this assignment.
      EditText fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }
      id = R.id.file_type_dzd;
      RadioButton fileTypeDzd = ViewBindings.findChildViewById(rootView, id);
      if (fileTypeDzd == null) {
        break missingId;
      }
      id = R.id.file_type_pdf;
      RadioButton fileTypePdf = ViewBindings.findChildViewById(rootView, id);
      if (fileTypePdf == null) {
        break missingId;
      }
      id = R.id.file_type_png;
      RadioButton fileTypePng = ViewBindings.findChildViewById(rootView, id);
      if (fileTypePng == null) {
        break missingId;
      }
      id = R.id.file_types;
      // fileTypes is looked up after the three buttons, so a missing button is reported before a
      // missing group.
      RadioGroup fileTypes = ViewBindings.findChildViewById(rootView, id);
      if (fileTypes == null) {
        break missingId;
      }
      id = R.id.show_in_dir;
      ImageView showInDir = ViewBindings.findChildViewById(rootView, id);
      if (showInDir == null) {
        break missingId;
      }
      id = R.id.show_in_dir_text;
      View showInDirText = ViewBindings.findChildViewById(rootView, id);
      if (showInDirText == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      // All twelve views are non-null here, and the root must be a LinearLayout for this cast to
      // succeed.
      return new LayoutSaveTipBinding((LinearLayout) rootView, cancel, confirm, fileDir, fileDirGroup, fileName, fileTypeDzd, fileTypePdf, fileTypePng, fileTypes, showInDir, showInDirText, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
