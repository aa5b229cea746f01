package com.obnetec.umind.serialization;

import com.obnetec.umind.shape.BaseShape;

import java.io.Serializable;

/**
 * A picture as boards saved it before BitmapShape: its encoded bytes, id, layer, offset, bounds and
 * matrix. Reading such a board turns it back into a BitmapShape.
 */
public class SerBitmap extends BaseShape implements Serializable {
    private String mXId;
    private int mIndex;
    private byte[] bitmapBytes;
    private float mLeft, mTop, mRight, mBottom;
    private float[] mImageMatrix;

    public String getmXId() {
        return mXId;
    }

    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public byte[] getBitmapBytes() {
        return bitmapBytes;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public float getmLeft() {
        return mLeft;
    }

    public float getmTop() {
        return mTop;
    }

    public float getmRight() {
        return mRight;
    }

    public float getmBottom() {
        return mBottom;
    }

    public float[] getmImageMatrix() {
        return mImageMatrix;
    }
}
