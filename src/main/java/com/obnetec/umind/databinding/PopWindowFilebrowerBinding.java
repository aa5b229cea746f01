/*
 * Gives typed access to twenty-two children of a LinearLayout-rooted layout. One of them is an
 * included section, exposed as its own PopWindowSortBinding. inflate creates the view tree and
 * passes its root to bind. bind looks up every child by id in a fixed order and binds the included
 * section through PopWindowSortBinding.bind. It builds the binding only once every lookup
 * succeeds. A missing id stops the lookups with a NullPointerException naming it, so removing or
 * renaming one of these ids in the layout fails at bind time.
 */
package com.obnetec.umind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.umind.R;

public final class PopWindowFilebrowerBinding implements ViewBinding {
  /**
   * Private; reach it through getRoot().
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exportJpg;

  @NonNull
  public final TextView exportPdf;

  @NonNull
  public final TextView exportPng;

  @NonNull
  public final ImageView popFbBack;

  @NonNull
  public final TextView popFbCancel;

  @NonNull
  public final TextView popFbConfirm;

  @NonNull
  public final LinearLayout popFbFileEditCon;

  @NonNull
  public final EditText popFbFileName;

  @NonNull
  public final TextView popFbFileNameTitle;

  @NonNull
  public final TextView popFbFilePath;

  @NonNull
  public final TextView popFbFileType;

  @NonNull
  public final LinearLayout popFbFileTypeExport;

  @NonNull
  public final TextView popFbFileTypeTitle;

  @NonNull
  public final LinearLayout popFbFileTypeTitleCon;

  @NonNull
  public final ImageView popFbList;

  @NonNull
  public final RecyclerView popFbRecyclerView;

  @NonNull
  public final ImageView popFbSort;

  /**
   * This is a binding, not a view. Its text views are popFbSortCon.popFbSortBySize and
   * popFbSortByTime, and the included root is popFbSortCon.getRoot().
   */
  @NonNull
  public final PopWindowSortBinding popFbSortCon;

  @NonNull
  public final ListView popFbTab;

  @NonNull
  public final ImageView popFbTakePhoto;

  @NonNull
  public final TextView popFbTitle;

  @NonNull
  public final LinearLayout popFbTitleCon;

  /**
   * Private, so instances come only from bind, which passes views it has already checked are
   * non-null.
   */
  private PopWindowFilebrowerBinding(@NonNull LinearLayout rootView, @NonNull TextView exportJpg, @NonNull TextView exportPdf, @NonNull TextView exportPng, @NonNull ImageView popFbBack, @NonNull TextView popFbCancel, @NonNull TextView popFbConfirm, @NonNull LinearLayout popFbFileEditCon, @NonNull EditText popFbFileName, @NonNull TextView popFbFileNameTitle, @NonNull TextView popFbFilePath, @NonNull TextView popFbFileType, @NonNull LinearLayout popFbFileTypeExport, @NonNull TextView popFbFileTypeTitle, @NonNull LinearLayout popFbFileTypeTitleCon, @NonNull ImageView popFbList, @NonNull RecyclerView popFbRecyclerView, @NonNull ImageView popFbSort, @NonNull PopWindowSortBinding popFbSortCon, @NonNull ListView popFbTab, @NonNull ImageView popFbTakePhoto, @NonNull TextView popFbTitle, @NonNull LinearLayout popFbTitleCon) {
    this.rootView = rootView;
    this.exportJpg = exportJpg;
    this.exportPdf = exportPdf;
    this.exportPng = exportPng;
    this.popFbBack = popFbBack;
    this.popFbCancel = popFbCancel;
    this.popFbConfirm = popFbConfirm;
    this.popFbFileEditCon = popFbFileEditCon;
    this.popFbFileName = popFbFileName;
    this.popFbFileNameTitle = popFbFileNameTitle;
    this.popFbFilePath = popFbFilePath;
    this.popFbFileType = popFbFileType;
    this.popFbFileTypeExport = popFbFileTypeExport;
    this.popFbFileTypeTitle = popFbFileTypeTitle;
    this.popFbFileTypeTitleCon = popFbFileTypeTitleCon;
    this.popFbList = popFbList;
    this.popFbRecyclerView = popFbRecyclerView;
    this.popFbSort = popFbSort;
    this.popFbSortCon = popFbSortCon;
    this.popFbTab = popFbTab;
    this.popFbTakePhoto = popFbTakePhoto;
    this.popFbTitle = popFbTitle;
    this.popFbTitleCon = popFbTitleCon;
  }

