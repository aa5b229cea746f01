package com.obnetec.umind.entity;

import android.graphics.Bitmap;

/**
 * A page's zoom, offsets and background, kept while another page is shown.
 */
public class ScaleInfo {
    public int bgPosition;
    public float strokeSize;
    public float glDx, glDy;
    public float dx, dy;
    public String bgPath;
    public int bgColor;
    public float mScale;
    public float glScale;
    public Bitmap bgColorBitmap;
}
