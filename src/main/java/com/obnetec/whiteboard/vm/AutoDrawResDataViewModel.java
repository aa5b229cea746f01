/*
 * Keeps AutoDraw pictures in an autodraw folder under the app cache and answers searches from that
 * folder. loadAutoDrawResData reads the server's index as a JSON array of names and downloads each
 * name.png that is not yet on disk. getSearchItems collects the cached files whose name contains
 * the search word. It posts them, together with the caller's rect, isDraw and shapes, to
 * autoDrawResItems. Both methods queue work on one single-thread executor, so a search queued
 * after a load sees every file that load wrote. onCleared shuts the executor down.
 */
package com.obnetec.whiteboard.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ConvertUtils;
import com.obnetec.umind.constant.Constant;
import com.obnetec.umind.serialization.SerRectF;
import com.obnetec.umind.shape.BaseShape;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AutoDraw pictures: the resource server's list is fetched once into the cache folder; a search
 * answers with the cached pictures whose name holds the recognised word.
 */
public class AutoDrawResDataViewModel extends AndroidViewModel {

    private final MutableLiveData<AutoDrawUiStatus> autoDrawResItems = new MutableLiveData<>();
    /**
     * One thread runs loads and searches in the order they were queued, so this view model's tasks
     * never write and list the folder at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final File resDir;

    public AutoDrawResDataViewModel(@NonNull Application application) {
        super(application);
        resDir = new File(application.getCacheDir(), "autodraw");
    }

    public MutableLiveData<AutoDrawUiStatus> getAutoDrawResItems() {
        return autoDrawResItems;
    }

    private static String server() {
        // The index and the pictures share this base: a name cat is fetched from the base plus
        // cat.png.
        return "http://" + Constant.server() + "/autodraw/";
    }

    /** Downloads the pictures the server lists and that are not yet cached. */
    public void loadAutoDrawResData() {
        executor.execute(() -> {
            try {
                resDir.mkdirs();
                JSONArray names = new JSONArray(new String(read(server() + "index"), "UTF-8"));
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    File file = new File(resDir, name + ".png");
                    // A file already present is kept without checking its content, so a repeated
                    // load fetches only missing names.
                    if (file.exists()) continue;
                    // Each picture has its own catch, so a failing name is skipped and the rest
                    // still load. A failing index read ends the load with nothing downloaded.
                    try {
                        byte[] data = read(server() + URLEncoder.encode(name, "UTF-8") + ".png");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Posts the cached pictures whose name contains text (any case); the list may be empty. */
    public void getSearchItems(String text, SerRectF rect, boolean isDraw, List<BaseShape> shapes) {
        executor.execute(() -> {
            List<String> items = new ArrayList<>();
            // Matching is a case-insensitive substring test on the whole file name. For example, "
            // Cat " becomes cat and matches cat.png and bobcat.png. A blank word matches nothing.
            String word = text.trim().toLowerCase(Locale.ROOT);
            // listFiles returns null when the folder does not exist yet, for example before any
            // load ran. The result is then an empty list.
            File[] files = resDir.listFiles();
            if (files != null && !word.isEmpty()) {
                for (File file : files) {
                    if (file.getName().toLowerCase(Locale.ROOT).contains(word)) {
                        items.add(file.getAbsolutePath());
                    }
                }
            }
            // A result is posted even when empty, so each search gets an answer. postValue
            // delivers it on the main thread, and if several are posted before delivery, only the
            // last arrives.
            autoDrawResItems.postValue(new AutoDrawUiStatus(items, rect, isDraw, shapes));
        });
    }

    /**
     * Reads the whole body into memory. getInputStream throws on an error status, and the callers'
     * catch blocks absorb that.
     */
    private static byte[] read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return ConvertUtils.inputStream2Bytes(in);
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onCleared() {
        // After shutdown, queued and running tasks still finish, but new execute calls are
        // rejected.
        executor.shutdown();
    }
}
