/*
 * Draws an ellipse that the user drags out between a start point and the current point, and keeps
 * its outline as a path that later edits change in place. During a drag, setCurrent records the
 * points and draw rebuilds mPath as an ellipse inscribed in the box spanned by getStart() and
 * getCurrent(). baleDraw then renders the finished path, filled or stroked. scale, translate,
 * setRotate and mirror each load the shared scratch cacheMatrix and apply it to mPath and
 * pathStart. getAllowFill measures the enclosed area to decide whether filling is offered, and
 * getRange and clone read the current path bounds.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerPathEffect;
import com.obnetec.umind.serialization.SerRectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Use for the draw the circle.
 */
public class Oval extends BaseShape{
    /**
     * Running sum of every offset passed to translate; no other method here changes it.
     */
    public Float dx = 0.0f,dy = 0.0f;
    /**
     * Scratch rectangle that receives the path bounds before they are copied into points.
     */
    public SerRectF scaleRect = new SerRectF();
    /**
     * Path bounds as left, top, right, bottom; all four stay null until scale, translate or mirror
     * fills them, which getRange checks before using them.
     */
    public Float[] points = new Float[4];
    /**
     * Mainly used to save the starting point and end points after the start point
     */
    float[] pathStart = new float[2];
    /**
     * cacheMatrix also maps pathStart in every transform; pathEnd is written only by getAllowFill.
     */
    float[] pathEnd   = new float[2];
    /**
     * The touch error
     */
    private  float touchSlop = 0.0f;
    /**
     * Caching Path
     */
    private SerPath cachePath;
    /**
     * Scratch matrix reused by each transform; every call overwrites it before use, so nothing
     * carries over between calls.
     */
    public SerMatrix cacheMatrix;
    /**
     * A fresh effect that draw puts back on the paint after building the guide, replacing the dash
     * effect set there.
     */
    private SerPathEffect cPathEffect;
    /**
     * Set by baleDraw to a new SerPaint built from the paint of the last final draw.
     */
    public SerPaint reDrawPaint;

    /**
     * Half of touchSlop is the threshold handed to comparisonDistance before the ellipse is drawn
     * during a drag.
     */
    public Oval(float touchSlop){
        super();
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        cachePath = new SerPath();
        cacheMatrix = new SerMatrix();
        cPathEffect = new SerPathEffect();
    }

    public Oval(float touchSlop, SerPaint paint){
        super();
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        cachePath = new SerPath();
        cacheMatrix = new SerMatrix();
        cPathEffect = new SerPathEffect();
        // cPaint is set to a new SerPaint built from the given paint; clone passes cPaint on to
        // the copy.
        cPaint = new SerPaint(paint);
    }
    @Override
    public void scale(float sx, float sy, float px, float py) {
        // setScale replaces the matrix and keeps the pivot fixed: sx 2 about px 100 moves x 150 to
        // 100 + 2·50 = 200.
        cacheMatrix.setScale(sx,sy,px,py);
        mPath.transform(cacheMatrix);
        mPath.computeBounds(scaleRect, false);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
        // mapPoints rewrites pathStart in place, so the stored start follows the outline.
        cacheMatrix.mapPoints(pathStart);
    }

    @Override
    public void translate(float x, float y) {
        mPath.computeBounds(scaleRect, false);
        cacheMatrix.setTranslate(x,y);
        mPath.transform(cacheMatrix);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
        // Offsets accumulate: translate(10, 0) called twice leaves dx at 20.
        dx = dx+x;
        dy = dy+y;
        cacheMatrix.mapPoints(pathStart);
    }

