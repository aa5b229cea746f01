/*
 * Declares the contract for drawable shapes. draw and baleDraw render onto a Canvas with a
 * SerPaint, and the other methods move, scale, rotate or mirror the shape around a pivot.
 */
package com.obnetec.umind.inter;

import android.graphics.Canvas;

import com.obnetec.umind.serialization.SerPaint;

public interface ShapesInterface {

    void draw(Canvas c, SerPaint paint);

    //储存自身
    void baleDraw(Canvas c, SerPaint paint);

    void translate(float dx, float dy);
    //缩放
    void scale(float angle, float pivotX, float pivotY,float offset);
    //旋转
    void setRotate(float angle, float pivotX, float pivotY);
    //翻转
    void mirror(boolean isVertical, float pivotX, float pivotY);
}
