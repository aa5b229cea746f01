/*
 * Holds the view it reports to and a FileBrowserModel of its own; each listing and saving method
 * passes a path and a view callback to the model, so when the view hears back depends on the
 * model. openDZD hands the model's result to the view in the same call, so handleOpenSuccess runs
 * only if the model returns without throwing. Its IOException or ClassNotFoundException reaches
 * the caller.
 */
package com.obnetec.umind.ui.file_browser;

import android.content.Context;

import com.obnetec.umind.ui.page_menu.PagePresenter;

import java.io.IOException;
import java.util.List;

/**
 * Hands the file browser's requests to FileBrowserModel and its results back to the view:
 * listings to updateAdapterData, saved files to sendNotification, opened boards to
 * handleOpenSuccess.
 */
public class FileBrowserPresenter {
    private final FileBrowserView view;
    private final FileBrowserModel model = new FileBrowserModel();

    public FileBrowserPresenter(FileBrowserView view) {
        this.view = view;
    }

    public void getDzdData(String path) {
        model.getDzdData(path, view::updateAdapterData);
    }

    public void getPictureData(String path) {
        model.getPictureData(path, view::updateAdapterData);
    }

    public void getPdfDate(String path) {
        model.getPdfDate(path, view::updateAdapterData);
    }

    public void getImageOrVideo(String path) {
        model.getImageOrVideo(path, view::updateAdapterData);
    }

    public List<StorageDevice> getStorageDevices(Context context) {
        return model.getStorageDevices(context);
    }

    public void openDZD(String path) throws IOException, ClassNotFoundException {
        view.handleOpenSuccess(model.openDZD(path));
    }

    public void saveDZD(String path, PagePresenter pagePresenter) throws Exception {
        model.saveDZD(path, pagePresenter, view::sendNotification);
    }

    public void savePDF(String path, PagePresenter pagePresenter) throws Exception {
        model.savePDF(path, pagePresenter, view::sendNotification);
    }

    public void savePDF(Context context, String path, PagePresenter pagePresenter) throws Exception {
        // The context is not passed on; this overload behaves like the two-argument savePDF.
        savePDF(path, pagePresenter);
    }
}