    @Override
    public void setRotate(float r,float px,float py) {
        // Rotation is in degrees about (px, py); points are not refreshed here and keep the bounds
        // from the last scale, translate or mirror.
        cacheMatrix.setRotate(r, px, py);
        mPath.transform(cacheMatrix);
        cacheMatrix.mapPoints(pathStart);
    }
    @Override
    public void setCurrent(float x, float y, int tag, float mScale) {
        // On the first point of a drag, the old outline is discarded and a new one begins at (x,
        // y).
        if(isStart() == false){
            super.setCurrent(x, y, tag,mScale);
            mPath.reset();
            mPath.moveTo(x,y);
            this.mPath.setPathPoints(new float[]{x,y});
        }else {
            super.setCurrent(x, y, tag,mScale);
            // Later points are read back from getCurrent after super.setCurrent has stored them,
            // so the value recorded is whatever the base class kept for this x, y and mScale.
            float cx = this.getCurrent().x;
            float cy = this.getCurrent().y;
            this.mPath.setPathPoints(new float[]{cx,cy});
        }
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint paint) {
        super.baleDraw(canvas, paint);
        reDrawPaint = new SerPaint(paint);

        // range receives the bounds of the final path before it is drawn.
        mPath.computeBounds(range, false);

        if(isFill){

            // Filling uses a separate paint and path, so the caller's paint style and mPath's fill
            // type stay unchanged.
            SerPaint fillPaint = new SerPaint(paint);
            fillPaint.setStyle(Paint.Style.FILL);

            SerPath fillPath = new SerPath(mPath);
            fillPath.setFillType(Path.FillType.EVEN_ODD);

            canvas.drawPath(fillPath, fillPaint);
        }else{
            canvas.drawPath(mPath, paint.setStrokeWidth());
        }
    }

    private void setPoint(){
        mPath.computeBounds(scaleRect, false);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
    }

    @Override
    public void mirror(boolean vertically,float x, float y) {
        // Bounds are refreshed before the flip and again after it.
        setPoint();
        float rx = 0,ry = 0;
        rx = points[0];
        ry = points[2];
        if(vertically){
            ry = points[1];
            rx = points[3];
        }

        Matrix mirror = new Matrix();
        // Resetting and then post-concatenating leaves cacheMatrix equal to the mirror alone. A
        // scale of -1 about x maps v to 2·x − v, so with x 100 a point at 30 lands at 170.
        cacheMatrix.reset();

        if(vertically){
            mirror.setScale(1, -1, x, y);
        }else {
            mirror.setScale(-1, 1, x, y);
        }
        cacheMatrix.postConcat(mirror);
        mPath.transform(cacheMatrix);
        setPoint();
        cacheMatrix.mapPoints(pathStart);
    }

    @Override
    public void draw(Canvas canvas, SerPaint paint) {
        super.draw(canvas, paint);
        PointF cPoint = getStart();
        PointF ePoint = getCurrent();

        // Colour and stroke width are saved so that the gray, 2-pixel dashed setting used for the
        // guide can be undone before the ellipse is stroked.
        int cColor = paint.getColor();
        float cStrokeWidth = paint.getStrokeWidth();

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2.0f);
        paint.setPathEffect(PathEffects.getDashLine(2.0f));

