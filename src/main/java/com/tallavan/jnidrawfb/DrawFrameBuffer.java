/*
 * Pushes pixel rectangles to a native framebuffer library and reads whole frames back from it,
 * keeping all state in static fields. Class loading picks one of two native libraries and records
 * in isRunDraw whether loading worked; most native calls are skipped when it did not. The drawing
 * paths alpha-blend an upper pixel layer over a lower one in Java, force the result opaque, and
 * hand the rectangle to drawPixelRect_, which may add the canvas x offset. The frame readers swap
 * the channel bytes at bits 16-23 and 0-7, splitting the work across threads. Touch state drives
 * uiLock through a delayed runnable on App's handler.
 */
package com.tallavan.jnidrawfb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.tallavan.image.ImageUtil;
import com.obnetec.umind.App;
import com.obnetec.umind.constant.Constant;

public class DrawFrameBuffer {
    /**
     * Key read with SystemProperties.get; its value is searched for the markers that choose the
     * native library.
     */
    private static final String DEVICE_INFO_INCREMENTAL = "ro.system.build.version.incremental";
    private static final String LIB_JNI_DRAW = "JNIdrawFbLib";
    private static final String LIB_JNI_DRAW_4k = "JNIdrawFbLib_4k";
    /**
     * Set true in the static block, so both argb2abgr forms return pixels unchanged until a caller
     * sets it false.
     */
    public static boolean is811;
    public static boolean isRunDraw = true;
    /**
     * Holds destBmp's clipped pixels during doubleLayerDraw, while canvasDataBottom holds
     * original's.
     */
    private static int[] canvasDataTop;
    private static boolean isRefreshingScrenn;
    /**
     * Delayed release of the UI lock: it calls uiLock(0) only when no touch is down and the
     * library loaded.
     */
    private static Runnable runnableRefreshFor811;
    /**
     * Monitor used only by drawPixel to serialise its native draw calls.
     */
    private static Object lock = new Object();
    /**
     * Clipping bounds and canvas stride, copied from Constant once at class load.
     */
    private static int SCR_WIDTH = Constant.GlobalConstant.WIDTH;
    private static int SCR_HEIGHT = Constant.GlobalConstant.HEIGHT;
    private static int[] canvasDataBottom = null;
    /**
     * Stays true until initFb runs the native init; doubleLayerDraw does nothing while it is true,
     * so compositing needs initFb first and stops after closeFb.
     */
    public static boolean isClose = true;
    /**
     * Written by lockSurfaceFlinger and read by the delayed runnable; true while a finger is down.
     */
    private static Boolean isTouchDown = false;

    public static native void close();

    private static native void draw(int i, int i2, int i3, int i4, int i5, int i6);

    private static native void drawPixelRect(int i, int i2, int i3, int i4, int[] iArr);

    public static native int[] getFrame();

    public static native int getPixel(int i, int i2);

    private static native void init();

    public static native void uiLock(int i);

