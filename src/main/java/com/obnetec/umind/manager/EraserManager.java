package com.obnetec.umind.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.obnetec.umind.view.Whiteboard;

/**
 * The whiteboard's eraser state shared with the selection and the activity: the special
 * background for the pixel restore, the hill rebuild request and the time of the last lift.
 * Erasing itself is done by EraserManagerKt.
 */
public class EraserManager {

    public final EraserAction mEraserAction = new EraserAction();

    private final Context context;
    private final Whiteboard whiteboard;

    public EraserManager(Context context, Whiteboard whiteboard) {
        this.context = context;
        this.whiteboard = whiteboard;
    }

    public static class EraserAction {
        public boolean needToRebuildHill = false;
        public Bitmap specialBg = null;
        public long lastUp = 0L;
    }
}
