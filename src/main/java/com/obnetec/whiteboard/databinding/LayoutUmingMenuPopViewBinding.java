/*
 * Binds a popup menu layout: a LinearLayout root under which sit ten LinearLayouts, ten TextViews
 * and one plain View, exposed as 21 public final fields. Both inflate overloads end in bind, which
 * resolves every id in a fixed order and throws on the first that is absent, so a returned binding
 * never holds a null field. The constructor is private, so bind is the only way to obtain an
 * instance, and its parameter order must match the argument list built at the end of bind.
 */
package com.obnetec.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.obnetec.whiteboard.R;

/**
 * Binding for layout_uming_menu_pop_view.
 */
public final class LayoutUmingMenuPopViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout about;

  @NonNull
  public final LinearLayout cloud;

  @NonNull
  public final LinearLayout email;

  @NonNull
  public final LinearLayout export;

  @NonNull
  public final LinearLayout llQr;

  @NonNull
  public final LinearLayout mail;

  @NonNull
  public final LinearLayout open;

  /**
   * Unlike the other menu entries, qr is typed as a plain View, so callers get no LinearLayout
   * methods on it; it is distinct from llQr, which has its own id.
   */
  @NonNull
  public final View qr;

  @NonNull
  public final LinearLayout quit;

  @NonNull
  public final LinearLayout save;

  @NonNull
  public final LinearLayout setting;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvCloud;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvExport;

  @NonNull
  public final TextView tvMail;

  @NonNull
  public final TextView tvOpen;

  @NonNull
  public final TextView tvQr;

  @NonNull
  public final TextView tvQuit;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvSetting;

  /**
   * Parameters are positional and several share a type, so swapping two of them in the call from
   * bind would still compile and would bind the wrong views.
   */
  private LayoutUmingMenuPopViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout about, @NonNull LinearLayout cloud, @NonNull LinearLayout email, @NonNull LinearLayout export, @NonNull LinearLayout llQr, @NonNull LinearLayout mail, @NonNull LinearLayout open, @NonNull View qr, @NonNull LinearLayout quit, @NonNull LinearLayout save, @NonNull LinearLayout setting, @NonNull TextView tvAbout, @NonNull TextView tvCloud, @NonNull TextView tvEmail, @NonNull TextView tvExport, @NonNull TextView tvMail, @NonNull TextView tvOpen, @NonNull TextView tvQr, @NonNull TextView tvQuit, @NonNull TextView tvSave, @NonNull TextView tvSetting) {
    this.rootView = rootView;
    this.about = about;
    this.cloud = cloud;
    this.email = email;
    this.export = export;
    this.llQr = llQr;
    this.mail = mail;
    this.open = open;
    this.qr = qr;
    this.quit = quit;
    this.save = save;
    this.setting = setting;
    this.tvAbout = tvAbout;
    this.tvCloud = tvCloud;
    this.tvEmail = tvEmail;
    this.tvExport = tvExport;
    this.tvMail = tvMail;
    this.tvOpen = tvOpen;
    this.tvQr = tvQr;
    this.tvQuit = tvQuit;
    this.tvSave = tvSave;
    this.tvSetting = tvSetting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUmingMenuPopViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent: the root receives no layout params from a container and
    // is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUmingMenuPopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps inflate returning the menu root itself; the addView below attaches it
    // instead and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_uming_menu_pop_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUmingMenuPopViewBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; after a break it identifies which of the 21 views
    // was missing.
    int id;
    // The 21 lookups run in alphabetical order of id name and stop at the first null. For example,
    // if only tv_qr is missing, the first seventeen succeed, the eighteenth breaks out with id set
    // to R.id.tv_qr, and tv_quit, tv_save and tv_setting are never searched.
    missingId: {
      id = R.id.about;
      // findChildViewById searches the views under rootView, and this declaration casts its
      // generic return, so a view with this id that is not a LinearLayout raises
      // ClassCastException rather than the missing-view error.
      LinearLayout about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.cloud;
      LinearLayout cloud = ViewBindings.findChildViewById(rootView, id);
      if (cloud == null) {
        break missingId;
      }

      id = R.id.email;
      LinearLayout email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.export;
      LinearLayout export = ViewBindings.findChildViewById(rootView, id);
      if (export == null) {
        break missingId;
      }

      id = R.id.ll_qr;
      LinearLayout llQr = ViewBindings.findChildViewById(rootView, id);
      if (llQr == null) {
        break missingId;
      }

      id = R.id.mail;
      LinearLayout mail = ViewBindings.findChildViewById(rootView, id);
      if (mail == null) {
        break missingId;
      }

      id = R.id.open;
      LinearLayout open = ViewBindings.findChildViewById(rootView, id);
      if (open == null) {
        break missingId;
      }

      id = R.id.qr;
      View qr = ViewBindings.findChildViewById(rootView, id);
      if (qr == null) {
        break missingId;
      }

      id = R.id.quit;
      LinearLayout quit = ViewBindings.findChildViewById(rootView, id);
      if (quit == null) {
        break missingId;
      }

      id = R.id.save;
      LinearLayout save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.setting;
      LinearLayout setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.tv_about;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tv_cloud;
      TextView tvCloud = ViewBindings.findChildViewById(rootView, id);
      if (tvCloud == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_export;
      TextView tvExport = ViewBindings.findChildViewById(rootView, id);
      if (tvExport == null) {
        break missingId;
      }

      id = R.id.tv_mail;
      TextView tvMail = ViewBindings.findChildViewById(rootView, id);
      if (tvMail == null) {
        break missingId;
      }

      id = R.id.tv_open;
      TextView tvOpen = ViewBindings.findChildViewById(rootView, id);
      if (tvOpen == null) {
        break missingId;
      }

      id = R.id.tv_qr;
      TextView tvQr = ViewBindings.findChildViewById(rootView, id);
      if (tvQr == null) {
        break missingId;
      }

      id = R.id.tv_quit;
      TextView tvQuit = ViewBindings.findChildViewById(rootView, id);
      if (tvQuit == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tv_setting;
      TextView tvSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvSetting == null) {
        break missingId;
      }

      // Only reachable when all 21 lookups succeeded; the root cast requires the layout's top
      // element to be a LinearLayout.
      return new LayoutUmingMenuPopViewBinding((LinearLayout) rootView, about, cloud, email, export, llQr, mail, open, qr, quit, save, setting, tvAbout, tvCloud, tvEmail, tvExport, tvMail, tvOpen, tvQr, tvQuit, tvSave, tvSetting);
    }
    // getResourceName renders the failed id as package:type/name, so the message identifies the
    // view by its layout name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
