/*
 * Lists local documents, pictures, PDFs and image/video files off the calling thread, and saves or
 * reopens whiteboard pages. Listing runs on the shared thread pool and hands the result to the
 * given callback from that worker thread. Saving to the custom format serializes the page map and
 * then the JPEG bytes found in the cache directory into one object stream. Opening reads both
 * objects back in that same order, rebuilds the cache directory with numbered .jpg and per-page
 * .evg files, and returns the map. Saving to PDF renders each cached page to a bitmap and writes
 * one PDF page per bitmap.
 */
package com.obnetec.umind.ui.file_browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.FileUtils;
import com.obnetec.umind.constant.Constant.GlobalConstant;
import com.obnetec.umind.entity.LocalFile;
import com.obnetec.umind.entity.UndoRedoPacketObject;
import com.obnetec.umind.ktx.WhiteboardKtxKt;
import com.obnetec.umind.manager.ThreadManager;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.ui.page_menu.PagePresenter;
import com.obnetec.umind.util.BitmapUtil;
import com.obnetec.umind.util.ByteUtil;
import com.obnetec.umind.util.FileUtil;
import com.obnetec.umind.util.LogUtils;
import com.obnetec.umind.view.Whiteboard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no state apart from the log tag, so one instance can serve any number of calls.
 */
public class FileBrowserModel {

    private String TAG = this.getClass().getName();

