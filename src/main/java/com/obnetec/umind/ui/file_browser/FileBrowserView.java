/*
 * Runs a popup file browser for a whiteboard, where the mode number `type` decides the title,
 * which fields are shown, which files the presenter lists and what the confirm button does: save
 * or open a .dzd board, insert a picture, PDF, image or video, or export the board as an image or
 * PDF. show() inflates the layout, opens the popup and wires every handler; FileBrowserPresenter
 * loads listings and pushes them back through updateAdapterData. Saving and opening run on the
 * ThreadManager pool, and UI work returns through Util.runOnMainThread, with a progress dialog
 * shown before and closed after. The path label shows the internal storage root replaced by a
 * localized name, and several helpers turn it back into a real path before any file access. Fields
 * such as binding, popupWindow, default_path, localFile and data are shared by all handlers and
 * are rebuilt on each show() call.
 */
package com.obnetec.umind.ui.file_browser;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obnetec.whiteboard.ui.menu.SpaceItemDecoration;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.obnetec.umind.App;
import com.obnetec.umind.R;
import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.cut.MediaProjectionUtil;
import com.obnetec.umind.databinding.PopWindowFilebrowerBinding;
import com.obnetec.umind.entity.LocalFile;
import com.obnetec.umind.manager.ThreadManager;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.ui.page_menu.PagePresenter;
import com.obnetec.umind.util.CameraUtil;
import com.obnetec.umind.util.FileUtil;
import com.obnetec.umind.util.LogUtils;
import com.obnetec.umind.util.SharedPreferencesUtil;
import com.obnetec.umind.util.ToastUtil;
import com.obnetec.umind.util.Util;
import com.obnetec.umind.view.DazzleProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no Android lifecycle of its own; one instance can call show() again, and each call
 * inflates a fresh binding and popup that replace the previous ones.
 */
public class FileBrowserView {

    /**
     * Runtime class name, used as the LogUtils tag.
     */
    private final String TAG = this.getClass().getName();
    /**
     * Saved default folder, loaded by getCachePath from the DEFAULT_SAVE_PATH preference; an empty
     * string means none is saved, and the listing then falls back to FileUtil.getPath().
     */
    private String default_path = "";
    private OnFileBrowserViewListener listener;
    private PopWindowFilebrowerBinding binding;
    private PopupWindow popupWindow;
    private final Context context;
    /**
     * Index of the last clicked storage tab; updateAdapterData() clears the list only while this
     * is 1.
     */
    private int curTabPosition;
    /**
     * Mode code: 0 save board, 1 open board, 2 insert picture, 3 export image, 4 save PDF, 5
     * insert PDF, 6 insert image or video, as the confirm handler dispatches them.
     */
    private int type;
    /**
     * When true, sendNotification asks the listener to leave the whiteboard after a save finishes.
     */
    private boolean isExit;
    /**
     * Set by the confirm handler (true in mode 1, false in mode 0); when true, sendNotification
     * opens localFile again.
     */
    private boolean isOpen;
    /**
     * Suppresses the success toast for one sendNotification; set by savePDFFileWithoutProgress and
     * reset after the notification or on failure.
     */
    private boolean withoutNotify = false;
    /**
     * Last listing handed to updateAdapterData; the sort handlers sort this list in place. Null
     * until the first listing arrives.
     */
    private ArrayList<LocalFile> data;

    /**
     * Chosen by the three export buttons and reset to JPG on each show(); only read when confirm
     * runs in mode 3.
     */
    private FileExportType fileExportType;

    enum FileExportType {
        TYPE_JPG,TYPE_PNG,TYPE_PDF
    }
    /**
     * Last single-clicked entry, null until a click. Mode 0 compares its name to detect an
     * overwrite, and openFile loads it.
     */
    private LocalFile localFile;
    private FileBrowserAdapter adapter;
    /**
     * Current list layout, switching between the adapter's TYPE_THUMBNAIL grid and TYPE_LIST rows.
     */
    private int cacheType;
    /**
     * Only the most recent dialog is kept, because showDialog replaces this reference on every
     * call.
     */
    private DazzleProgressDialog mSaveDialog;
    private final FileBrowserPresenter mFileBrowserPresenter;
    /**
     * Set by the public save methods; sendNotification reports the saved path to it when it is
     * present.
     */
    private OnSaveFileListener onSaveFileListener;

    /**
     * The presenter receives this view so it can push listings and results back.
     */
    public FileBrowserView(Context context) {
        this.context = context;
        this.mFileBrowserPresenter = new FileBrowserPresenter(this);
    }

    public int getCurTabPosition() {
        return curTabPosition;
    }