    static {
        is811 = true;
        // isRunDraw is declared above with true, so at class load the library is always tried.
        if (isRunDraw) {
            // 4K devices are recognised by their build's incremental version
            String version = SystemProperties.get(DEVICE_INFO_INCREMENTAL, "");
            // Without the display driver (not a board device) drawing falls back to the surface
            // copy: isRunDraw false.
            try {
                // Any of three markers in the incremental version selects the 4K library, each
                // test first checking for an empty version; every other device, including one
                // where the property is absent and the default empty string comes back, loads the
                // standard library.
                if ((!TextUtils.isEmpty(version) && version.contains("311D2")) || ((!TextUtils.isEmpty(version) && version.contains("11036701")) || (!TextUtils.isEmpty(version) && version.contains("zhaoxi")))) {
                    System.loadLibrary(LIB_JNI_DRAW_4k);
                } else {
                    System.loadLibrary(LIB_JNI_DRAW);
                }
            } catch (UnsatisfiedLinkError e) {
                // From here on initFb, closeFb, drawPixelRect_ and both uiLock paths skip their
                // native calls, and isClose stays true, so doubleLayerDraw returns early.
                isRunDraw = false;
            }
        }
        // Built once and shared by lockSurfaceFlinger, lockSurfaceFlingerNow and removeCallback,
        // so each removeCallbacks call targets this same instance.
        runnableRefreshFor811 = new Runnable() {
            @Override
            public void run() {
                // A touch-down that arrived after the post keeps the lock held;
                // lockSurfaceFlinger(true) also removes this runnable.
                if (!DrawFrameBuffer.isTouchDown.booleanValue()) {
                    try {
                        if (isRunDraw) {
                            DrawFrameBuffer.uiLock(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public static void initFb() {
        // Prevents a second native init: only the first call after load or after closeFb reaches
        // init(), and isClose is cleared before it.
        if (isRunDraw && isClose) {
            isClose = false;
            init();
        }
    }

    public static void closeFb() {
        // Marks the buffer closed and calls native close whenever the library loaded, whether or
        // not initFb had opened it.
        if (isRunDraw) {
            isClose = true;
            close();
        }
    }

    public static void drawPixel(int x, int y, int w, int h, int color0, int color1) {
        synchronized (lock) {
            draw(x, y, w, h, color0, color1);
        }
    }

    public static void drawPixelRect_(int rtx, int rty, int rtw, int rth, int[] dataABGR) {
        if (isRunDraw) {
            // When the canvas has shifted and the left multi-window side is not active, the
            // rectangle moves right by getOffsetX(); with an offset of 100, rtx 10 reaches the
            // native layer as 110. The y position, size and pixels pass through unchanged.
            if (Constant.GlobalConstant.isCanvasChange() && !Constant.GlobalConstant.isMultiWindowLeft) {
                drawPixelRect(Constant.GlobalConstant.getOffsetX() + rtx, rty, rtw, rth, dataABGR);
            } else {
                drawPixelRect(rtx, rty, rtw, rth, dataABGR);
            }
        }
    }

    /**
     * topPixs must be at least as long as bottomPixs, since the loop indexes both by the bottom
     * length. Both inputs are converted in place by argb2abgr, so callers see their arrays changed
     * whenever is811 is false.
     */
    public static void eraserUse(int rtx, int rty, int rtw, int rth, int[] bottomPixs, int[] topPixs) {
        argb2abgr(bottomPixs);
        argb2abgr(topPixs);
        int[] datatemp = new int[bottomPixs.length];
        for (int i = 0; i < bottomPixs.length; i++) {
            int top = topPixs[i];
            // Blend weighted by the upper pixel's alpha: top alpha 128 gives a ratio of about
            // 0.502, so top red 200 over bottom red 100 gives 200*0.502 + 100*0.498 = 150.2,
            // stored as 150 because the int cast truncates.
            float alphaRatio = ((top >> 24) & 255) / 255.0f;
            float bottomRatio = 1.0f - alphaRatio;
            int bottom = bottomPixs[i];
            // datatemp starts zeroed, so OR-ing in each field builds the pixel; the alpha byte is
            // forced to 0xFF, making every output pixel opaque whatever either input's alpha was.
            datatemp[i] = datatemp[i] | (-16777216);
            datatemp[i] = datatemp[i] | (((int) (((top >> 16) & 255) * alphaRatio + ((bottom >> 16) & 255) * bottomRatio)) << 16);
            datatemp[i] = datatemp[i] | (((int) (((top >> 8) & 255) * alphaRatio + ((bottom >> 8) & 255) * bottomRatio)) << 8);
            datatemp[i] = datatemp[i] | ((int) ((top & 255) * alphaRatio + (bottom & 255) * bottomRatio));
        }
        drawPixelRect_(rtx, rty, rtw, rth, datatemp);
    }

    // Swaps the red and blue channels unless running on an 811 device
    public static void argb2abgr(int[] dataARGB) {
        if (!is811) {
            for (int i = 0; i < dataARGB.length; i++) {
                int color = dataARGB[i];
                // 0x00FF0000 keeps the low byte moved up, 0xFF00FF00 keeps alpha and bits 8-15,
                // and the low byte takes bits 16-23 moved down; 0xFF112233 becomes 0xFF332211.
                dataARGB[i] = ((color << 16) & 16711680) | (-16711936 & color) | ((color >> 16) & 255);
            }
        }
    }

    public static int argb2abgr(int dataARGB) {
        if (!is811) {
            // Same swap as the array form, but returns a new value instead of writing in place.
            return (16711680 & (dataARGB << 16)) | (-16711936 & dataARGB) | (255 & (dataARGB >> 16));
        }
        return dataARGB;
    }

    /**
     * Performs the same swap of bits 16-23 and 0-7 as argb2abgr, keeping alpha and bits 8-15, but
     * runs regardless of is811.
     */
    public static void rgba2abgr(int[] datargba) {
        for (int i = 0; i < datargba.length; i++) {
            // The & 255 after the signed right shift drops the sign extension, so a set top bit
            // never leaks into the low byte.
            datargba[i] = (datargba[i] & (-16777216)) | (datargba[i] & 65280) | ((datargba[i] >> 16) & 255) | ((datargba[i] << 16) & 16711680);
        }
    }

    /**
     * Reads the region from originalBmp into an array sized pixs.length, so pixs must hold at
     * least rtw*rth entries. If getPixels throws for the region or array size, or the combine
     * throws, the catch draws pixs alone without the bitmap's pixels.
     */
    public static void drawPixelRect_(int rtx, int rty, int rtw, int rth, int[] pixs, Bitmap originalBmp) {
        try {
            int[] destPixs = new int[pixs.length];
            originalBmp.getPixels(destPixs, 0, rtw, rtx, rty, rtw, rth);
            argb2abgr(destPixs);
            // pixs goes first and the converted bitmap pixels second to ImageUtil.pixelsCombine;
            // the combined array is what reaches the native layer.
            drawPixelRect_(rtx, rty, rtw, rth, ImageUtil.pixelsCombine(pixs, destPixs));
        } catch (Exception e) {
            e.printStackTrace();
            drawPixelRect_(rtx, rty, rtw, rth, pixs);
        }
    }

    public static void doubleLayerDraw(Bitmap original, Bitmap destBmp, int posx, int posy, int bmpw, int bmph) {
        // Nothing is drawn if the framebuffer was not opened by initFb, a bitmap is missing, or
        // the two bitmaps differ in width or height.
        if (isClose) {
            return;
        }
        if (original == null || destBmp == null) {
            return;
        }
        if (original != null && destBmp != null && original.getWidth() != destBmp.getWidth()) {
            return;
        }
        if (original != null && destBmp != null && original.getHeight() != destBmp.getHeight()) {
            return;
        }
        // Because the test uses >=, a rectangle that ends exactly at the right or bottom edge also
        // enters clipping, but keeps its size since bmpw becomes SCR_WIDTH - posx.
        if (posx < 0 || posx + bmpw >= SCR_WIDTH || posy < 0 || posy + bmph >= SCR_HEIGHT) {
            if (posx < 0 && posx + bmpw > 0) {
                // Left overhang: posx -30 with bmpw 100 becomes posx 0 with bmpw 70, capped at the
                // screen width.
                bmpw = Math.min(bmpw + posx, SCR_WIDTH);
                posx = 0;
            } else {
                // A rectangle wholly left of the screen, or starting at or past its right edge, is
                // dropped without drawing.
                if (posx + bmpw <= 0) {
                    return;
                }
                if (posx + bmpw >= SCR_WIDTH) {
                    if (posx >= SCR_WIDTH) {
                        return;
                    }
                    // Right overhang: if SCR_WIDTH were 1920, posx 1900 with bmpw 100 keeps only
                    // 20 columns.
                    bmpw = SCR_WIDTH - posx;
                }
            }
            if (posy < 0 && posy + bmph > 0) {
                bmph = Math.min(bmph + posy, SCR_HEIGHT);
                posy = 0;
            } else {
                if (posy + bmph <= 0) {
                    return;
                }
                if (posy + bmph >= SCR_HEIGHT) {
                    if (posy >= SCR_HEIGHT) {
                        return;
                    }
                    if (posx < 0) {
                        posx = 0;
                    }
                    // Trims the rows below the screen: if SCR_HEIGHT were 1080, posy 1000 with
                    // bmph 200 loses 120 rows and keeps 80.
                    bmph -= (posy + bmph) - SCR_HEIGHT;
                }
            }
            // The buffers are static and reused while the clipped pixel count stays the same; a
            // new count replaces both, so their lengths always match.
            if (canvasDataBottom == null || canvasDataBottom.length != bmpw * bmph) {
                canvasDataBottom = new int[bmpw * bmph];
                canvasDataTop = new int[bmpw * bmph];
            }
        } else if (canvasDataBottom == null || canvasDataBottom.length != bmpw * bmph) {
            canvasDataBottom = new int[bmpw * bmph];
            canvasDataTop = new int[bmpw * bmph];
        }
        if (canvasDataBottom == null) {
            return;
        }
        // Both bitmaps are read over the same clipped region with stride bmpw, so index i is the
        // same screen pixel in each; original is the lower layer and destBmp the upper.
        original.getPixels(canvasDataBottom, 0, bmpw, posx, posy, bmpw, bmph);
        argb2abgr(canvasDataBottom);
        destBmp.getPixels(canvasDataTop, 0, bmpw, posx, posy, bmpw, bmph);
        argb2abgr(canvasDataTop);
        // Same opaque alpha blend as eraserUse; the result is drawn at the clipped position, where
        // drawPixelRect_ may add the canvas x offset.
        int[] datatemp = new int[canvasDataBottom.length];
        for (int i = 0; i < canvasDataBottom.length; i++) {
            float alphaRatio = ((canvasDataTop[i] >> 24) & 255) / 255.0f;
            float bottomRatio = 1.0f - alphaRatio;
            datatemp[i] = datatemp[i] | (-16777216);
            datatemp[i] = datatemp[i] | (((int) (((canvasDataTop[i] >> 16) & 255) * alphaRatio + ((canvasDataBottom[i] >> 16) & 255) * bottomRatio)) << 16);
            datatemp[i] = (((int) (((canvasDataTop[i] >> 8) & 255) * alphaRatio + ((canvasDataBottom[i] >> 8) & 255) * bottomRatio)) << 8) | datatemp[i];
            datatemp[i] = ((int) ((canvasDataTop[i] & 255) * alphaRatio + (canvasDataBottom[i] & 255) * bottomRatio)) | datatemp[i];
        }
        drawPixelRect_(posx, posy, bmpw, bmph, datatemp);
    }

    public static void lockSurfaceFlinger(boolean touchDown) {
        // Touch-down only records the state and cancels a pending release; it does not call uiLock
        // itself.
        if (touchDown) {
            isTouchDown = true;
            App.getHandler().removeCallbacks(runnableRefreshFor811);
            return;
        }
        isTouchDown = false;
        // Removing before posting leaves at most one pending release, so a burst of touch-ups
        // releases once, 300 ms after the last.
        App.getHandler().removeCallbacks(runnableRefreshFor811);
        App.getHandler().postDelayed(runnableRefreshFor811, 300L);
    }

    public static synchronized void lockSurfaceFlingerNow(boolean touchDown) {
        // Cancelling first stops a delayed release from later undoing this immediate call; 1 is
        // passed for touch-down, 0 otherwise.
        App.getHandler().removeCallbacks(runnableRefreshFor811);
        try {
            if (isRunDraw) {
                uiLock(touchDown ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class WhiteBalanceValue {
        public static float alphaRatio = 1.0f;
        public static float redRatio = 1.0f;
        public static float greenRatio = 1.0f;
        public static float blueRatio = 1.0f;
    }

    /**
     * Cancels a pending delayed release without changing isTouchDown or calling uiLock.
     */
    public static void removeCallback() {
        App.getHandler().removeCallbacks(runnableRefreshFor811);
    }

    /**
     * The frame from getFrame is converted in place, then drawn at (0,0) with stride SCR_WIDTH,
     * SCR_WIDTH by SCR_HEIGHT with alpha honoured, so it must hold at least SCR_WIDTH*SCR_HEIGHT
     * pixels.
     */
    public static synchronized void drawFrameToCanvas(final Canvas canvas) {
        final int[] data = getFrame();
        long t = System.currentTimeMillis();
        // One flag per quarter; workers set theirs under the endFlag monitor and allDone reads
        // under the same monitor, which also makes their array writes visible here before drawing.
        final boolean[] endFlag = {false, false, false, false};
        new Thread(new Runnable() {
            byte transBlue;

            @Override
            public void run() {
                // Quarter bounds use integer division and abut: for 10 pixels the ranges are 0-2,
                // 2-5, 5-7 and 7-10, covering each index once.
                for (int i = 0; i < data.length / 4; i++) {
                    // Swaps bits 16-23 with bits 0-7: save bits 16-23, clear them with 0xFF00FFFF,
                    // copy the low byte up, clear the low byte with 0xFFFFFF00, then OR the saved
                    // byte back; 0xFF112233 becomes 0xFF332211.
                    byte b = (byte) (data[i] >> 16);
                    this.transBlue = b;
                    int[] iArr = data;
                    iArr[i] = iArr[i] & (-16711681);
                    int[] iArr2 = data;
                    iArr2[i] = iArr2[i] | ((data[i] << 16) & 16711680);
                    int[] iArr3 = data;
                    iArr3[i] = iArr3[i] & (-256);
                    int[] iArr4 = data;
                    // The saved byte is sign-extended on widening; shifting left 24 and then
                    // unsigned right 24 keeps only its 8 bits, so 0x80 adds 0x80, not 0xFFFFFF80.
                    iArr4[i] = ((this.transBlue << 24) >>> 24) | iArr4[i];
                }
                synchronized (endFlag) {
                    endFlag[0] = true;
                }
            }
        }).start();
        new Thread(new Runnable() {
            byte transBlue;

            @Override
            public void run() {
                for (int i = data.length / 4; i < (data.length * 2) / 4; i++) {
                    byte b = (byte) (data[i] >> 16);
                    this.transBlue = b;
                    int[] iArr = data;
                    iArr[i] = iArr[i] & (-16711681);
                    int[] iArr2 = data;
                    iArr2[i] = iArr2[i] | ((data[i] << 16) & 16711680);
                    int[] iArr3 = data;
                    iArr3[i] = iArr3[i] & (-256);
                    int[] iArr4 = data;
                    iArr4[i] = ((this.transBlue << 24) >>> 24) | iArr4[i];
                }
                synchronized (endFlag) {
                    endFlag[1] = true;
                }
            }
        }).start();
        new Thread(new Runnable() {
            byte transBlue;

            @Override
            public void run() {
                for (int i = (data.length * 2) / 4; i < (data.length * 3) / 4; i++) {
                    byte b = (byte) (data[i] >> 16);
                    this.transBlue = b;
                    int[] iArr = data;
                    iArr[i] = iArr[i] & (-16711681);
                    int[] iArr2 = data;
                    iArr2[i] = iArr2[i] | ((data[i] << 16) & 16711680);
                    int[] iArr3 = data;
                    iArr3[i] = iArr3[i] & (-256);
                    int[] iArr4 = data;
                    iArr4[i] = ((this.transBlue << 24) >>> 24) | iArr4[i];
                }
                synchronized (endFlag) {
                    endFlag[2] = true;
                }
            }
        }).start();
        // The calling thread converts the last quarter itself.
        for (int i = (data.length * 3) / 4; i < data.length; i++) {
            byte b = (byte) (data[i] >> 16);
            data[i] = data[i] & (-16711681);
            data[i] = data[i] | ((data[i] << 16) & 16711680);
            data[i] = data[i] & (-256);
            data[i] = ((b << 24) >>> 24) | data[i];
        }
        // allDone reads only indices 0-2; this thread's quarter is finished before the wait loop
        // starts, so index 3 is not consulted.
        endFlag[3] = true;
        // The workers' ranges must be done before the frame is drawn.
        while (!allDone(endFlag)) {
            SystemClock.sleep(2L);
        }
        canvas.drawBitmap(data, 0, SCR_WIDTH, 0, 0, SCR_WIDTH, SCR_HEIGHT, true, null);
        Log.i("getFrameARGB", (System.currentTimeMillis() - t) + " ms");
    }

    /**
     * Returns true once all three worker threads have set their flags; locking the same array the
     * workers lock orders their pixel writes before the caller's reads.
     */
    private static boolean allDone(boolean[] flags) {
        synchronized (flags) {
            return flags[0] && flags[1] && flags[2];
        }
    }

    /**
     * Same four-way in-place conversion as drawFrameToCanvas, but returns the converted array
     * instead of drawing it; the log line reports the elapsed time.
     */
    public static int[] getFrameARGB() {
        final int[] data = getFrame();
        long t = System.currentTimeMillis();
        final boolean[] endFlag = {false, false, false, false};
        new Thread(new Runnable() {
            byte transBlue;

            @Override
            public void run() {
                for (int i = 0; i < data.length / 4; i++) {
                    byte b = (byte) (data[i] >> 16);
                    this.transBlue = b;
                    int[] iArr = data;
                    iArr[i] = iArr[i] & (-16711681);
                    int[] iArr2 = data;
                    iArr2[i] = iArr2[i] | ((data[i] << 16) & 16711680);
                    int[] iArr3 = data;
                    iArr3[i] = iArr3[i] & (-256);
                    int[] iArr4 = data;
                    iArr4[i] = ((this.transBlue << 24) >>> 24) | iArr4[i];
                }
                synchronized (endFlag) {
                    endFlag[0] = true;
                }
            }
        }).start();
        new Thread(new Runnable() {
            byte transBlue;

            @Override
            public void run() {
                for (int i = data.length / 4; i < (data.length * 2) / 4; i++) {
                    byte b = (byte) (data[i] >> 16);
                    this.transBlue = b;
                    int[] iArr = data;
                    iArr[i] = iArr[i] & (-16711681);
                    int[] iArr2 = data;
                    iArr2[i] = iArr2[i] | ((data[i] << 16) & 16711680);
                    int[] iArr3 = data;
                    iArr3[i] = iArr3[i] & (-256);
                    int[] iArr4 = data;
                    iArr4[i] = ((this.transBlue << 24) >>> 24) | iArr4[i];
                }
                synchronized (endFlag) {
                    endFlag[1] = true;
                }
            }
        }).start();
        new Thread(new Runnable() {
            byte transBlue;

            @Override
            public void run() {
                for (int i = (data.length * 2) / 4; i < (data.length * 3) / 4; i++) {
                    byte b = (byte) (data[i] >> 16);
                    this.transBlue = b;
                    int[] iArr = data;
                    iArr[i] = iArr[i] & (-16711681);
                    int[] iArr2 = data;
                    iArr2[i] = iArr2[i] | ((data[i] << 16) & 16711680);
                    int[] iArr3 = data;
                    iArr3[i] = iArr3[i] & (-256);
                    int[] iArr4 = data;
                    iArr4[i] = ((this.transBlue << 24) >>> 24) | iArr4[i];
                }
                synchronized (endFlag) {
                    endFlag[2] = true;
                }
            }
        }).start();
        for (int i = (data.length * 3) / 4; i < data.length; i++) {
            byte b = (byte) (data[i] >> 16);
            data[i] = data[i] & (-16711681);
            data[i] = data[i] | ((data[i] << 16) & 16711680);
            data[i] = data[i] & (-256);
            data[i] = ((b << 24) >>> 24) | data[i];
        }
        endFlag[3] = true;
        while (true) {
            if (!allDone(endFlag)) {
                try {
                    Thread.sleep(2L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("getFrameARGB", (System.currentTimeMillis() - t) + " ms");
                return data;
            }
        }
    }

    /**
     * Single-threaded variant that leaves the native frame untouched and copies WIDTH*HEIGHT
     * converted pixels into a new array; getFrame must return at least that many.
     */
    public static int[] get1080FrameARGB() {
        int[] data = getFrame();
        int[] retData = new int[Constant.GlobalConstant.WIDTH * Constant.GlobalConstant.HEIGHT];
        long t = System.currentTimeMillis();
        for (int i = 0; i < retData.length; i++) {
            int color = data[i];
            int transBlue = (color >> 16) & 255;
            // Same swap in one expression: 0xFF00FF00 keeps alpha and bits 8-15, the shifted low
            // byte fills bits 16-23, and the masked bits 16-23 fill the low byte.
            retData[i] = (color & (-16711936)) | (16711680 & (color << 16)) | (transBlue & 255);
        }
        long t2 = System.currentTimeMillis();
        return retData;
    }
}
