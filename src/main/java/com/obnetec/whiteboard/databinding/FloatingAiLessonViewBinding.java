/*
 * Binds the children of the floating_ai_lesson_view layout to typed, final fields so callers can
 * reach them without repeated id lookups. A caller either inflates the layout through one of the
 * inflate methods, which end in bind, or passes an already inflated root straight to bind. bind
 * looks up every required id in a fixed order and casts each match to its declared type. Only then
 * does it run the private constructor, so an instance exists only when all thirty-three child
 * views were found. The first id that cannot be found ends the lookup and is reported by name in a
 * NullPointerException.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.view.FlexboxRadioGroup;
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.view.ProgressButton;

/**
 * Typed references to the views of floating_ai_lesson_view.
 */
public final class FloatingAiLessonViewBinding implements ViewBinding {
  /**
   * The layout's outermost view, kept private and exposed only through getRoot. bind casts the
   * root it receives to ConstraintLayout, so a layout whose top element is of another type cannot
   * be bound.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and assigned once in the constructor. It is never null,
   * because bind refuses to build the binding when any lookup returns null.
   */
  @NonNull
  public final TextView btnExit;

  /**
   * Typed as this app's ProgressButton, so the view at btn_generate must be that class or a
   * subclass, or the cast in bind fails.
   */
  @NonNull
  public final ProgressButton btnGenerate;

  @NonNull
  public final RadioButton canvasEndAppend;

  @NonNull
  public final CheckBox cbIncludeImage;

  @NonNull
  public final CheckBox cbIncludeQuiz;

  @NonNull
  public final CheckBox cbIncludeVideo;

  @NonNull
  public final CheckBox cbIncludeVote;

  @NonNull
  public final LinearLayout clRoot;

  @NonNull
  public final ScrollView containerList;

  @NonNull
  public final TextView content;

  @NonNull
  public final RadioButton createResetCanvas;

  @NonNull
  public final TextView desiredOutcome;

  @NonNull
  public final EditText etTeacherName;

  /**
   * The five FlexboxRadioGroup fields come from this app's view package. The views at their ids
   * must be FlexboxRadioGroup or a subclass for the casts in bind to pass.
   */
  @NonNull
  public final FlexboxRadioGroup fgDo;

  @NonNull
  public final FlexboxRadioGroup fgNewContent;

  @NonNull
  public final FlexboxRadioGroup fgStandards;

  @NonNull
  public final FlexboxRadioGroup fgStruct;

  @NonNull
  public final FlexboxRadioGroup fgSubject;

  @NonNull
  public final TextView language;

  @NonNull
  public final TextView navigateToGrade;

  @NonNull
  public final TextView pageCount;

  @NonNull
  public final TextView rgStandards;

  /**
   * The view at each of the five spinner ids must be an AppCompatSpinner or a subclass, because
   * bind casts to that exact type.
   */
  @NonNull
  public final AppCompatSpinner spImageCount;

  @NonNull
  public final AppCompatSpinner spinnerGrade;

  @NonNull
  public final AppCompatSpinner spinnerLanguage;

  @NonNull
  public final AppCompatSpinner spinnerPageCount;

  @NonNull
  public final AppCompatSpinner spinnerTime;

  @NonNull
  public final TextView structure;

  @NonNull
  public final TextView teacher;

  @NonNull
  public final TextView time;

  @NonNull
  public final LinearLayout topList;

  @NonNull
  public final LinearLayout topList3;

  @NonNull
  public final TextView tvSubject;

