package com.obnetec.umind.view;

import android.graphics.Bitmap;

import com.tallavan.jnidrawfb.DrawFrameBuffer;

/**
 * Pushes a screen rectangle of a drawing bitmap to the display through the framebuffer, ahead of
 * the surface copy. Nothing is pushed when the framebuffer path is off (DrawFrameBuffer.isRunDraw
 * false); the whiteboard's surface copy shows the drawing then.
 */
public class PaintView {

    /**
     * Opens the framebuffer for the given edit mode.
     */
    public static void initDraw(int mode) {
        DrawFrameBuffer.initFb();
    }

    /**
     * Draws the rectangle (l, t, r, b) of bitmap blended over the same rectangle of bg.
     */
    public static void handle(int l, int t, int r, int b, Bitmap bitmap, Bitmap bg) {
        if (!DrawFrameBuffer.isRunDraw || bitmap == null || DrawFrameBuffer.isClose) {
            return;
        }
        if (bg == null || bg.getWidth() != bitmap.getWidth() || bg.getHeight() != bitmap.getHeight()) {
            handle(l, t, r, b, bitmap);
            return;
        }
        l = Math.max(l, 0);
        t = Math.max(t, 0);
        r = Math.min(r, bitmap.getWidth());
        b = Math.min(b, bitmap.getHeight());
        if (r <= l || b <= t) {
            return;
        }
        DrawFrameBuffer.doubleLayerDraw(bg, bitmap, l, t, r - l, b - t);
    }

    /**
     * Draws the rectangle (l, t, r, b) of bitmap as it is, clipped to the bitmap.
     */
    public static void handle(int l, int t, int r, int b, Bitmap bitmap) {
        if (!DrawFrameBuffer.isRunDraw || bitmap == null || DrawFrameBuffer.isClose) {
            return;
        }
        l = Math.max(l, 0);
        t = Math.max(t, 0);
        r = Math.min(r, bitmap.getWidth());
        b = Math.min(b, bitmap.getHeight());
        if (r <= l || b <= t) {
            return;
        }
        int w = r - l;
        int h = b - t;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, l, t, w, h);
        DrawFrameBuffer.argb2abgr(pixels);
        DrawFrameBuffer.drawPixelRect_(l, t, w, h, pixels);
    }
}
