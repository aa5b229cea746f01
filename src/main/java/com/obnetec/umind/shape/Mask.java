/*
 * Mask is a NewCurv stroke painted with alpha 125, a bevel join and a butt cap. Its touch handling
 * and drawing are inherited unchanged, and clone produces a separate Mask.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;

import com.blankj.utilcode.util.LogUtils;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;

/**
 * 蒙版
 */
public class Mask extends NewCurv implements IMask {

    private static final int MASK_ALPHA = 125;

    public Mask(float touchSlop) {
        super(touchSlop);
    }

    /**
     * The caller's paint object replaces the SerPaint that NewCurv built from it, so later changes
     * to that paint reach this shape.
     */
    public Mask(float touchSlop, SerPaint reDrawPaint) {
        super(touchSlop, reDrawPaint);
        this.reDrawPaint = reDrawPaint;
        this.cPaint = reDrawPaint;
    }
    /**
     * This method is static and hides NewCurv.initPaint, so callers must name Mask to get the
     * roughly half-transparent alpha of 125 out of 255.
     */
    public static SerPaint initPaint(SerPaint paint) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(SerPaint.Style.STROKE);
        paint.setStrokeJoin(SerPaint.Join.BEVEL);
        paint.setStrokeCap(SerPaint.Cap.BUTT);
        paint.setAlpha(MASK_ALPHA);
        return paint;
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint paint) {
        super.baleDraw(canvas, paint);
    }

    @Override
    public void draw(Canvas canvas, SerPaint paint) {
        super.draw(canvas, paint);
    }

    /**
     * Makes a Mask with touchSlop 2, the same cPaint object and a new bulidId id. It copies the
     * path, the first two values of each recorded point and each segment path, skipping any entry
     * whose copy throws. strokeBuilder is shared with the copy, and points is not copied.
     */
    @Override
    public BaseShape clone() {
        Mask v = new Mask(2,cPaint);
        v.setId(bulidId());
        v.setRange(getRange());
        v.dx = dx;
        v.dy = dy;

        v.mPath.addPath(mPath);
        v.strokeBuilder = strokeBuilder;
        for (float[] floats : mPath.pathPoints) {
            try {
                float[] f = new float[]{floats[0], floats[1]};
                v.mPath.pathPoints.add(f);
            } catch (Exception ignore) {}
        }
        for (SerPath path : paths) {
            try {
                SerPath p = new SerPath();
                p.addPath(path);
                v.paths.add(p);
            } catch (Exception ignore) {}
        }
        LogUtils.w("修复问题", isFill);
        v.isFill = this.isFill;
        v.pathStart[0] = pathStart[0];
        v.pathStart[1] = pathStart[1];
        return v;
    }
}