  /**
   * Private, so bind is the only way to obtain an instance. It stores the references as given and
   * checks nothing itself, relying on bind to have resolved every one beforehand.
   */
  private FloatingAiLessonViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnExit, @NonNull ProgressButton btnGenerate, @NonNull RadioButton canvasEndAppend, @NonNull CheckBox cbIncludeImage, @NonNull CheckBox cbIncludeQuiz, @NonNull CheckBox cbIncludeVideo, @NonNull CheckBox cbIncludeVote, @NonNull LinearLayout clRoot, @NonNull ScrollView containerList, @NonNull TextView content, @NonNull RadioButton createResetCanvas, @NonNull TextView desiredOutcome, @NonNull EditText etTeacherName, @NonNull FlexboxRadioGroup fgDo, @NonNull FlexboxRadioGroup fgNewContent, @NonNull FlexboxRadioGroup fgStandards, @NonNull FlexboxRadioGroup fgStruct, @NonNull FlexboxRadioGroup fgSubject, @NonNull TextView language, @NonNull TextView navigateToGrade, @NonNull TextView pageCount, @NonNull TextView rgStandards, @NonNull AppCompatSpinner spImageCount, @NonNull AppCompatSpinner spinnerGrade, @NonNull AppCompatSpinner spinnerLanguage, @NonNull AppCompatSpinner spinnerPageCount, @NonNull AppCompatSpinner spinnerTime, @NonNull TextView structure, @NonNull TextView teacher, @NonNull TextView time, @NonNull LinearLayout topList, @NonNull LinearLayout topList3, @NonNull TextView tvSubject) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnGenerate = btnGenerate;
    this.canvasEndAppend = canvasEndAppend;
    this.cbIncludeImage = cbIncludeImage;
    this.cbIncludeQuiz = cbIncludeQuiz;
    this.cbIncludeVideo = cbIncludeVideo;
    this.cbIncludeVote = cbIncludeVote;
    this.clRoot = clRoot;
    this.containerList = containerList;
    this.content = content;
    this.createResetCanvas = createResetCanvas;
    this.desiredOutcome = desiredOutcome;
    this.etTeacherName = etTeacherName;
    this.fgDo = fgDo;
    this.fgNewContent = fgNewContent;
    this.fgStandards = fgStandards;
    this.fgStruct = fgStruct;
    this.fgSubject = fgSubject;
    this.language = language;
    this.navigateToGrade = navigateToGrade;
    this.pageCount = pageCount;
    this.rgStandards = rgStandards;
    this.spImageCount = spImageCount;
    this.spinnerGrade = spinnerGrade;
    this.spinnerLanguage = spinnerLanguage;
    this.spinnerPageCount = spinnerPageCount;
    this.spinnerTime = spinnerTime;
    this.structure = structure;
    this.teacher = teacher;
    this.time = time;
    this.topList = topList;
    this.topList3 = topList3;
    this.tvSubject = tvSubject;
  }

  /**
   * Returns the same ConstraintLayout object that bind received, which is the view a caller adds
   * to a window or parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The root therefore gets no layout params from a
   * parent, and the caller must place getRoot() somewhere itself.
   */
  @NonNull
  public static FloatingAiLessonViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates floating_ai_lesson_view, optionally adds it to parent, then binds it. parent must be
   * non-null whenever attachToParent is true, since addView is called on it directly.
   */
  @NonNull
  public static FloatingAiLessonViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach. Passing parent still lets it build layout params
    // suited to that parent, while leaving the add to the explicit addView below keeps the
    // returned view the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.floating_ai_lesson_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required id is missing, bind throws even though the root may already have been added to
    // parent just above.
    return bind(root);
  }

  /**
   * Resolves every required child under rootView and returns a binding holding them all, or throws
   * for the first one that is absent.
   */
  @NonNull
  public static FloatingAiLessonViewBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. After a break out of the labeled block it still
    // names the missing view, which is what the error message below reports.
    int id;
    // Labeled block: each failed lookup breaks past the return to the throw that follows the
    // block. The return is reached only when every lookup succeeded.
    missingId: {
      id = R.id.btn_exit;
      // ViewBindings.findChildViewById searches the views under rootView for this id and yields
      // null when none matches.
      View btnExitView = ViewBindings.findChildViewById(rootView, id);
      if (btnExitView == null) {
        break missingId;
      }
      // When a view with this id exists but has a different type, this cast throws
      // ClassCastException rather than the NullPointerException used for missing ids.
      TextView btnExit = (TextView) btnExitView;

      // Lookups run in the same order as the constructor parameters. When several ids are missing,
      // only the first one in this order is reported.
      id = R.id.btn_generate;
      View btnGenerateView = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateView == null) {
        break missingId;
      }
      ProgressButton btnGenerate = (ProgressButton) btnGenerateView;

      id = R.id.canvas_end_append;
      View canvasEndAppendView = ViewBindings.findChildViewById(rootView, id);
      if (canvasEndAppendView == null) {
        break missingId;
      }
      RadioButton canvasEndAppend = (RadioButton) canvasEndAppendView;

      id = R.id.cb_include_image;
      View cbIncludeImageView = ViewBindings.findChildViewById(rootView, id);
      if (cbIncludeImageView == null) {
        break missingId;
      }
      CheckBox cbIncludeImage = (CheckBox) cbIncludeImageView;

      id = R.id.cb_include_quiz;
      View cbIncludeQuizView = ViewBindings.findChildViewById(rootView, id);
      if (cbIncludeQuizView == null) {
        break missingId;
      }
      CheckBox cbIncludeQuiz = (CheckBox) cbIncludeQuizView;

      id = R.id.cb_include_video;
      View cbIncludeVideoView = ViewBindings.findChildViewById(rootView, id);
      if (cbIncludeVideoView == null) {
        break missingId;
      }
      CheckBox cbIncludeVideo = (CheckBox) cbIncludeVideoView;

      id = R.id.cb_include_vote;
      View cbIncludeVoteView = ViewBindings.findChildViewById(rootView, id);
      if (cbIncludeVoteView == null) {
        break missingId;
      }
      CheckBox cbIncludeVote = (CheckBox) cbIncludeVoteView;

      id = R.id.cl_root;
      View clRootView = ViewBindings.findChildViewById(rootView, id);
      if (clRootView == null) {
        break missingId;
      }
      LinearLayout clRoot = (LinearLayout) clRootView;

      id = R.id.container_list;
      View containerListView = ViewBindings.findChildViewById(rootView, id);
      if (containerListView == null) {
        break missingId;
      }
      ScrollView containerList = (ScrollView) containerListView;

      id = R.id.content;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      TextView content = (TextView) contentView;

      id = R.id.create_reset_canvas;
      View createResetCanvasView = ViewBindings.findChildViewById(rootView, id);
      if (createResetCanvasView == null) {
        break missingId;
      }
      RadioButton createResetCanvas = (RadioButton) createResetCanvasView;

      id = R.id.desired_outcome;
      View desiredOutcomeView = ViewBindings.findChildViewById(rootView, id);
      if (desiredOutcomeView == null) {
        break missingId;
      }
      TextView desiredOutcome = (TextView) desiredOutcomeView;

      id = R.id.et_teacher_name;
      View etTeacherNameView = ViewBindings.findChildViewById(rootView, id);
      if (etTeacherNameView == null) {
        break missingId;
      }
      EditText etTeacherName = (EditText) etTeacherNameView;

      // A missing fg_do stops the lookup here, so none of the ids after it are checked and only
      // fg_do appears in the exception.
      id = R.id.fg_do;
      View fgDoView = ViewBindings.findChildViewById(rootView, id);
      if (fgDoView == null) {
        break missingId;
      }
      FlexboxRadioGroup fgDo = (FlexboxRadioGroup) fgDoView;

      id = R.id.fg_new_content;
      View fgNewContentView = ViewBindings.findChildViewById(rootView, id);
      if (fgNewContentView == null) {
        break missingId;
      }
      FlexboxRadioGroup fgNewContent = (FlexboxRadioGroup) fgNewContentView;

      id = R.id.fg_standards;
      View fgStandardsView = ViewBindings.findChildViewById(rootView, id);
      if (fgStandardsView == null) {
        break missingId;
      }
      FlexboxRadioGroup fgStandards = (FlexboxRadioGroup) fgStandardsView;

      id = R.id.fg_struct;
      View fgStructView = ViewBindings.findChildViewById(rootView, id);
      if (fgStructView == null) {
        break missingId;
      }
      FlexboxRadioGroup fgStruct = (FlexboxRadioGroup) fgStructView;

      id = R.id.fg_subject;
      View fgSubjectView = ViewBindings.findChildViewById(rootView, id);
      if (fgSubjectView == null) {
        break missingId;
      }
      FlexboxRadioGroup fgSubject = (FlexboxRadioGroup) fgSubjectView;

      id = R.id.language;
      View languageView = ViewBindings.findChildViewById(rootView, id);
      if (languageView == null) {
        break missingId;
      }
      TextView language = (TextView) languageView;

      id = R.id.navigate_to_grade;
      View navigateToGradeView = ViewBindings.findChildViewById(rootView, id);
      if (navigateToGradeView == null) {
        break missingId;
      }
      TextView navigateToGrade = (TextView) navigateToGradeView;

      id = R.id.page_count;
      View pageCountView = ViewBindings.findChildViewById(rootView, id);
      if (pageCountView == null) {
        break missingId;
      }
      TextView pageCount = (TextView) pageCountView;

      // rg_standards is bound as a plain TextView, so any TextView subclass placed at that id
      // passes the cast.
      id = R.id.rg_standards;
      View rgStandardsView = ViewBindings.findChildViewById(rootView, id);
      if (rgStandardsView == null) {
        break missingId;
      }
      TextView rgStandards = (TextView) rgStandardsView;

      id = R.id.sp_image_count;
      View spImageCountView = ViewBindings.findChildViewById(rootView, id);
      if (spImageCountView == null) {
        break missingId;
      }
      AppCompatSpinner spImageCount = (AppCompatSpinner) spImageCountView;

      id = R.id.spinner_grade;
      View spinnerGradeView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerGradeView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerGrade = (AppCompatSpinner) spinnerGradeView;

      id = R.id.spinner_language;
      View spinnerLanguageView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLanguageView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerLanguage = (AppCompatSpinner) spinnerLanguageView;

      id = R.id.spinner_page_count;
      View spinnerPageCountView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPageCountView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerPageCount = (AppCompatSpinner) spinnerPageCountView;

      id = R.id.spinner_time;
      View spinnerTimeView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTimeView == null) {
        break missingId;
      }
      AppCompatSpinner spinnerTime = (AppCompatSpinner) spinnerTimeView;

      id = R.id.structure;
      View structureView = ViewBindings.findChildViewById(rootView, id);
      if (structureView == null) {
        break missingId;
      }
      TextView structure = (TextView) structureView;

      id = R.id.teacher;
      View teacherView = ViewBindings.findChildViewById(rootView, id);
      if (teacherView == null) {
        break missingId;
      }
      TextView teacher = (TextView) teacherView;

      id = R.id.time;
      View timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }
      TextView time = (TextView) timeView;

      id = R.id.top_list;
      View topListView = ViewBindings.findChildViewById(rootView, id);
      if (topListView == null) {
        break missingId;
      }
      LinearLayout topList = (LinearLayout) topListView;

      id = R.id.top_list_3;
      View topList3View = ViewBindings.findChildViewById(rootView, id);
      if (topList3View == null) {
        break missingId;
      }
      LinearLayout topList3 = (LinearLayout) topList3View;

      id = R.id.tv_subject;
      View tvSubjectView = ViewBindings.findChildViewById(rootView, id);
      if (tvSubjectView == null) {
        break missingId;
      }
      TextView tvSubject = (TextView) tvSubjectView;

      // The root is cast only after all children were found. A root that is not a ConstraintLayout
      // throws ClassCastException here even though every child exists.
      return new FloatingAiLessonViewBinding((ConstraintLayout) rootView, btnExit, btnGenerate, canvasEndAppend, cbIncludeImage, cbIncludeQuiz, cbIncludeVideo, cbIncludeVote, clRoot, containerList, content, createResetCanvas, desiredOutcome, etTeacherName, fgDo, fgNewContent, fgStandards, fgStruct, fgSubject, language, navigateToGrade, pageCount, rgStandards, spImageCount, spinnerGrade, spinnerLanguage, spinnerPageCount, spinnerTime, structure, teacher, time, topList, topList3, tvSubject);
    }
    // Reached only through a break. getResourceName turns the numeric id into package:type/entry
    // form, so a missing btn_exit gives a message ending in ":id/btn_exit".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view raises NullPointerException instead of returning null, so callers receive
    // either a fully bound instance or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
