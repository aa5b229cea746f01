/*
 * Straight line drawn by dragging, with its geometry held directly in mPath. setCurrent starts or
 * extends the path from touch points, draw shows the preview and cuts mPath down to one segment
 * from start to current point, and baleDraw commits it to the canvas and builds its GL line.
 * Transforms build a fresh matrix each call and apply it to mPath itself, so the path coordinates
 * carry all edit history. points is then refreshed from the path bounds.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerPathEffect;
import com.obnetec.umind.serialization.SerRectF;
import com.obnetec.umind.util.LogUtil;
import com.obnetec.umind.util.LogUtils;

public class LineShape extends BaseShape{

    /**
     * Drag distance threshold; draw only paints the line once comparisonDistance passes with half
     * of it.
     */
    private float touchSlop = 0;
    /**
     * Bounds of the path before its first translate, captured once.
     */
    private SerRectF beforeRectF;
    private SerPathEffect cPathEffect;
    private SerPath cachePath;
    public SerPaint reDrawPaint;
    public SerMatrix cacheMatrix;
    /**
     * Running totals of translate offsets; they shadow the inherited dx and dy, so BaseShape code
     * keeps its own values.
     */
    public Float dx = 0f;
    public Float dy = 0f;
    public Float[] points;
    public SerRectF scaleRect = new SerRectF();


    public LineShape(float touchSlop) {
        this.touchSlop = touchSlop;
        points = new Float[4];
        beforeRectF = null;
        mPath = new SerPath();
        cachePath = new SerPath();
        cacheMatrix = new SerMatrix();
        cPathEffect = new SerPathEffect();
    }

    public LineShape(float touchSlop,SerPaint paint) {
        this.touchSlop = touchSlop;
        points = new Float[4];
        beforeRectF = null;
        mPath = new SerPath();
        cachePath = new SerPath();
        cacheMatrix = new SerMatrix();
        cPathEffect = new SerPathEffect();
        cPaint = new SerPaint(paint);
    }

    @Override
    public void scale(float sx, float sy, float px, float py) {
        // setScale replaces the matrix, so each call scales the current path by exactly sx and sy
        // without compounding earlier matrix state.
        cacheMatrix.setScale(sx,sy,px,py);
        mPath.transform(cacheMatrix);
        mPath.computeBounds(scaleRect,false);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
    }

    private void setPoint() {
        mPath.computeBounds(scaleRect,false);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
    }

    @Override
    public void translate(float dx, float dy) {
        // Calls the base translate before moving the path.
        super.translate(dx,dy);
        if (beforeRectF==null){
            beforeRectF = new SerRectF();
            mPath.computeBounds(beforeRectF,false);
        }
        // setTranslate replaces the matrix, so only this call's offset is applied to the
        // already-moved path.
        cacheMatrix.setTranslate(dx,dy);
        mPath.transform(cacheMatrix);
        this.dx += dx;
        this.dy += dy;
        mPath.computeBounds(scaleRect,false);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
        LogUtils.d(TAG,"LineView translate " + this.dx + " , " + this.dy);
    }

    @Override
    public void mirror(boolean flag, float mx, float my) {
        setPoint();
        float x1 = points[0],x2 = points[2],y1 = points[1],y2 = points[3];
        Matrix matrix = new Matrix();
        // Reset then concat leaves the matrix equal to the flip alone, pivoted on mx and my.
        cacheMatrix.reset();
        if(flag) {
            matrix.setScale(1, -1, mx, my);
        } else {
            matrix.setScale(-1, 1, mx, my);
        }
        cacheMatrix.postConcat(matrix);
        mPath.transform(cacheMatrix);
        setPoint();
    }

    @Override
    public void setRotate(float angles, float mx, float my) {
        // The rotation is applied to the path, but points keep the pre-rotation bounds until
        // another method refreshes them.
        cacheMatrix.setRotate(angles,mx,my);
        mPath.transform(cacheMatrix);
    }

    @Override
    public void setCurrent(float a, float b, int index, float space) {
        // The first touch resets the path to a single moveTo; later touches append lineTo, so the
        // path gathers every touch point until draw trims it. The spacing argument is always
        // passed to the base as 1.
        if (!isStart()) {
            LogUtil.e("im !isStart()!");
            super.setCurrent(a, b, index, 1);
            mPath.reset();
            mPath.moveTo(a,b);
            mPath.setPathPoints(new float[]{a,b});
        } else {
            LogUtil.e("im isStart!");
            super.setCurrent(a, b, index, 1);
            mPath.setPathPoints(new float[]{a,b});
            mPath.lineTo(a,b);
        }
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint cPaint) {
        super.baleDraw(canvas, cPaint);
        reDrawPaint = new SerPaint(cPaint);
        mPath.computeBounds(range,false);
        canvas.drawPath(mPath,cPaint);
        mPath.getPathPointRange();
        if (glLine==null||glLine.pointBuffer==null){
            rebuildGLLine();
        }
    }

    @Override
    public void draw(Canvas canvas, SerPaint paint){
        super.draw(canvas,paint);
        PointF aPoint = getStart();
        PointF bPoint = getCurrent();
        //记录颜色，画笔长度
        int color = paint.getColor();
        float strokeWidth = paint.getStrokeWidth();
        //设置画笔属性
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        paint.setPathEffect(PathEffects.getDashLine(2));
        cachePath.reset();
        // Each branch pushes the box corners outward by half the stroke width. For a start of
        // 100,100, a current point of 0,0 and width 10, the corners are 105,105, 105,-5, -5,-5 and
        // -5,105.
        if(aPoint.x >= bPoint.x) {
            if(aPoint.y >= bPoint.y) {
                cachePath.moveTo(aPoint.x + strokeWidth / 2, aPoint.y + strokeWidth / 2);
                cachePath.lineTo(aPoint.x + strokeWidth / 2, bPoint.y - strokeWidth / 2);
                cachePath.lineTo(bPoint.x - strokeWidth / 2, bPoint.y - strokeWidth / 2);
                cachePath.lineTo(bPoint.x - strokeWidth / 2, aPoint.y + strokeWidth / 2);
            } else {
                cachePath.moveTo(aPoint.x + strokeWidth / 2, aPoint.y - strokeWidth / 2);
                cachePath.lineTo(aPoint.x + strokeWidth / 2, bPoint.y + strokeWidth / 2);
                cachePath.lineTo(bPoint.x - strokeWidth / 2, bPoint.y + strokeWidth / 2);
                cachePath.lineTo(bPoint.x - strokeWidth / 2, aPoint.y - strokeWidth / 2);
            }
        } else {
            if(aPoint.y >= bPoint.y) {
                cachePath.moveTo(aPoint.x - strokeWidth / 2, aPoint.y + strokeWidth / 2);
                cachePath.lineTo(aPoint.x - strokeWidth / 2, bPoint.y - strokeWidth / 2);
                cachePath.lineTo(bPoint.x + strokeWidth / 2, bPoint.y - strokeWidth / 2);
                cachePath.lineTo(bPoint.x + strokeWidth / 2, aPoint.y + strokeWidth / 2);
            } else {
                cachePath.moveTo(aPoint.x - strokeWidth / 2, aPoint.y - strokeWidth / 2);
                cachePath.lineTo(aPoint.x - strokeWidth / 2, bPoint.y + strokeWidth / 2);
                cachePath.lineTo(bPoint.x + strokeWidth / 2, bPoint.y + strokeWidth / 2);
                cachePath.lineTo(bPoint.x + strokeWidth / 2, aPoint.y - strokeWidth / 2);
            }
        }
        cachePath.close();
        //还原画笔属性
        setLineTypePathEffect(paint,strokeWidth);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        // Drops the touch points gathered by setCurrent and keeps only the straight segment.
        mPath.reset();
        //只保留从起点到当前点的直线
        mPath.moveTo(aPoint.x, aPoint.y);
        mPath.lineTo(bPoint.x, bPoint.y);
        if(comparisonDistance(touchSlop / 2)) {
            canvas.drawPath(mPath, paint.setStrokeWidth());
        }
        // Leaves the paint with a plain line effect after the preview.
        paint.setPathEffect(PathEffects.getNormalLine(strokeWidth));
    }

    public void setRange(){
        mPath.computeBounds(range,false);
    }


    public Rect getRect() {
        // Pads the exact path bounds by half the actual stroke width plus 5, truncated to ints; a
        // width of 10 gives a padding of 10, so a left of 20.7 becomes 10.
        int strokeWidth = (int) (cPaint.getActualStrokeWidth() / 2 + 5);
        RectF serRectF = new RectF();
        mPath.computeBounds(serRectF,true);
        return new Rect((int) serRectF.left - strokeWidth,
                (int) serRectF.top - strokeWidth,
                (int) serRectF.right + strokeWidth,
                (int) serRectF.bottom + strokeWidth);
    }

    /**
     * The base ignores strokeWidth; Dash overrides this to size its dashes from it.
     */
    protected void setLineTypePathEffect(Paint cPaint,float strokeWidth) {
        cPaint.setPathEffect(cPathEffect);
    }

    public float getLength(){
        PathMeasure pathMeasure = new PathMeasure();
        // PathMeasure reports the first contour only; a segment from 0,0 to 3,4 gives 5.
        pathMeasure.setPath(mPath,false);
        return pathMeasure.getLength();
    }

    @Override
    public SerRectF getRange() {
        SerRectF serRectF = new SerRectF();
        // Both constructors create mPath, so the path bounds are used whenever it exists; the
        // stored range and the points box are only fallbacks.
        if (mPath != null){
            mPath.computeBounds(serRectF,false);
            return serRectF;
        }else if (points[0]==null){
            return this.range;
        }else {
            serRectF.set(points[0],points[1],points[2],points[3]);
            return serRectF;
        }

    }

    @Override
    public BaseShape clone() {
        // The copy uses a touchSlop of 2, a copy of the paint and the path's contours, but not
        // points.
        LineShape cShape = new LineShape(2,this.cPaint);
        cShape.setId(bulidId());
        cShape.setRange(getRange());
        cShape.dx = this.dx;
        cShape.dy = this.dy;
        cShape.mPath.addPath(this.mPath);
        return cShape;
    }
}