    /**
     * Order matters here: the popup exists before the handlers use it, initAdapterThumbanil must
     * create the adapter before createTabAdapter attaches it, and getCachePath fills default_path
     * before the mode switch reads it.
     */
    public void show(View anchor, int type, boolean isExit, OnFileBrowserViewListener listener) {
        this.type = type;
        this.isExit = isExit;
        this.listener = listener;
        this.fileExportType = FileExportType.TYPE_JPG;
        this.binding = PopWindowFilebrowerBinding.inflate(LayoutInflater.from(context), null, false);
        View contentView = binding.getRoot();
        // Popup size is 442 by 282 dp, converted to pixels for the current screen.
        int wid = ConvertUtils.dp2px(442), hei = ConvertUtils.dp2px(282);

        //FileBrowserViewPop
        createFileBrowserViewPop(context, anchor, contentView, wid, hei);

        LinearLayout popFbSortCon = binding.popFbSortCon.getRoot();
        TextView popFbSortBySize = binding.popFbSortCon.popFbSortBySize;
        TextView popFbSortByTime = binding.popFbSortCon.popFbSortByTime;

        // Modes 5 and 6 have no case there, so they keep the layout's default title and fields.
        setFileBrowserViewUI(type);

        //initializes
        initAdapterThumbanil(context, binding.popFbRecyclerView);
        TabAdapter tabAdapter = createTabAdapter(context, binding.popFbList, binding.popFbRecyclerView, binding.popFbTab);
        getCachePath(binding.popFbTab,tabAdapter);

        // Sets the initial path label and starts the first listing for the mode.
        switch (type) {
            case 0:
            case 1:
                // With a saved path under the internal root, the label swaps that root for the
                // localized internal_storage text; for example, if the root were /sdcard,
                // /sdcard/Umind would show as that text followed by /Umind.
                if (!default_path.equals("")){
                    if (default_path.startsWith(FileUtil.getInternalStorage().getAbsolutePath())) {
                        String newPath = default_path.replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage));
                        binding.popFbFilePath.setText(newPath);
                    }else{
                        binding.popFbFilePath.setText(default_path);
                    }
                } else if (type == 0){
                    binding.popFbFilePath.setText(FileUtil.getPath().replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage)));
                    binding.popFbFileName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } else {
                    binding.popFbFilePath.setText(FileUtil.getPath().replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage)));
                }
                // Lists the saved folder when there is one, otherwise FileUtil.getPath().
                if (! default_path.equals("")) mFileBrowserPresenter.getDzdData(default_path);
                else mFileBrowserPresenter.getDzdData(FileUtil.getPath());
                break;
            case 2:
            case 3:
                // Picture modes start from FileUtil.getPicturePath().
                binding.popFbFilePath.setText(FileUtil.getPicturePath().replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage)));
                mFileBrowserPresenter.getPictureData(FileUtil.getPicturePath());
                break;
            case 4:
                binding.popFbFilePath.setText(FileUtil.getPicturePath().replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage)));
                mFileBrowserPresenter.getPdfDate(FileUtil.getPicturePath());
                break;
            case 5:
                // The picture-path label set here is overwritten below, so the label ends up
                // showing default_path, or FileUtil.getPath() when default_path is empty.
                binding.popFbFilePath.setText(FileUtil.getPicturePath().replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage)));
                if (!default_path.equals("")){
                    if (default_path.startsWith(FileUtil.getInternalStorage().getAbsolutePath())) {
                        String newPath = default_path.replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage));
                        binding.popFbFilePath.setText(newPath);
                    }else{
                        binding.popFbFilePath.setText(default_path);
                    }
                } else if (type == 0){
                    binding.popFbFilePath.setText(FileUtil.getPath().replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage)));
                    binding.popFbFileName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } else {
                    binding.popFbFilePath.setText(FileUtil.getPath().replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage)));
                }
                if (! default_path.equals("")) mFileBrowserPresenter.getPdfDate(default_path);
                else mFileBrowserPresenter.getPdfDate(FileUtil.getPath());
                break;
            case 6:
                // The label shows FileUtil.getPath(), but the scan starts from /storage.
                binding.popFbFilePath.setText(FileUtil.getPath().replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getResources().getString(R.string.internal_storage)));
                mFileBrowserPresenter.getImageOrVideo("/storage");
                break;
            default:
                break;
        }

        // Tab clicks record the position and reload the listing for the tab's storage device.
        binding.popFbTab.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->{
                curTabPosition = position;
                StorageDevice device = tabAdapter.getItem(position);
                if (position == 0) {
                    // A saved path starting with /storage is replaced by the internal root before
                    // tab 0 lists anything.
                    if (default_path.startsWith("/storage")){
                        default_path = FileUtil.getInternalStorage().getAbsolutePath();
                    }
                    // Nothing reloads while the label reads tab_local_storage.
                    if (!binding.popFbFilePath.getText().toString().equals(App.getContext().getString(R.string.tab_local_storage))) {
                        binding.popFbFilePath.setText(device.getPath().replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getString(R.string.internal_storage)));
                        switch (type) {
                            case 0:
                            case 1:
                                // path takes default_path when it lies under the internal root and
                                // the tab's own path when default_path is empty; otherwise it
                                // stays empty while the label shows default_path.
                                String path = "";
                                if (! default_path.equals("")){
                                    if (default_path.startsWith(FileUtil.getInternalStorage().getAbsolutePath())) {
                                        path = default_path;
                                        String newPath = path.replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getString(R.string.internal_storage));
                                        binding.popFbFilePath.setText(newPath);
                                    }else{
                                        binding.popFbFilePath.setText(default_path);
                                    }
                                } else {
                                    path = device.getPath();
                                }

                                mFileBrowserPresenter.getDzdData(path);
                                break;
                            case 2:
                            case 3:
                                mFileBrowserPresenter.getPictureData(device.getPath());
                                break;
                            case 4:
                                mFileBrowserPresenter.getPdfDate(device.getPath());
                                break;
                            case 5:
                                mFileBrowserPresenter.getPdfDate(device.getPath());
                                break;
                            case 6:
                                mFileBrowserPresenter.getImageOrVideo(device.getPath());
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // Other tabs show the raw device path in the label, and the list reloads
                    // unless the label equals the tab_usb text.
                    binding.popFbFilePath.setText(device.getPath());
                    if (!binding.popFbFilePath.getText().toString().equals(App.getContext().getString(R.string.tab_usb)))
                        refreshUsbData(device.getPath());
                }
        });

        // Switches between the five-column grid and the titled list, changing the layout manager,
        // the adapter view type and the button icon together.
        binding.popFbList.setOnClickListener(view -> {

            if (cacheType == adapter.TYPE_THUMBNAIL){
                LogUtils.d(TAG,"缩略图形式");
                binding.popFbTitleCon.setVisibility(View.VISIBLE);
                binding.popFbList.setImageResource(R.drawable.filepath_list);
                this.cacheType = adapter.TYPE_LIST;
                LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
                binding.popFbRecyclerView.setLayoutManager(layoutManager);
                adapter.updateType(adapter.TYPE_LIST);
                // initAdapterThumbanil and the grid branch below each add one SpaceItemDecoration,
                // so index 0 is that spacing, and removing it keeps the list rows unspaced.
                binding.popFbRecyclerView.removeItemDecoration(binding.popFbRecyclerView.getItemDecorationAt(0));
                adapter.notifyDataSetChanged();
            } else if (cacheType == adapter.TYPE_LIST) {
                LogUtils.d(TAG,"列表形式");
                binding.popFbTitleCon.setVisibility(View.GONE);
                binding.popFbList.setImageResource(R.drawable.filepath_thumbnail);
                cacheType = adapter.TYPE_THUMBNAIL;
                // Five columns, matching initAdapterThumbanil.
                GridLayoutManager layoutManager = new GridLayoutManager(App.getContext(), 5);
                binding.popFbRecyclerView.setLayoutManager(layoutManager);
                binding.popFbRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
                adapter.updateType(adapter.TYPE_THUMBNAIL);

                adapter.notifyDataSetChanged();
            }

        });

        // Shows or hides the sort menu; the button's activated state follows its visibility.
        binding.popFbSort.setOnClickListener(view -> {
            if (popFbSortCon.getVisibility() == View.VISIBLE) {
                popFbSortCon.setVisibility(View.GONE);
                binding.popFbSort.setActivated(false);
            } else {
                popFbSortCon.setVisibility(View.VISIBLE);
                binding.popFbSort.setActivated(true);
            }
        });

        // A single click stores the entry and fills the name field without the last extension:
        // "board.v2.dzd" becomes "board.v2", and a name with no dot is kept whole.
        adapter.setOnItemClickListener(localFile -> {
            this.localFile = localFile;
            String filename = localFile.getFileName();
            int index = filename.lastIndexOf(".");
            String stringIndex = index < 0 ? filename : filename.substring(0, index);
            binding.popFbFileName.setText(stringIndex);
        });

        // A double click reloads the listing for the given path and shows it with the internal
        // root localized.
        adapter.setOnItemDoubleClickListener((String path)->{
            refreshUsbData(path);
            binding.popFbFilePath.setText(path.replace(FileUtil.getInternalStorage().getAbsolutePath(), App.getContext().getString(R.string.internal_storage)));
        });

        // Sorts the shared list in place by size, closes the menu and redraws.
        popFbSortBySize.setOnClickListener(view -> {
            popFbSortCon.setVisibility(View.GONE);
            binding.popFbSort.setActivated(false);
            Collections.sort(data, new FileUtil.ComparatorBySize());
            adapter.replaceData(data);
            adapter.notifyDataSetChanged();
        });

        popFbSortByTime.setOnClickListener(view -> {
            popFbSortCon.setVisibility(View.GONE);
            binding.popFbSort.setActivated(false);
            Collections.sort(data, new FileUtil.ComparatorByLastModified());
            adapter.replaceData(data);
            adapter.notifyDataSetChanged();
        });
        // These only record the format; exportFile reads it when confirm runs in mode 3.
        binding.exportJpg.setOnClickListener(view -> fileExportType = FileExportType.TYPE_JPG);
        binding.exportPng.setOnClickListener(view -> fileExportType = FileExportType.TYPE_PNG);
        binding.exportPdf.setOnClickListener(view -> fileExportType = FileExportType.TYPE_PDF);
        // When a camera exists, the listener takes over and the browser closes; otherwise a
        // separate no-camera popup is centred over the anchor.
        binding.popFbTakePhoto.setOnClickListener(v -> {
            if (CameraUtil.hasBackFacingCamera() || CameraUtil.hasFrontFacingCamera()) {
                listener.onCameraClick();
                popupWindow.dismiss();
            } else {
                View noCameraView = LayoutInflater.from(App.getContext()).inflate(R.layout.pop_window_no_camrea, null);
                PopupWindow popupWindow = new PopupWindow(noCameraView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(App.getContext().getResources().getColor(android.R.color.transparent)));
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        });
        // Goes up one folder by cutting the label at its last slash, for example "<internal
        // name>/Umind/notes" becomes "<internal name>/Umind", then maps the localized prefix back
        // to the real root and relists.
        binding.popFbBack.setOnClickListener(view -> {
            String s = binding.popFbFilePath.getText().toString();
            if (s.isEmpty()){
                return;
            }
            // Stops at an empty label, the real internal root, labels ending in "usb" or in the
            // localized internal name, and any device root known to isRoot.
            if (s.equals(FileUtil.getInternalStorage().getAbsolutePath()) || s.endsWith("usb") || s.endsWith(App.getContext().getString(R.string.internal_storage)) || isRoot(s)){
                return;
            }
            s = s.substring(0, s.lastIndexOf("/"));
            binding.popFbFilePath.setText(s);
            if(s.contains(App.getContext().getString(R.string.internal_storage)))s= s.replace(App.getContext().getString(R.string.internal_storage), FileUtil.getInternalStorage().getAbsolutePath());
            refreshUsbData(s);
        });
        // Confirm dispatches on the mode; selection checks that fail return early and leave the
        // popup open.
        binding.popFbConfirm.setOnClickListener(view -> {
            switch (type) {
                case 1:
                    isOpen = true;
                    openFile(listener, popupWindow,context);
                    break;
                case 0:
                    isOpen = false;
                    String uPath = binding.popFbFilePath.getText().toString();
                    // A label that still starts with /storage, as non-zero tabs show it, blocks
                    // the save with the select_usb toast.
                    if (uPath.startsWith("/storage")) {
                        ToastUtil.showToast(R.string.select_usb);
                        return;
                    }
                    // When the selected file's name equals the typed name plus the DZD extension,
                    // a replace prompt asks first: yes saves over it, and no only closes the
                    // prompt.
                    if (localFile != null) {
                        String fileName = localFile.getFileName();
                        String s = binding.popFbFileName.getText().toString() + FileUtil.DZD;
                        if (fileName.equals(s)) {
                            View replace = LayoutInflater.from(context).inflate(R.layout.pop_window_replace, null);
                            // This local popupWindow is the prompt and hides the browser field;
                            // saveFile still dismisses the browser through this.popupWindow.
                            PopupWindow popupWindow = new PopupWindow(replace, Util.dp2px(300), Util.dp2px(140), false);
                            replace.setFocusable(true);
                            popupWindow.setFocusable(true);
                            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.showAtLocation(replace, Gravity.CENTER, 0, 0);
                            View yesButton = replace.findViewById(R.id.pop_exit_yes);
                            View noButton = replace.findViewById(R.id.pop_exit_no);
                            yesButton.setOnClickListener((View pView)->{
                                popupWindow.dismiss();
                                saveFile(listener, popupWindow, binding.popFbFilePath, binding.popFbFileName, false);
                            });
                            noButton.setOnClickListener((View pView)->{
                                popupWindow.dismiss();
                            });
                            return;
                        }
                    }
                    saveFile(listener, popupWindow, binding.popFbFilePath, binding.popFbFileName, false);
                    break;
                case 2:
                    // cachePosition below zero means nothing is selected, so the confirm does
                    // nothing.
                    int index = adapter.cachePosition;
                    if (index < 0) return;
                    popupWindow.dismiss();
                    listener.onInsertClick(adapter.getFilePath());
                    break;
                case 3:
                    popupWindow.dismiss();
                    // The label is turned back into a real folder before exporting under the typed
                    // name.
                    exportFile(fileExportType, getExportFilePath(binding.popFbFilePath.getText().toString()), binding.popFbFileName.getText().toString());
                    break;
                case 4:
                    savePdfFile(listener, popupWindow, binding.popFbFilePath, binding.popFbFileName, false);
                    break;
                case 5:
                    int pdfIndex = adapter.cachePosition;
                    if (pdfIndex < 0) return;
                    popupWindow.dismiss();
                    listener.onInsertPdfClick(adapter.getFilePath());
                    break;
                case 6:
                    int imageInde = adapter.cachePosition;
                    if (imageInde < 0) return;
                    popupWindow.dismiss();
                    // The selected file is sent by extension: .png or .jpg to onInsertImagerClick,
                    // .avi or .mp4 to onInsertVideoClick. Matching is case-sensitive, and any
                    // other file closes the popup with no callback.
                    File new_ = new File(adapter.getFilePath());
                    if (!new_.exists()) return;
                    boolean isImage = new_.getAbsolutePath().endsWith(".png") || new_.getAbsolutePath().endsWith(".jpg");
                    boolean isVideo = new_.getAbsolutePath().endsWith(".avi") || new_.getAbsolutePath().endsWith(".mp4");
                    if (isImage)listener.onInsertImagerClick(adapter.getFilePath());
                    if (isVideo)listener.onInsertVideoClick(adapter.getFilePath());
                    break;
                default:
                    break;
            }
        });
        // Cancel closes the popup, which also triggers the dismiss listener set in
        // createFileBrowserViewPop.
        binding.popFbCancel.setOnClickListener(view -> popupWindow.dismiss());
    }

    /**
     * PDF export goes through savePdfFile using the dialog's label and name field, not the path
     * and fileName arguments. For images, the whiteboard is drawn to a bitmap, saved to the file
     * returned by FileBrowserModel.getFittingFile, and reported to the listener. This runs on the
     * calling thread: the UI thread from confirm, the pool from savePNGFile.
     */
    private void exportFile(FileExportType fileExportType, String path, String fileName) {
        if(fileExportType == FileExportType.TYPE_PDF){
            savePdfFile(listener,popupWindow,binding.popFbFilePath, binding.popFbFileName,false);
        }else{
            Bitmap bitmap = Constant.GlobalConstant.whiteboard.toBitmap();
            try {
                File file = FileBrowserModel.getFittingFile(path + "/" + fileName + (fileExportType == FileExportType.TYPE_PNG ? ".png" : ".jpg"));
                FileUtils.createOrExistsFile(file);
                FileUtil.saveBitmap(context, bitmap, file.getPath());
                listener.onExportClick(path, fileName);
                // sendNotification runs only when a public save method has set onSaveFileListener.
                if (onSaveFileListener != null) {
                    sendNotification(file);
                }
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are printed, and the dialog is closed on the main thread.
                Util.runOnMainThread(this::dismissDialog);
            }
        }
    }

    /**
     * Every branch replaces the localized internal-storage name with the real root, so the result
     * is the same whichever branch matches; labels without that name pass through unchanged.
     */
    private String getExportFilePath(String s) {
        if (s.contains(context.getString(R.string.internal_storage)+"/Umind/")){
            return s.replace(context.getString(R.string.internal_storage),FileUtil.getInternalStorage().getAbsolutePath());
        } else if (s.contains(context.getString(R.string.internal_storage)+"/Umind")) {
            return s.replace(context.getString(R.string.internal_storage),FileUtil.getInternalStorage().getAbsolutePath());
        } else if (s.contains(context.getString(R.string.internal_storage))) {
            return s.replace(context.getString(R.string.internal_storage),FileUtil.getInternalStorage().getAbsolutePath());
        }
        return s;
    }

    /**
     * Loads the saved default path and checks the tab that owns it. Tab 0 is checked first, then
     * each tab whose path is a prefix of default_path is checked in order, so the last match is
     * checked last.
     */
    private void getCachePath(ListView lv_tab,TabAdapter adapter) {
        default_path = (String) SharedPreferencesUtil.get(App.getContext(),Constant.DEFAULT_SAVE_PATH,"");
        if (TextUtils.isEmpty(default_path)) {
            lv_tab.setItemChecked(0, true);
        } else {
            lv_tab.setItemChecked(0, true);
            for (int i = 0; i < adapter.getCount(); i++) {
                if (default_path.startsWith(adapter.getItem(i).getPath()))
                {
                    lv_tab.setItemChecked(i, true);
                }
            }
        }
    }

    /**
     * Requires the adapter from initAdapterThumbanil, and stores storageDevices, which isRoot and
     * the tab clicks depend on.
     */
    private TabAdapter createTabAdapter(Context context, ImageView imageView, RecyclerView recyclerView, ListView listView) {
        adapter.updateType(adapter.TYPE_THUMBNAIL);
        imageView.setImageResource(R.drawable.filepath_thumbnail);
        recyclerView.setAdapter(adapter);
        storageDevices = mFileBrowserPresenter.getStorageDevices(context);
        TabAdapter tabAdapter = new TabAdapter(storageDevices);
        listView.setAdapter(tabAdapter);
        return tabAdapter;
    }

    /**
     * Creates the file adapter, starts in the five-column grid with spacing 10, and records that
     * mode in cacheType.
     */
    private void initAdapterThumbanil(Context context, RecyclerView recyclerView) {
        adapter = new FileBrowserAdapter();
        cacheType = adapter.TYPE_THUMBNAIL;
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
    }

    /**
     * Picks the title from more_text_arr by mode. Modes 0, 3 and 4 show the name editor, mode 3
     * adds the format buttons, mode 4 fixes the type to .pdf, and mode 2 hides the camera button.
     */
    private void setFileBrowserViewUI(int type) {
        switch (type) {
            case 0:
                binding.popFbTitle.setText(context.getResources().getStringArray(R.array.more_text_arr)[0]);
                showEditConView();
                showFileNameEtView();
                break;
            case 1:
                binding.popFbTitle.setText(context.getResources().getStringArray(R.array.more_text_arr)[6]);
                break;
            case 2:
                binding.popFbTitle.setText(context.getResources().getStringArray(R.array.more_text_arr)[3]);
                binding.popFbTakePhoto.setVisibility(View.GONE);
                break;
            case 3:
                binding.popFbTitle.setText(context.getResources().getStringArray(R.array.more_text_arr)[2]);
                showEditConView();
                showFileNameTvAndTypeTV(context.getString(R.string.export_image_name), context.getString(R.string.image_type));
                binding.popFbFileTypeExport.setVisibility(View.VISIBLE);
                binding.popFbFileTypeTitleCon.setVisibility(View.GONE);
                showFileNameEtView();
                break;
            case 4:
                binding.popFbTitle.setText(context.getResources().getStringArray(R.array.more_text_arr)[1]);
                showEditConView();
                showFileNameTvAndTypeTV(context.getString(R.string.export_pdf_name), context.getString(R.string.fileType));
                binding.popFbFileType.setText(".pdf");
                binding.popFbFileType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.filetype_pdf), null, null, null);
                showFileNameEtView();
                break;
        }
    }

    private void showFileNameTvAndTypeTV(String nameString, String typeString) {
        binding.popFbFileNameTitle.setText(nameString);
        binding.popFbFileTypeTitle.setText(typeString);
    }

    private void showFileNameEtView() {
        // The default name is the current time in milliseconds; a click on the field selects it
        // all, so typing replaces it.
        binding.popFbFileName.setText(System.currentTimeMillis() + "");
        binding.popFbFileName.requestFocus();
        binding.popFbFileName.setOnClickListener(view -> binding.popFbFileName.selectAll());
    }

    private void showEditConView() {
        binding.popFbFileEditCon.setVisibility(View.VISIBLE);
    }

    /**
     * The popup takes focus, ignores outside touches and sits centred on the anchor; every
     * dismissal calls MediaProjectionUtil.cutNew(null).
     */
    private void createFileBrowserViewPop(Context context, View anchor, View contentView, int wid, int hei) {
        popupWindow = new PopupWindow(contentView, wid, hei, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(() -> MediaProjectionUtil.getInstance().cutNew(null));
    }

    /**
     * Reloads any path with the loader that fits the mode; tab changes, double clicks and the back
     * button all use it.
     */
    public void refreshUsbData(String path) {
        switch (type) {
            case 0:
            case 1:
                mFileBrowserPresenter.getDzdData(path);
                break;
            case 2:
            case 3:
                mFileBrowserPresenter.getPictureData(path);
                break;
            case 4:
            case 5:
                mFileBrowserPresenter.getPdfDate(path);
                break;
            case 6:
                mFileBrowserPresenter.getImageOrVideo(path);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a selected file. The listener is notified and the popup closes for any file, but only
     * .dzd files are loaded: the whiteboard is cleared, the dialog shown, and openDZD runs on the
     * pool, with the dialog closed on failure.
     */
    private void openFile(OnFileBrowserViewListener listener, PopupWindow popupWindow, Context context) {
        if (localFile == null) return;
        listener.onOpenClick();
        popupWindow.dismiss();
        String filePath = localFile.getFilePath();
        if (filePath.endsWith(FileUtil.DZD)) {
            Constant.GlobalConstant.whiteboard.clear();
            showDialog();
            ThreadManager.getThreadPoolProxy().exeute(()->{
                try {
                    mFileBrowserPresenter.openDZD(filePath);
                } catch (IOException | ClassNotFoundException e) {
                    LogUtils.e("报错了：" + e.getMessage());
                    Util.runOnMainThread(this::dismissDialog);
                }
            });
        }
    }

    /**
     * Same loading steps as openFile for a given path, without the popup; the stored listener lets
     * handleOpenSuccess report the result.
     */
    public void openDzdFile(String path,OnFileBrowserViewListener listener){
        this.listener = listener;
        if (path.endsWith(FileUtil.DZD)) {
            Constant.GlobalConstant.whiteboard.clear();
            showDialog();
            ThreadManager.getThreadPoolProxy().exeute(()->{
                try {
                    mFileBrowserPresenter.openDZD(path);
                } catch (IOException | ClassNotFoundException e) {
                    LogUtils.e("报错了：" + e.getMessage());
                    Util.runOnMainThread(this::dismissDialog);
                }
            });
        }
    }

    /**
     * Closes the browser popup, shows the dialog, then on the pool asks the listener for the page
     * to save, builds the real path with getFilePath, writes it with saveDZD, sets the ISSAVED
     * preference and resets the shape manager's saved state before closing the dialog on the main
     * thread.
     */
    private void saveFile(OnFileBrowserViewListener listener, PopupWindow popupWindow, TextView tv_path, EditText et_fileName,boolean isExitOrOpen) {
        this.popupWindow.dismiss();
        showDialog();
        ThreadManager.getThreadPoolProxy().exeute(()->{
            try {
                String fileNameText = et_fileName.getText().toString();
                PagePresenter page = listener.onSaveClick(fileNameText);
                String filePath = getFilePath(tv_path,fileNameText);
                mFileBrowserPresenter.saveDZD(filePath,page);
                SharedPreferencesUtil.put(App.getContext(),Constant.ISSAVED,true);
                Constant.GlobalConstant.whiteboard.getShapeManager().resetSaved();
                Util.runOnMainThread(() -> {
                    dismissDialog();
                    // When the flag is set, the selected file is opened after the save finishes.
                    if (isExitOrOpen){
                        openFile(listener, popupWindow, context);
                    }
                });
            }catch (Exception e) {
                Log.e("tt","e = "+e);
                Util.runOnMainThread(this::dismissDialog);
            }
        });
    }

    /**
     * Saves the board to path/fileName plus the DZD extension, creating the folder first; only the
     * failure path closes the progress dialog here.
     */
    public void saveDZDFile(OnFileBrowserViewListener listener,String path,String fileName,OnSaveFileListener onSaveFileListener){
        this.onSaveFileListener = onSaveFileListener;
        showDialog();
        ThreadManager.getThreadPoolProxy().exeute(()->{
            try {
                PagePresenter page = listener.onSaveClick(fileName);
                FileUtils.createOrExistsDir(path);
                String filePath = path+"/"+fileName+FileUtil.DZD;
                mFileBrowserPresenter.saveDZD(filePath,page);
                SharedPreferencesUtil.put(App.getContext(),Constant.ISSAVED,true);
                Constant.GlobalConstant.whiteboard.getShapeManager().resetSaved();
            }catch (Exception e) {
                Log.e("tt","e = "+e);
                Util.runOnMainThread(this::dismissDialog);
            }
        });
    }

    /**
     * Same as saveDZDFile but writes through the two-argument savePDF with the PDF extension.
     */
    public void savePDFFile(OnFileBrowserViewListener listener,String path, String fileName,OnSaveFileListener onSaveFileListener){
        this.onSaveFileListener = onSaveFileListener;
        showDialog();
        ThreadManager.getThreadPoolProxy().exeute(()->{
            try {
                PagePresenter page = listener.onSaveClick(fileName);
                FileUtils.createOrExistsDir(path);
                String filePath = path+"/"+fileName+FileUtil.PDF;
                mFileBrowserPresenter.savePDF(filePath,page);
                SharedPreferencesUtil.put(App.getContext(),Constant.ISSAVED,true);
                Constant.GlobalConstant.whiteboard.getShapeManager().resetSaved();
            }catch (Exception e) {
                Log.e("tt","e = "+e);
                Util.runOnMainThread(this::dismissDialog);
            }
        });
    }

    /**
     * Saves without a progress dialog, and sets withoutNotify so the next sendNotification skips
     * the toast; on failure the flag is reset on the main thread.
     */
    public void savePDFFileWithoutProgress(OnFileBrowserViewListener listener,String path, String fileName,OnSaveFileListener onSaveFileListener){
        this.onSaveFileListener = onSaveFileListener;
        withoutNotify = true;
        ThreadManager.getThreadPoolProxy().exeute(()->{
            try {
                PagePresenter page = listener.onSaveClick(fileName);
                FileUtils.createOrExistsDir(path);
                String filePath = path+"/"+fileName+FileUtil.PDF;
                mFileBrowserPresenter.savePDF(filePath,page);
                SharedPreferencesUtil.put(App.getContext(),Constant.ISSAVED,true);
                Constant.GlobalConstant.whiteboard.getShapeManager().resetSaved();
            }catch (Exception e) {
                Log.e("tt","e = "+e);
                Util.runOnMainThread(() -> withoutNotify = false);
            }
        });
    }

    /**
     * Stores the listener because exportFile calls onExportClick, and runs the PNG export on the
     * pool; the onSaveFileListener stored here makes exportFile call sendNotification.
     */
    public void savePNGFile(OnFileBrowserViewListener listener,String path, String fileName,OnSaveFileListener onSaveFileListener){
        this.onSaveFileListener = onSaveFileListener;
        this.listener = listener;
        showDialog();
        ThreadManager.getThreadPoolProxy().exeute(()->{
            try {
                exportFile(FileExportType.TYPE_PNG, path, fileName);
            }catch (Exception e) {
                Log.e("tt","e = "+e);
            }
        });
    }


    /**
     * Builds the .dzd path from the label and the name, putting the real root back for the
     * localized name: label "<internal name>/Umind/notes" and name "a" give the real root followed
     * by /Umind/notes/a and the DZD extension. Labels without the name are used as shown.
     */
    private String getFilePath(TextView tv_path, String fileNameText) {
        String filePath =tv_path.getText().toString()+"/"+fileNameText+FileUtil.DZD;
        if (filePath.contains(App.getContext().getString(R.string.internal_storage)+"/Umind/")){
            return filePath.replace(App.getContext().getString(R.string.internal_storage),FileUtil.getInternalStorage().toString());
        } else if (filePath.contains(App.getContext().getString(R.string.internal_storage)+"/Umind")) {
            return filePath.replace(App.getContext().getString(R.string.internal_storage),FileUtil.getInternalStorage().toString());
        } else if (filePath.contains(App.getContext().getString(R.string.internal_storage))) {
            String path = filePath.replace(App.getContext().getString(R.string.internal_storage), FileUtil.getInternalStorage().toString());
            if (filePath.endsWith(FileUtil.DZD)) {
                return path;
            }
            return path + File.separatorChar +fileNameText+ FileUtil.DZD;
        }
        return tv_path.getText().toString()+"/"+fileNameText+FileUtil.DZD;
    }

    /**
     * Like saveFile but for PDFs: the label is converted the same way and the three-argument
     * savePDF is called with the context, then ISSAVED is set and the shape manager's saved state
     * is reset.
     */
    private void savePdfFile(OnFileBrowserViewListener listener, PopupWindow popupWindow, TextView tv_path, EditText et_fileName,boolean isExitOrOpen) {
        this.popupWindow.dismiss();
        showDialog();
        ThreadManager.getThreadPoolProxy().exeute(()->{
            try {
                String fileNameText = et_fileName.getText().toString();
                PagePresenter page = listener.onSaveClick(fileNameText);

                String filePath = tv_path.getText().toString()+"/"+fileNameText+FileUtil.PDF;

                if (filePath.contains(App.getContext().getString(R.string.internal_storage)+"/Umind/")){
                    String path = filePath.replace(App.getContext().getString(R.string.internal_storage),FileUtil.getInternalStorage().toString());
                    LogUtils.d(TAG,"first "+path);
                    mFileBrowserPresenter.savePDF(context,path,page);
                } else if (filePath.contains(App.getContext().getString(R.string.internal_storage)+"/Umind")) {
                    String path = filePath.replace(App.getContext().getString(R.string.internal_storage),FileUtil.getInternalStorage().toString());
                    LogUtils.d(TAG, "second" + path);
                    mFileBrowserPresenter.savePDF(context,path,page);
                } else if (filePath.contains(App.getContext().getString(R.string.internal_storage))) {
                    LogUtils.d(TAG,"filePath : "+filePath);
                    String path = filePath.replace(App.getContext().getString(R.string.internal_storage), FileUtil.getInternalStorage().toString());
                    // The built filePath already ends with the PDF extension, so the first call is
                    // used.
                    if (filePath.endsWith(FileUtil.PDF)) {
                        LogUtils.d(TAG,"pdf " + path);
                        mFileBrowserPresenter.savePDF(context, path,page);
                    } else{
                        LogUtils.d(TAG,"NO pdf " + path);
                        mFileBrowserPresenter.savePDF(context, path + "/" + fileNameText + FileUtil.PDF,page);
                    }
                } else {
                    LogUtils.d(TAG,"here2");
                    mFileBrowserPresenter.savePDF(context,filePath,page);
                }
                SharedPreferencesUtil.put(App.getContext(),Constant.ISSAVED,true);
                Constant.GlobalConstant.whiteboard.getShapeManager().resetSaved();
                Util.runOnMainThread(this::dismissDialog);
            }catch (Exception e) {
                e.printStackTrace();
                Util.runOnMainThread(this::dismissDialog);
            }
        });
    }

    /**
     * Each call creates a new loading dialog and replaces the stored one.
     */
    private void showDialog(){
        LogUtils.d(TAG,"显示保存对话框");
        mSaveDialog = DazzleProgressDialog.show(context, context.getString(R.string.loading), false, null);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void dismissDialog(){
        LogUtils.d(TAG,"关闭保存对话框");
        if (mSaveDialog != null && mSaveDialog.isShowing()){
            mSaveDialog.dismiss();
        }
    }

    /**
     * Clears the list only while tab 1 is the current tab.
     */
    public void updateAdapterData() {
        if (curTabPosition == 1) updateAdapterData(new ArrayList<>());
    }

    /**
     * Posts to the main thread: hands the loaded map (keyed by integer, holding BaseShape lists)
     * to the listener, closes the dialog and marks the board as saved.
     */
    public void handleOpenSuccess(HashMap<Integer, ArrayList<BaseShape>> map) {
        Util.runOnMainThread(()->{
            listener.onOpenSuccess(map);
            dismissDialog();
            SharedPreferencesUtil.put(App.getContext(),Constant.ISSAVED,true);
        });
    }

    /**
     * The toast, the flag reset and the callback are posted to the main thread, while the isOpen
     * and isExit checks run at once on the calling thread, so they can run before the posted
     * block.
     */
    public void sendNotification(File file) {
        Util.runOnMainThread(() -> {
            dismissDialog();
            if (!withoutNotify){
                saveFileToast(file.getPath());
            }
            withoutNotify = false;
            if (onSaveFileListener != null) onSaveFileListener.onSaveFileSuccess(file.getPath());
        });
        if (isOpen) openFile(listener, popupWindow, context);
        if (isExit) listener.exitWhiteboard();
    }

    /**
     * Shows a centred custom toast with the saved path above the save_dzd_successed text.
     */
    private void saveFileToast(String message) {
        Toast toast = new Toast(Util.getContext());

        View inflate = View.inflate(Util.getContext(), R.layout.toast_file_save_success, null);
        TextView tips = (TextView) inflate.findViewById(R.id.tips);
        tips.setText(message + "\n" + Util.getContext().getString(R.string.save_dzd_successed));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(inflate);
        toast.show();
    }

    /**
     * Registers a notification channel with the given id, name and importance; NotificationChannel
     * needs Android API 26 or newer.
     */
    private void createNotificationChannel(NotificationManager notificationManager, String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The field is set right away on the caller's thread and the adapter update is posted to the
     * main thread; the sort handlers later sort this same list object.
     */
    public void updateAdapterData(ArrayList<LocalFile> data) {
        this.data = data;
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adapter.replaceData(data);
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Devices behind the tabs, filled by createTabAdapter; null until show() runs.
     */
    private List<StorageDevice> storageDevices;

    /**
     * 是否根目录
     */
    private boolean isRoot(String path) {
        // An empty path, or no known devices, counts as a root, so the back button stops.
        if (TextUtils.isEmpty(path)) return true;
        if (storageDevices == null || storageDevices.size() == 0) return true;
        for (StorageDevice device : storageDevices) {
            // Only exact matches count: a path with a trailing slash does not equal the device
            // path without one.
            if (device.getPath().equals(path)) return true;
        }
        return false;
    }


    /**
     * Callbacks to the hosting screen; onSaveClick returns the PagePresenter that the save methods
     * write out.
     */
    public interface OnFileBrowserViewListener {
        void onCameraClick();

        void onOpenSuccess(HashMap<Integer, ArrayList<BaseShape>> map);

        PagePresenter onSaveClick(String fileName);

        void onOpenClick();

        void onInsertClick(String filePath);

        void exitWhiteboard();

        void onExportClick(String path, String title);

        PagePresenter onExportPdfClick( String path);

        void onInsertVideoClick(String path);

        void onInsertImagerClick(String path);

        void onInsertPdfClick(String filePath);
    }

    /**
     * Receives the saved file's path from sendNotification.
     */
    public interface OnSaveFileListener {
        void onSaveFileSuccess(String path);
    }

}
