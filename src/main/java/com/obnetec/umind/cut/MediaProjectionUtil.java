package com.obnetec.umind.cut;

import android.graphics.Bitmap;

import com.obnetec.umind.constant.Constant.GlobalConstant;

/**
 * Keeps a capture of the board as it shows on screen (background and drawing). The capture is
 * taken from the board itself.
 */
public class MediaProjectionUtil {

    public interface OnCutCallback {
        void onCut(Bitmap bitmap);
    }

    private static final MediaProjectionUtil INSTANCE = new MediaProjectionUtil();

    private Bitmap cacheBitmap;

    public static MediaProjectionUtil getInstance() {
        return INSTANCE;
    }

    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    /**
     * Takes a new capture; the callback, when given, receives it (null when there is no board to
     * capture yet).
     */
    public void cutNew(OnCutCallback callback) {
        Bitmap bitmap = null;
        if (GlobalConstant.whiteboard != null && GlobalConstant.whiteboard.getBitmap() != null) {
            bitmap = GlobalConstant.whiteboard.toBitmap();
            cacheBitmap = bitmap;
        }
        if (callback != null) {
            callback.onCut(bitmap);
        }
    }

    public void clearCut() {
        cacheBitmap = null;
    }
}
