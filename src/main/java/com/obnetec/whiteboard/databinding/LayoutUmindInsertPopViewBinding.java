/*
 * Wraps the insert popup layout, whose root is a ScrollView rather than a LinearLayout. It exposes
 * the LinearLayout entries, the TextViews and two RecyclerViews inside it as public final fields.
 * inflate creates the view tree and passes its root to bind, and bind also accepts a root inflated
 * elsewhere. bind checks each id in a fixed order, assigning the id before each lookup so a
 * failure can report it, and builds the binding only after every lookup succeeds. A missing view
 * yields a NullPointerException naming the first absent id, while a view of the wrong class, or a
 * root that is not a ScrollView, yields a ClassCastException.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_umind_insert_pop_view.
 */
public final class LayoutUmindInsertPopViewBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root to that class; getRoot returns it with this
   * type, so callers reach ScrollView methods without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as LinearLayout, as are the other non-tv entry fields; bind throws ClassCastException if
   * the view with id all has a different class.
   */
  @NonNull
  public final LinearLayout all;

  @NonNull
  public final LinearLayout browser;

  @NonNull
  public final LinearLayout dwg;

  @NonNull
  public final LinearLayout excel;

  @NonNull
  public final LinearLayout hdmi;

  /**
   * Bound from id ll_wps, so the field name and the id differ in form; search the layout for
   * ll_wps, not llWps.
   */
  @NonNull
  public final LinearLayout llWps;

  @NonNull
  public final LinearLayout mind;

  /**
   * Bound from id model_3d; the underscore is dropped in the field name, so searching the layout
   * for model3d will not find it.
   */
  @NonNull
  public final LinearLayout model3d;

  @NonNull
  public final LinearLayout ops;

  @NonNull
  public final LinearLayout pdf;

  @NonNull
  public final LinearLayout periodicTable;

  @NonNull
  public final LinearLayout phoneShare;

  @NonNull
  public final LinearLayout photo;

  @NonNull
  public final LinearLayout ppt;

  /**
   * One of the two RecyclerViews here; this one comes from id recent_use_list, while recyclerView
   * comes from an id spelled exactly recyclerView.
   */
  @NonNull
  public final RecyclerView recentUseList;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout shape;

  @NonNull
  public final LinearLayout speed;

  @NonNull
  public final LinearLayout table;

  /**
   * The id tv_all is also looked up by the background dialog binding. Each bind searches only
   * under its own root, so the shared id does not cause a clash.
   */
  @NonNull
  public final TextView tvAll;

  @NonNull
  public final TextView tvBrowser;

  @NonNull
  public final TextView tvDiagram;

  @NonNull
  public final TextView tvDwg;

  @NonNull
  public final TextView tvExcel;

  @NonNull
  public final TextView tvFile;

  @NonNull
  public final TextView tvHdmi;

  @NonNull
  public final TextView tvMind;

  @NonNull
  public final TextView tvOps;

  @NonNull
  public final TextView tvPdf;

  @NonNull
  public final TextView tvPhoneShare;

  @NonNull
  public final TextView tvPhoto;

  @NonNull
  public final TextView tvPpt;

  @NonNull
  public final TextView tvRecentList;

  @NonNull
  public final TextView tvShape;

  @NonNull
  public final TextView tvSignalSource;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final TextView tvTable;

  @NonNull
  public final TextView tvWebPicture;

  @NonNull
  public final TextView tvWebVideo;

  @NonNull
  public final TextView tvWord;

  @NonNull
  public final LinearLayout webPhet;

  @NonNull
  public final LinearLayout webPicture;

  @NonNull
  public final LinearLayout webVideo;

  @NonNull
  public final LinearLayout word;

  /**
   * Private, so only bind creates instances; parameters follow the same order as the lookups in
   * bind, and the body only stores references.
   */
  private LayoutUmindInsertPopViewBinding(@NonNull ScrollView rootView, @NonNull LinearLayout all, @NonNull LinearLayout browser, @NonNull LinearLayout dwg, @NonNull LinearLayout excel, @NonNull LinearLayout hdmi, @NonNull LinearLayout llWps, @NonNull LinearLayout mind, @NonNull LinearLayout model3d, @NonNull LinearLayout ops, @NonNull LinearLayout pdf, @NonNull LinearLayout periodicTable, @NonNull LinearLayout phoneShare, @NonNull LinearLayout photo, @NonNull LinearLayout ppt, @NonNull RecyclerView recentUseList, @NonNull RecyclerView recyclerView, @NonNull LinearLayout shape, @NonNull LinearLayout speed, @NonNull LinearLayout table, @NonNull TextView tvAll, @NonNull TextView tvBrowser, @NonNull TextView tvDiagram, @NonNull TextView tvDwg, @NonNull TextView tvExcel, @NonNull TextView tvFile, @NonNull TextView tvHdmi, @NonNull TextView tvMind, @NonNull TextView tvOps, @NonNull TextView tvPdf, @NonNull TextView tvPhoneShare, @NonNull TextView tvPhoto, @NonNull TextView tvPpt, @NonNull TextView tvRecentList, @NonNull TextView tvShape, @NonNull TextView tvSignalSource, @NonNull TextView tvSpeed, @NonNull TextView tvTable, @NonNull TextView tvWebPicture, @NonNull TextView tvWebVideo, @NonNull TextView tvWord, @NonNull LinearLayout webPhet, @NonNull LinearLayout webPicture, @NonNull LinearLayout webVideo, @NonNull LinearLayout word) {
    this.rootView = rootView;
    this.all = all;
    this.browser = browser;
    this.dwg = dwg;
    this.excel = excel;
    this.hdmi = hdmi;
    this.llWps = llWps;
    this.mind = mind;
    this.model3d = model3d;
    this.ops = ops;
    this.pdf = pdf;
    this.periodicTable = periodicTable;
    this.phoneShare = phoneShare;
    this.photo = photo;
    this.ppt = ppt;
    this.recentUseList = recentUseList;
    this.recyclerView = recyclerView;
    this.shape = shape;
    this.speed = speed;
    this.table = table;
    this.tvAll = tvAll;
    this.tvBrowser = tvBrowser;
    this.tvDiagram = tvDiagram;
    this.tvDwg = tvDwg;
    this.tvExcel = tvExcel;
    this.tvFile = tvFile;
    this.tvHdmi = tvHdmi;
    this.tvMind = tvMind;
    this.tvOps = tvOps;
    this.tvPdf = tvPdf;
    this.tvPhoneShare = tvPhoneShare;
    this.tvPhoto = tvPhoto;
    this.tvPpt = tvPpt;
    this.tvRecentList = tvRecentList;
    this.tvShape = tvShape;
    this.tvSignalSource = tvSignalSource;
    this.tvSpeed = tvSpeed;
    this.tvTable = tvTable;
    this.tvWebPicture = tvWebPicture;
    this.tvWebVideo = tvWebVideo;
    this.tvWord = tvWord;
    this.webPhet = webPhet;
    this.webPicture = webPicture;
    this.webVideo = webVideo;
    this.word = word;
  }

  /**
   * Implements ViewBinding.getRoot with the narrower ScrollView return type.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add getRoot() to a container
   * and the root gets no parent-derived layout params.
   */
  @NonNull
  public static LayoutUmindInsertPopViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmindInsertPopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the ScrollView root itself rather than parent; parent
    // is used only for layout params.
    View root = inflater.inflate(R.layout.layout_umind_insert_pop_view, parent, false);
    // attachToParent true with a null parent fails here, because addView is called on parent
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmindInsertPopViewBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so after a break it identifies the view that was not found.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the constructor call and landing
    // on the exception code after it.
    missingId: {
      id = R.id.all;
      // The generic return of findChildViewById is cast on assignment, so an all view that is
      // present but not a LinearLayout throws ClassCastException here instead of reporting a
      // missing id.
      LinearLayout all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.browser;
      LinearLayout browser = ViewBindings.findChildViewById(rootView, id);
      if (browser == null) {
        break missingId;
      }

      id = R.id.dwg;
      LinearLayout dwg = ViewBindings.findChildViewById(rootView, id);
      if (dwg == null) {
        break missingId;
      }

      id = R.id.excel;
      LinearLayout excel = ViewBindings.findChildViewById(rootView, id);
      if (excel == null) {
        break missingId;
      }

      id = R.id.hdmi;
      LinearLayout hdmi = ViewBindings.findChildViewById(rootView, id);
      if (hdmi == null) {
        break missingId;
      }

      id = R.id.ll_wps;
      LinearLayout llWps = ViewBindings.findChildViewById(rootView, id);
      if (llWps == null) {
        break missingId;
      }

      id = R.id.mind;
      LinearLayout mind = ViewBindings.findChildViewById(rootView, id);
      if (mind == null) {
        break missingId;
      }

      // Looks up model_3d and stores it in the local model3d, which the constructor then places in
      // the field of the same name.
      id = R.id.model_3d;
      LinearLayout model3d = ViewBindings.findChildViewById(rootView, id);
      if (model3d == null) {
        break missingId;
      }

      id = R.id.ops;
      LinearLayout ops = ViewBindings.findChildViewById(rootView, id);
      if (ops == null) {
        break missingId;
      }

      id = R.id.pdf;
      LinearLayout pdf = ViewBindings.findChildViewById(rootView, id);
      if (pdf == null) {
        break missingId;
      }

      id = R.id.periodic_table;
      LinearLayout periodicTable = ViewBindings.findChildViewById(rootView, id);
      if (periodicTable == null) {
        break missingId;
      }

      id = R.id.phone_share;
      LinearLayout phoneShare = ViewBindings.findChildViewById(rootView, id);
      if (phoneShare == null) {
        break missingId;
      }

      id = R.id.photo;
      LinearLayout photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.ppt;
      LinearLayout ppt = ViewBindings.findChildViewById(rootView, id);
      if (ppt == null) {
        break missingId;
      }

      // First of the two RecyclerView lookups; a view with this id that is not a RecyclerView
      // fails the cast on assignment.
      id = R.id.recent_use_list;
      RecyclerView recentUseList = ViewBindings.findChildViewById(rootView, id);
      if (recentUseList == null) {
        break missingId;
      }

      // The id here is literally recyclerView, the only camel-case id in this method.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shape;
      LinearLayout shape = ViewBindings.findChildViewById(rootView, id);
      if (shape == null) {
        break missingId;
      }

      id = R.id.speed;
      LinearLayout speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.table;
      LinearLayout table = ViewBindings.findChildViewById(rootView, id);
      if (table == null) {
        break missingId;
      }

      // From here on, the lookups cover the TextViews; a missing TextView is reported exactly like
      // a missing container.
      id = R.id.tv_all;
      TextView tvAll = ViewBindings.findChildViewById(rootView, id);
      if (tvAll == null) {
        break missingId;
      }

      id = R.id.tv_browser;
      TextView tvBrowser = ViewBindings.findChildViewById(rootView, id);
      if (tvBrowser == null) {
        break missingId;
      }

      id = R.id.tv_diagram;
      TextView tvDiagram = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagram == null) {
        break missingId;
      }

      id = R.id.tv_dwg;
      TextView tvDwg = ViewBindings.findChildViewById(rootView, id);
      if (tvDwg == null) {
        break missingId;
      }

      id = R.id.tv_excel;
      TextView tvExcel = ViewBindings.findChildViewById(rootView, id);
      if (tvExcel == null) {
        break missingId;
      }

      id = R.id.tv_file;
      TextView tvFile = ViewBindings.findChildViewById(rootView, id);
      if (tvFile == null) {
        break missingId;
      }

      id = R.id.tv_hdmi;
      TextView tvHdmi = ViewBindings.findChildViewById(rootView, id);
      if (tvHdmi == null) {
        break missingId;
      }

      id = R.id.tv_mind;
      TextView tvMind = ViewBindings.findChildViewById(rootView, id);
      if (tvMind == null) {
        break missingId;
      }

      id = R.id.tv_ops;
      TextView tvOps = ViewBindings.findChildViewById(rootView, id);
      if (tvOps == null) {
        break missingId;
      }

      id = R.id.tv_pdf;
      TextView tvPdf = ViewBindings.findChildViewById(rootView, id);
      if (tvPdf == null) {
        break missingId;
      }

      id = R.id.tv_phone_share;
      TextView tvPhoneShare = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneShare == null) {
        break missingId;
      }

      id = R.id.tv_photo;
      TextView tvPhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoto == null) {
        break missingId;
      }

      id = R.id.tv_ppt;
      TextView tvPpt = ViewBindings.findChildViewById(rootView, id);
      if (tvPpt == null) {
        break missingId;
      }

      id = R.id.tv_recent_list;
      TextView tvRecentList = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentList == null) {
        break missingId;
      }

      id = R.id.tv_shape;
      TextView tvShape = ViewBindings.findChildViewById(rootView, id);
      if (tvShape == null) {
        break missingId;
      }

      // tv_signal_source is bound to tvSignalSource, while the container looked up with id hdmi
      // has its own field.
      id = R.id.tv_signal_source;
      TextView tvSignalSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalSource == null) {
        break missingId;
      }

      id = R.id.tv_speed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      id = R.id.tv_table;
      TextView tvTable = ViewBindings.findChildViewById(rootView, id);
      if (tvTable == null) {
        break missingId;
      }

      id = R.id.tv_web_picture;
      TextView tvWebPicture = ViewBindings.findChildViewById(rootView, id);
      if (tvWebPicture == null) {
        break missingId;
      }

      id = R.id.tv_web_video;
      TextView tvWebVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvWebVideo == null) {
        break missingId;
      }

      id = R.id.tv_word;
      TextView tvWord = ViewBindings.findChildViewById(rootView, id);
      if (tvWord == null) {
        break missingId;
      }

      // The last four lookups are LinearLayouts again, from web_phet through word; a gap among
      // them is detected only after every earlier view has been found.
      id = R.id.web_phet;
      LinearLayout webPhet = ViewBindings.findChildViewById(rootView, id);
      if (webPhet == null) {
        break missingId;
      }

      id = R.id.web_picture;
      LinearLayout webPicture = ViewBindings.findChildViewById(rootView, id);
      if (webPicture == null) {
        break missingId;
      }

      id = R.id.web_video;
      LinearLayout webVideo = ViewBindings.findChildViewById(rootView, id);
      if (webVideo == null) {
        break missingId;
      }

      id = R.id.word;
      LinearLayout word = ViewBindings.findChildViewById(rootView, id);
      if (word == null) {
        break missingId;
      }

      // Reached only when every lookup is non-null; the cast throws ClassCastException if the root
      // given to bind is not a ScrollView.
      return new LayoutUmindInsertPopViewBinding((ScrollView) rootView, all, browser, dwg, excel, hdmi, llWps, mind, model3d, ops, pdf, periodicTable, phoneShare, photo, ppt, recentUseList, recyclerView, shape, speed, table, tvAll, tvBrowser, tvDiagram, tvDwg, tvExcel, tvFile, tvHdmi, tvMind, tvOps, tvPdf, tvPhoneShare, tvPhoto, tvPpt, tvRecentList, tvShape, tvSignalSource, tvSpeed, tvTable, tvWebPicture, tvWebVideo, tvWord, webPhet, webPicture, webVideo, word);
    }
    // Example: if all and browser exist but dwg does not, id still equals R.id.dwg, so the message
    // names dwg and not any later missing id.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException whose message ends with the full resource name of the
    // missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