    public void getDzdData(final String filePath, final OnLoadFileCallBack callBack) {
        ThreadManager.getThreadPoolProxy().exeute(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalFile> listDzdFile = FileUtil.listDzdFile(new File(filePath));
                // The callback runs on the pool thread, not the main thread, so a UI caller must
                // switch threads before touching views.
                callBack.onLoadFileSuccess(listDzdFile);
            }
        });
    }

    public void getPictureData(final String filePath, final OnLoadPictureCallBack callBack) {
        ThreadManager.getThreadPoolProxy().exeute(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalFile> lisPictures = FileUtil.listPictures(new File(filePath));
                callBack.onLoadPictureSuccess(lisPictures);
            }
        });
    }

    public void getPdfDate(String filePath, final OnLoadPictureCallBack callBack) {
        ThreadManager.getThreadPoolProxy().exeute(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalFile> lisDzdFile = FileUtil.getData(new File(filePath), FileUtil.PDF);

                callBack.onLoadPictureSuccess(lisDzdFile);
            }
        });
    }

    /**
     * 获取图片和视频文件
     */
    public void getImageOrVideo(String filePath, final OnLoadPictureCallBack callBack) {
        ThreadManager.getThreadPoolProxy().exeute(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalFile> lisDzdFile = FileUtil.getImageVideo(new File(filePath));
                callBack.onLoadPictureSuccess(lisDzdFile);
            }
        });
    }

    /**
     * 保存自定义文件
     */
    public void saveDZD(String filePath, PagePresenter pagePresenter, final OnSaveListener listener) throws Exception {
        // The map is keyed by page index, and openDZD later reads it back with keys 0 to size-1.
        HashMap<Integer, ArrayList<BaseShape>> map = pagePresenter.getCacheDataList();
        // Picks a name that does not clash with an existing file, so a save never overwrites an
        // earlier document.
        File newFile = getFittingFile(filePath);
        FileUtils.createOrExistsFile(newFile);
        FileOutputStream fileOutputStream = new FileOutputStream(newFile);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // The write order matters: openDZD reads the map first and the image list second.
            oos.writeObject(map);//第一次写 map

             /*写入 图片*/
            ArrayList<byte[]> list = new ArrayList<byte[]>();
            File cacheFile = new File(FileUtil.getCachePath());
            try {
                if (cacheFile.exists() && cacheFile.isDirectory()) {//判断路径是否存在
                    File[] lisFiles = cacheFile.listFiles();
                    LogUtils.d(TAG, "lisFiles.length:" + lisFiles.length);
                    for (File listFile : lisFiles) {
                        LogUtils.d(TAG, "listFile.getAbsolutePath(): " + listFile.getAbsolutePath());
                        // Only .jpg entries go into the file, and they are stored in listFiles
                        // order, which also sets the numbers openDZD gives them on restore.
                        if (listFile.getAbsolutePath().endsWith(".jpg")) {
                            byte[] bb = ByteUtil.readStream(listFile.getAbsolutePath());
                            LogUtils.d(TAG, "saveDZD() byte[] :" + bb.length);
                            list.add(bb);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            oos.writeObject(list);//第二次写 图片List集合
            oos.flush();
            oos.close();

            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            try {
                fileOutputStream.close();
            } catch (IOException ignored) {
            }
            newFile.delete();
            throw e;
        }
        listener.onSaveSuccess(newFile);
    }

    /**
     * 保存pdf格式文件
     */
    public void savePDF(String filePath, PagePresenter pagePresenter, final OnSaveListener listener) throws Exception {
        try {
            // Empties the upload cache directory and then removes it, but only if it held at least
            // one file.
            File cacheFile = new File(FileUtil.getCacheUploadPath());
            if (cacheFile.exists() && cacheFile.isDirectory()) {//判断路径是否存在
                File[] lisFiles = cacheFile.listFiles();
                if (lisFiles != null && lisFiles.length > 0) {
                    for (File file : lisFiles) {
                        file.delete();
                    }
                    cacheFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Whiteboard whiteboard = GlobalConstant.whiteboard;
        int totalIndex = pagePresenter.getTotalIndex();

        List<Bitmap> bitmaps = new LinkedList<>();
        // Page numbers run from 1 to totalIndex, while the cache map uses 0-based keys, so each
        // key from 0 to totalIndex-1 must be present or addAll gets null.
        for (int i = 1; i <= totalIndex; i++) {
            ArrayList<BaseShape> baseShapes = pagePresenter.getCacheDataList().get(i - 1);
            UndoRedoPacketObject packetOBJ = new UndoRedoPacketObject();
            packetOBJ.mAllList = new ArrayList<>();
            packetOBJ.mAllList.addAll(baseShapes);
            bitmaps.add(WhiteboardKtxKt.createShareBitmap(whiteboard,packetOBJ.mAllList));
        }

        File newFile = getFittingFile(filePath);
        FileUtils.createOrExistsFile(newFile);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);//不填充
        paint.setStrokeWidth(6);  //线的宽度
        paint.setColor(Color.RED);
        paint.setAntiAlias(true); //去除锯齿
        paint.setStrokeJoin(Paint.Join.ROUND); //描边处理,仅限Style.STROKE或FILL_OR_STROKE使用
        PdfDocument document = new PdfDocument();
        for (Bitmap bitmap : bitmaps) {
            // Every page has the board's full size and is created with page number 1.
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(GlobalConstant.WIDTH, GlobalConstant.HEIGHT, 1).create());
            //通过它可以拿到Canvas，但是这些Pdf相关的内容是不向外暴露的
            //我们需要调用下面的方法把绘制的内容写入到输出流中
            page.getCanvas().drawBitmap(bitmap, 0, 0, paint);
            document.finishPage(page);
        }
        // The document is closed in the finally block even when writeTo fails, so its native
        // resources are released either way.
        FileOutputStream pdfOutputStream = new FileOutputStream(newFile);
        try {
            document.writeTo(pdfOutputStream);
        } finally {
            pdfOutputStream.close();
            document.close();
        }

        // An empty output is reported as null instead of as a file, so listeners must check for
        // null.
        if (newFile.length() > 0) {
            listener.onSaveSuccess(newFile);
        } else {
            listener.onSaveSuccess(null);
        }
    }

    /**
     * Appends "(n)" before the extension until the name is free. Example: if "note.dzd" and
     * "note(1).dzd" both exist, the loop tries "note(1).dzd" and then returns "note(2).dzd". The
     * name must contain a dot; otherwise lastIndexOf gives -1 and substring throws.
     */
    static File getFittingFile(String filePath) {
        File file = new File(filePath);
        String parent = file.getParent();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String s1 = name.substring(0, dot);
        String s2 = name.substring(dot);
        int i = 1;
        // Each retry rebuilds the name from the original base, so the suffixes replace each other
        // instead of piling up as "(1)(2)".
        while (file.exists()) {
            name = s1 + "(" + i + ")" + s2;
            file = new File(parent, name);
            i++;
        }
        return file;
    }

    /**
     * 读取自定义文件
     */
    public HashMap<Integer, ArrayList<BaseShape>> openDZD(String filePath) throws IOException, ClassNotFoundException {
        LogUtils.d(TAG, "openDZD()");
        // Deletes and recreates the cache directory so that images and pages left by an earlier
        // document cannot mix with this one.
        File cacheFile = new File(FileUtil.getCachePath());
        if (cacheFile.exists()) {
            FileUtils.delete(cacheFile);
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        /*取出map 正常*/
        File file = new File(filePath);
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            ObjectInputStream objectInputStream = new ObjectInputStream(bufferedInputStream) {
                // A document holds only the board's own classes, Java and Kotlin collections and
                // plain values, and arrays of them. Any other class is refused before it is loaded.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Strips leading array brackets and the object-array 'L', so
                    // "[Ljava.util.ArrayList;" is checked as "java.util.ArrayList;". A primitive
                    // array such as "[B" shrinks to "B", whose length of 1 lets it pass.
                    String name = desc.getName().replaceFirst("^\\[+L?", "");
                    if (name.length() > 1 && !name.startsWith("com.obnetec.") && !name.startsWith("java.lang.")
                            && !name.startsWith("java.util.") && !name.startsWith("kotlin.")) {
                        throw new InvalidClassException(desc.getName(), "not a document class");
                    }
                    return super.resolveClass(desc);
                }
            };
            /*没有另外封装 汲取这一数据对象*/
            @SuppressWarnings("unchecked")
            HashMap<Integer, ArrayList<BaseShape>> dzd = (HashMap<Integer, ArrayList<BaseShape>>) objectInputStream.readObject();

            /*取出image 正常*/
            ArrayList<byte[]> list = (ArrayList<byte[]>) objectInputStream.readObject();
            // Pre-increment numbers the restored images from 1, so the first becomes "1.jpg" in
            // the cache directory.
            int off = 0;
            for (byte[] b : list) {
                BitmapUtil.byteArrayToBitmap(b, ++off + "");//存储图片
            }

            // Assumes page keys are exactly 0 to size-1. Page i is written to "(i+1).evg", so key
            // 0 becomes "1.evg".
            for (int i = 0; i < dzd.size(); i++) {
                File evgFile = new File(FileUtil.getCachePath() + "/" + (i + 1) + ".evg");
                // A stale .evg file is replaced, and FileOutputStream would also truncate it.
                if (evgFile.exists()) {
                    evgFile.delete();
                    evgFile.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(evgFile);
                try {
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(fileOutputStream));
                    objectOutputStream.writeObject(dzd.get(i));
                    objectOutputStream.flush();
                    objectOutputStream.close();
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
            }
            objectInputStream.close();
            LogUtils.d(TAG, "dzd.size : " + dzd.size());
            return dzd;
        } finally {
            fileInputStream.close();
        }
    }

    /**
     * The internal entry is always first, with type 1. It is followed by a type 2 entry for each
     * /storage child whose name starts with "sda".
     */
    public List<StorageDevice> getStorageDevices() {
        List<StorageDevice> storageDevices = new ArrayList<>();
        StorageDevice internalDevice = new StorageDevice(1, "/mnt/sdcard");
        storageDevices.add(internalDevice);
        //U盘
        File file = new File("/storage");
        File[] sda = file.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.getName().startsWith("sda")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // listFiles returns null if /storage cannot be read, and then only the internal entry is
        // returned.
        if (sda != null && sda.length > 0) {
            for (int i = 0; i < sda.length; i++) {
                File f = sda[i];
                StorageDevice uDevice = new StorageDevice(2, f.getPath());
                storageDevices.add(uDevice);
            }
        }
        return storageDevices;
    }

    /**
     * 通过androidFile获取路径
     */
    public List<StorageDevice> getStorageDevices(Context context) {
        List<StorageDevice> storageDevices = new ArrayList<>();
        StorageDevice emulatedDevice = new StorageDevice(1, "/mnt/sdcard");
        storageDevices.add(emulatedDevice);
        // Only removable volumes are added, and each is reduced to its root. Example:
        // ".../storage/ABCD-1234/Android/data/pkg/files" gives "/storage/ABCD-1234".
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        for (File file : files) {
            if (file != null && Environment.isExternalStorageRemovable(file)) {
                String path = file.getPath();
                if (!TextUtils.isEmpty(path)) {
                    String[] pathName = path.split("/Android/");
                    String rootFilePath = "";
                    // A path that begins with "/Android/" leaves an empty first part, so
                    // "/storage" is used in its place.
                    if (TextUtils.isEmpty(pathName[0])) {
                        rootFilePath = "/storage";
                    } else {
                        rootFilePath = pathName[0];
                    }
                    StorageDevice storageDevice = new StorageDevice(2, rootFilePath);
                    storageDevices.add(storageDevice);
                }
            }
        }
        return storageDevices;
    }

    /**
     * 数据回调接口
     */
    public interface OnLoadPictureCallBack {

        /**
         * Called once per request with the list built by FileUtil, from the pool thread.
         */
        void onLoadPictureSuccess(ArrayList<LocalFile> picture);

    }

    public interface OnLoadFileCallBack {
        /**
         * Receives the document list from getDzdData, on the pool thread.
         */
        void onLoadFileSuccess(ArrayList<LocalFile> dzd);
    }

    public interface OnSaveListener {
        /**
         * Gets the saved file. From savePDF it can also get null when the written PDF is empty.
         */
        void onSaveSuccess(File file);
    }
}
