package com.obnetec.umind.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obnetec.umind.serialization.SerPath;

/**
 * The page background, saved as the first shape of a page: the chosen background (resource
 * position, colour or file path) and the background image as PNG bytes.
 */
public class BackgroundShape extends BaseShape {

    private int bgPosition = -1;
    private int bgColor = 0;
    private String bgPath;
    private byte[] bgBitmap;
    private transient Bitmap bitmap;

    public BackgroundShape() {
        mPath = new SerPath();
    }

    public int getBgPosition() {
        return bgPosition;
    }

    public void setBgPosition(int bgPosition) {
        this.bgPosition = bgPosition;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public byte[] getBgBitmap() {
        return bgBitmap;
    }

    public void setBgBitmap(byte[] bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    /**
     * After a reload only the bytes are left; the image is decoded from them.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && bgBitmap != null) {
            bitmap = BitmapFactory.decodeByteArray(bgBitmap, 0, bgBitmap.length);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
