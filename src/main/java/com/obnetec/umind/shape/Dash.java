/*
 * Straight line drawn with a dash pattern sized from the stroke width. It changes LineShape only
 * in the path effect it applies and in committing without the base-class step.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerRectF;

public class Dash extends LineShape {

    public Dash(float touchSlop) {
        super(touchSlop);
    }

    public Dash(float touchSlop, SerPaint paint) {
        super(touchSlop, paint);
    }


    @Override
    public void setLineTypePathEffect(Paint cPaint,float strokeWidth) {
        cPaint.setPathEffect(PathEffects.getDashLine(strokeWidth));
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint cPaint) {
        // The paint is copied before the dash effect is set, so reDrawPaint keeps the caller's
        // effect while the caller's paint is left dashed.
        reDrawPaint = new SerPaint(cPaint);
        setLineTypePathEffect(cPaint,cPaint.getStrokeWidth());
        mPath.computeBounds(range,false);
        canvas.drawPath(mPath,cPaint);
        mPath.getPathPointRange();
        if (glLine==null||glLine.pointBuffer==null){
            rebuildGLLine();
        }
    }

    @Override
    public SerRectF getRange() {
        SerRectF serRectF = new SerRectF();
        if (mPath != null){
            mPath.computeBounds(serRectF,false);
            return serRectF;
        }else if (points[0]==null){
            return range;
        }else {
            serRectF.set(points[0],points[1],points[2],points[3]);
            return serRectF;
        }
    }

    @Override
    public BaseShape clone() {
        // The copy uses a touchSlop of 2 and a paint copy, and gets a fresh id and a copy of the
        // path's contours.
        Dash cShape = new Dash(2,this.cPaint);
        cShape.setId(bulidId());
        cShape.setRange(getRange());
        cShape.dx = this.dx;
        cShape.dy = this.dy;
        cShape.mPath.addPath(this.mPath);
        return cShape;
    }
}