        // The guide box is rebuilt each frame and pushed out by half the stroke width on every
        // side: stroke 10, start (0,0) and current (100,50) give corners (-5,-5), (-5,55),
        // (105,55), (105,-5).
        cachePath.reset();
        RectF gRect =new RectF();
        // The branches order the two points so that gRect has left ≤ right and top ≤ bottom. Start
        // (100,50) and current (40,120) take the third branch and give (40,50,100,120). Equal x or
        // y falls into the else branches.
        if(ePoint.x>cPoint.x){
            if (ePoint.y>cPoint.y){
                gRect.set(cPoint.x, cPoint.y, ePoint.x, ePoint.y);
                this.cachePath.moveTo(cPoint.x-cStrokeWidth/2, cPoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(cPoint.x-cStrokeWidth/2, ePoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x+cStrokeWidth/2, ePoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x+cStrokeWidth/2, cPoint.y-cStrokeWidth/2);

            }else{//x>cX y<cY
                gRect.set(cPoint.x, ePoint.y, ePoint.x, cPoint.y);
                this.cachePath.moveTo(cPoint.x-cStrokeWidth/2, cPoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(cPoint.x-cStrokeWidth/2, ePoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x+cStrokeWidth/2, ePoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x+cStrokeWidth/2, cPoint.y+cStrokeWidth/2);

            }
        }else{
            if (ePoint.y>cPoint.y){
                gRect.set(ePoint.x, cPoint.y, cPoint.x, ePoint.y);
                this.cachePath.moveTo(cPoint.x+cStrokeWidth/2, cPoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(cPoint.x+cStrokeWidth/2, ePoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x-cStrokeWidth/2, ePoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x-cStrokeWidth/2, cPoint.y-cStrokeWidth/2);

            }else{
                gRect.set(ePoint.x, ePoint.y, cPoint.x, cPoint.y);
                this.cachePath.moveTo(cPoint.x+cStrokeWidth/2, cPoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(cPoint.x+cStrokeWidth/2, ePoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x-cStrokeWidth/2, ePoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x-cStrokeWidth/2, cPoint.y+cStrokeWidth/2);

            }
        }

        this.cachePath.close();
        paint.setPathEffect(this.cPathEffect);
        paint.setColor(cColor);
        paint.setStrokeWidth(cStrokeWidth);

        // mPath is replaced each frame by a full 360-degree arc inscribed in gRect, so the drag
        // always yields an axis-aligned ellipse.
        mPath.reset();
        mPath.addArc(gRect, 0, 360);

            // The ellipse is drawn only when comparisonDistance accepts half the touch slop.
            if(comparisonDistance(touchSlop/2)){
                canvas.drawPath(mPath, paint.setStrokeWidth());
            }

    }

    @Override
    public boolean getAllowFill(){
        // With forceClosed false, only the first contour is measured. Its positions at distance 0
        // and at full length go into pathStart and pathEnd, and filling is allowed when the
        // sampled area exceeds 5 square units.
        PathMeasure pathMeasure=new PathMeasure(mPath, false);
        pathMeasure.getPosTan(0, pathStart, null);
        pathMeasure.getPosTan(pathMeasure.getLength(), pathEnd, null);
        return calcuateAreaAfterClose(mPath,pathStart, pathEnd)>5;
    }

    public double calcuateAreaAfterClose(SerPath path, float[] startPos, float[] endPos) {
        // The work is done on a new path, so mPath is not extended by the closing line back to
        // startPos.
        SerPath closeCopy = new SerPath(path);
        closeCopy.lineTo(startPos[0], startPos[1]);

        List<float[]> points = extractPointsFromPath(closeCopy);

        // Fewer than three samples enclose no area; an empty path yields only its end sample and
        // so returns 0.
        if (points.size() < 3) return 0;

        double area = 0;
        int n = points.size();
        // Shoelace formula: summing the cross products of consecutive samples, with the last
        // wrapping to the first, gives twice the signed area. abs removes the dependence on
        // drawing direction, and the products are taken in double.
        for (int i = 0; i < n; i++) {
            float[] p1 = points.get(i);
            float[] p2 = points.get((i + 1) % n);
            area += ((double) p1[0] * p2[1] - (double) p2[0] * p1[1]);
        }

        return Math.abs(area) / 2.0;
    }


    private static List<float[]> extractPointsFromPath(SerPath path) {
        List<float[]> result = new ArrayList<>();
        // Samples the first contour every 5 units of length, then adds the exact end, so a length
        // of 12 gives samples at 0, 5, 10 and 12.
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();

        float[] pos = new float[2];
        for (float d = 0; d < length; d += 5) { // step=5，可根据精度优化
            measure.getPosTan(d, pos, null);
            result.add(new float[]{pos[0], pos[1]});
        }
        // 添加终点
        measure.getPosTan(length, pos, null);
        result.add(new float[]{pos[0], pos[1]});

        return result;
    }

    @Override
    public SerRectF getRange() {
        SerRectF rect = new SerRectF();
        if(mPath != null){
            mPath.computeBounds(rect, false);
        }else{
            if(points[0] != null){
                rect.set(points[0], points[1], points[2], points[3]);
            }else{
                return range;
            }
        }

        return rect;
    }

    @Override
    public BaseShape clone() {
        // The copy gets touch slop 2, an id from bulidId, and this shape's range, dx, dy and fill
        // flag. Its empty path is then extended with this path's outline.
        Oval _oval = new Oval(2.0f, cPaint);
        _oval.setId(this.bulidId());
        _oval.setRange(this.getRange());

        _oval.dx = dx;
        _oval.dy = dy;
        // 同时克隆 mPath
        _oval.mPath.addPath(this.mPath);

        _oval.isFill = this.isFill;

        return _oval;
    }

}
