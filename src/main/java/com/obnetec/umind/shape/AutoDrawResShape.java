package com.obnetec.umind.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerRectF;

/**
 * An AutoDraw picture: the image file at path, scaled to the box it replaces and placed by the
 * matrix. It is kept like any bitmap shape.
 */
public class AutoDrawResShape extends BitmapShape {

    public String path;

    public AutoDrawResShape(String path, SerPaint paint, SerRectF rect, SerMatrix matrix) {
        super(load(path, rect), matrix);
        this.path = path;
        this.cPaint = new SerPaint(paint);
    }

    private static Bitmap load(String path, SerRectF rect) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IllegalArgumentException("no image at " + path);
        }
        int width = Math.max(1, Math.round(rect.width()));
        int height = Math.max(1, Math.round(rect.height()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