  /**
   * Narrows ViewBinding.getRoot() to LinearLayout; it is the same object bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopWindowFilebrowerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied, and the caller supplies
    // layout params when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopWindowFilebrowerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here even when attaching, so the result is this layout's root with params
    // made by parent. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.pop_window_filebrower, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view inflated from pop_window_filebrower; the cast at the end requires its root
   * to be a LinearLayout.
   */
  @NonNull
  public static PopWindowFilebrowerBinding bind(@NonNull View rootView) {
    // Set before each lookup and read after the labeled block, so it names whichever lookup
    // failed.
    int id;
    // Any failed lookup breaks out of this block, skipping the return and falling through to the
    // throw.
    missingId: {
      // findChildViewById searches below rootView and skips rootView itself, so an id set on the
      // root does not count.
      id = R.id.export_jpg;
      TextView exportJpg = ViewBindings.findChildViewById(rootView, id);
      if (exportJpg == null) {
        break missingId;
      }

      id = R.id.export_pdf;
      TextView exportPdf = ViewBindings.findChildViewById(rootView, id);
      if (exportPdf == null) {
        break missingId;
      }

      id = R.id.export_png;
      TextView exportPng = ViewBindings.findChildViewById(rootView, id);
      if (exportPng == null) {
        break missingId;
      }

      id = R.id.pop_fb_back;
      ImageView popFbBack = ViewBindings.findChildViewById(rootView, id);
      if (popFbBack == null) {
        break missingId;
      }

      id = R.id.pop_fb_cancel;
      TextView popFbCancel = ViewBindings.findChildViewById(rootView, id);
      if (popFbCancel == null) {
        break missingId;
      }

      id = R.id.pop_fb_confirm;
      TextView popFbConfirm = ViewBindings.findChildViewById(rootView, id);
      if (popFbConfirm == null) {
        break missingId;
      }

      id = R.id.pop_fb_fileEditCon;
      LinearLayout popFbFileEditCon = ViewBindings.findChildViewById(rootView, id);
      if (popFbFileEditCon == null) {
        break missingId;
      }

      id = R.id.pop_fb_fileName;
      EditText popFbFileName = ViewBindings.findChildViewById(rootView, id);
      if (popFbFileName == null) {
        break missingId;
      }

      id = R.id.pop_fb_fileName_title;
      TextView popFbFileNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (popFbFileNameTitle == null) {
        break missingId;
      }

      id = R.id.pop_fb_filePath;
      TextView popFbFilePath = ViewBindings.findChildViewById(rootView, id);
      if (popFbFilePath == null) {
        break missingId;
      }

      id = R.id.pop_fb_fileType;
      TextView popFbFileType = ViewBindings.findChildViewById(rootView, id);
      if (popFbFileType == null) {
        break missingId;
      }

      id = R.id.pop_fb_fileType_export;
      LinearLayout popFbFileTypeExport = ViewBindings.findChildViewById(rootView, id);
      if (popFbFileTypeExport == null) {
        break missingId;
      }

      id = R.id.pop_fb_fileType_title;
      TextView popFbFileTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (popFbFileTypeTitle == null) {
        break missingId;
      }

      id = R.id.pop_fb_fileType_titleCon;
      LinearLayout popFbFileTypeTitleCon = ViewBindings.findChildViewById(rootView, id);
      if (popFbFileTypeTitleCon == null) {
        break missingId;
      }

      id = R.id.pop_fb_list;
      ImageView popFbList = ViewBindings.findChildViewById(rootView, id);
      if (popFbList == null) {
        break missingId;
      }

      id = R.id.pop_fb_recyclerView;
      RecyclerView popFbRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (popFbRecyclerView == null) {
        break missingId;
      }

      id = R.id.pop_fb_sort;
      ImageView popFbSort = ViewBindings.findChildViewById(rootView, id);
      if (popFbSort == null) {
        break missingId;
      }

      // Fetched as a plain View because only the included root is needed here. The nested bind
      // checks its children and casts it.
      id = R.id.pop_fb_sortCon;
      View popFbSortConView = ViewBindings.findChildViewById(rootView, id);
      if (popFbSortConView == null) {
        break missingId;
      }
      // A child missing inside the included layout throws from PopWindowSortBinding.bind. The
      // message then names that child, for example pop_fb_sortBySize, not pop_fb_sortCon. The id
      // variable here is not updated for it.
      PopWindowSortBinding popFbSortCon = PopWindowSortBinding.bind(popFbSortConView);

      id = R.id.pop_fb_tab;
      ListView popFbTab = ViewBindings.findChildViewById(rootView, id);
      if (popFbTab == null) {
        break missingId;
      }

      id = R.id.pop_fb_takePhoto;
      ImageView popFbTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (popFbTakePhoto == null) {
        break missingId;
      }

      id = R.id.pop_fb_title;
      TextView popFbTitle = ViewBindings.findChildViewById(rootView, id);
      if (popFbTitle == null) {
        break missingId;
      }

      id = R.id.pop_fb_titleCon;
      LinearLayout popFbTitleCon = ViewBindings.findChildViewById(rootView, id);
      if (popFbTitleCon == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Many share the types TextView or
      // ImageView, so a swapped pair would still compile.
      return new PopWindowFilebrowerBinding((LinearLayout) rootView, exportJpg, exportPdf, exportPng, popFbBack, popFbCancel, popFbConfirm, popFbFileEditCon, popFbFileName, popFbFileNameTitle, popFbFilePath, popFbFileType, popFbFileTypeExport, popFbFileTypeTitle, popFbFileTypeTitleCon, popFbList, popFbRecyclerView, popFbSort, popFbSortCon, popFbTab, popFbTakePhoto, popFbTitle, popFbTitleCon);
    }
    // getResourceName gives the package:type/entry form. A missing pop_fb_title yields "Missing
    // required view with ID: com.obnetec.umind:id/pop_fb_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
