/*
 * Marker is a NewCurv stroke drawn with a semi-transparent paint that has a bevel join and a butt
 * cap. Its touch handling and drawing come unchanged from NewCurv, and clone builds a separate
 * Marker.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;

import com.blankj.utilcode.util.LogUtils;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;

public class Marker extends NewCurv implements IMarker {

    private static final int MARKER_ALPHA = 200;



    /**
     * Builds a Marker with touchSlop 2, a fresh id from bulidId, and the same cPaint object. It
     * copies the path, the recorded points (first two values of each) and the segment paths, and
     * skips any entry whose copy throws. strokeBuilder is shared rather than copied, and points is
     * not copied, so it stays null in the copy until a transform fills it.
     */
    @Override
    public BaseShape clone() {
        Marker v = new Marker(2,cPaint);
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
    /**
     * This method is static, so it hides NewCurv.initPaint instead of overriding it; alpha 200 out
     * of 255 lets strokes underneath show through.
     */
    public static SerPaint initPaint(SerPaint paint) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(SerPaint.Style.STROKE);
        paint.setStrokeJoin(SerPaint.Join.BEVEL);
        paint.setStrokeCap(SerPaint.Cap.BUTT);
        paint.setAlpha(MARKER_ALPHA);
        return paint;
    }

    public Marker(float touchSlop) {
        super(touchSlop);
    }

    /**
     * These assignments replace the SerPaint that NewCurv built from the argument, so cPaint and
     * reDrawPaint both end up as the caller's own object.
     */
    public Marker(float touchSlop, SerPaint reDrawPaint) {
        super(touchSlop, reDrawPaint);
        this.reDrawPaint = reDrawPaint;
        this.cPaint = reDrawPaint;
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint paint) {
        super.baleDraw(canvas, paint);
    }

    @Override
    public void draw(Canvas canvas, SerPaint paint) {
        super.draw(canvas, paint);
    }

}
