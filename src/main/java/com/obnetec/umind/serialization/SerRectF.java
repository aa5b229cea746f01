/*
 * Extends RectF with a private copy of its four edges: both set overloads fill the copy, reRectF
 * writes it back to left/top/right/bottom, and toRectF builds a plain RectF from it.
 */
package com.obnetec.umind.serialization;

import android.graphics.RectF;

import java.io.Serializable;

public class SerRectF extends RectF implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Only the two set overloads update these; direct writes to left, top, right or bottom, as
     * BaseShape makes on range, leave them unchanged.
     */
    private float mLeft, mTop, mRight, mBottom;

    @Override
    public void set(RectF r) {
        super.set(r);
        mLeft =  r.left;
        mTop = r.top;
        mRight = r.right;
        mBottom = r.bottom;
        left =  r.left;
        top = r.top;
        right = r.right;
        bottom = r.bottom;
    }

    @Override
    public void set(float mLeft, float mTop, float mRight, float mBottom) {
        super.set(mLeft, mTop, mRight, mBottom);
        this.mLeft = mLeft;
        this.mTop = mTop;
        this.mRight = mRight;
        this.mBottom = mBottom;
    }

    public void reRectF(){
        set(mLeft, mTop, mRight, mBottom);
    }
    public RectF toRectF(){
        return new RectF(mLeft, mTop, mRight, mBottom);
    }

    @Override
    public String toString() {
        return "{"+left+","+top+","+right+","+bottom + "}";
    }
}
