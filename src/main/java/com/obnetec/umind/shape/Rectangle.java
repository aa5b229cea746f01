/*
 * Draws an axis-aligned rectangle that the user drags out from a start point to the current point,
 * and keeps its outline as a closed path that later edits change in place. During a drag,
 * setCurrent records the points and draw rebuilds mPath from the two corners. baleDraw renders the
 * final path, filled or stroked, once comparisonDistance accepts half the touch slop. scale,
 * translate, setRotate and mirror load the shared scratch cacheMatrix and apply it to mPath and
 * pahtStart; all but setRotate refresh the cached bounds in points. getAllowFill samples the
 * outline, computes its area and allows filling above 5 square units.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerPathEffect;
import com.obnetec.umind.serialization.SerRectF;

import java.util.ArrayList;
import java.util.List;

public class Rectangle extends BaseShape{
    /**
     * Running total of translate offsets only.
     */
    public Float dx = 0.0f,dy = 0.0f;
    public SerRectF scaleRect = new SerRectF();
    /**
     * Cached left, top, right, bottom of the path; these are null until a scale, translate or
     * mirror, and getRange falls back to them only when mPath is null.
     */
    public Float[] points = new Float[4];
    public SerPaint reDrawPaint;

    /**
     * Start position of the outline, kept in step with every transform and rewritten by
     * getAllowFill; pathEnd is written only there.
     */
    float[] pahtStart = new float[2];
    float[] pathEnd = new float[2];

    private  float touchSlop = 0.0f;
    private SerPath cachePath;
    private SerPathEffect cPathEffect;
    /**
     * Scratch matrix that each transform overwrites before use.
     */
    public SerMatrix cacheMatrix;

    /**
     * touchSlop / 2 is the threshold passed to comparisonDistance in both draw and baleDraw.
     */
    public Rectangle(float touchSlop){
        super();
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        cachePath = new SerPath();
        cacheMatrix = new SerMatrix();
        cPathEffect = new SerPathEffect();
    }

    public Rectangle(float touchSlop,  SerPaint paint){
        super();
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        cachePath = new SerPath();
        cacheMatrix = new SerMatrix();
        cPathEffect = new SerPathEffect();

        // cPaint becomes a new SerPaint built from the given paint.
        cPaint = new SerPaint(paint);
    }
    @Override
    public void scale(float sx, float sy, float px, float py) {
        // Scaling about (px, py): sy 0.5 about py 40 moves y 100 to 40 + 0.5·60 = 70.
        cacheMatrix.setScale(sx,sy,px,py);
        mPath.transform(cacheMatrix);
        mPath.computeBounds(scaleRect, false);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;

        cacheMatrix.mapPoints(pahtStart);
    }

    @Override
    public void translate(float x, float y) {
        cacheMatrix.setTranslate(x,y);
        mPath.transform(cacheMatrix);
        // Bounds are taken after the shift, so points describe the moved rectangle.
        mPath.computeBounds(scaleRect, false);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
        // dx and dy sum all shifts: (5, 3) then (-2, 1) leave (3, 4).
        dx = dx+x;
        dy = dy+y;
        cacheMatrix.mapPoints(pahtStart);
    }

    @Override
    public void setRotate(float r,float px,float py) {
        // Rotation in degrees about (px, py) changes mPath and pahtStart but leaves points at the
        // previous bounds.
        cacheMatrix.setRotate(r, px, py);
        mPath.transform(cacheMatrix);
        cacheMatrix.mapPoints(pahtStart);
    }

    @Override
    public void setCurrent(float x, float y, int tag, float mScale) {
        if(isStart() == false){
            // Unlike the scale argument it receives, super.setCurrent is always given 1.0f. The
            // first point clears the outline and starts a new one at (x, y).
            super.setCurrent(x, y, tag,1.0f);
            mPath.reset();
            mPath.moveTo(x,y);
            this.mPath.setPathPoints(new float[]{x,y});
        }else {
            super.setCurrent(x, y, tag,1.0f);
            // Subsequent points are taken back from getCurrent, so what is recorded matches what
            // the base class stored.
            float cx = this.getCurrent().x;
            float cy = this.getCurrent().y;
            this.mPath.setPathPoints(new float[]{cx,cy});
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
        setPoint();
        float rx = 0,ry = 0;
        rx = points[0];
        ry = points[2];
        if(vertically){
            ry = points[1];
            rx = points[3];
        }

        Matrix mirror = new Matrix();
        // Reset then postConcat makes cacheMatrix exactly the mirror. A vertical flip about y 50
        // sends y 20 to 80, and setPoint afterwards records the flipped bounds.
        cacheMatrix.reset();

        if(vertically){
            mirror.setScale(1, -1, x, y);
        }else {
            mirror.setScale(-1, 1, x, y);
        }
        cacheMatrix.postConcat(mirror);
        mPath.transform(cacheMatrix);
        setPoint();
        cacheMatrix.mapPoints(pahtStart);
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint paint) {
        super.baleDraw(canvas, paint);
        reDrawPaint = new SerPaint(paint);

        // range is refreshed from the final path before drawing, even when the size check below
        // skips the drawing.
        mPath.computeBounds(range, false);
        if(comparisonDistance(touchSlop / 2)){
            // Fill draws through a separate paint and a copied path with EVEN_ODD, leaving the
            // caller's paint and mPath's fill type untouched.
            if(isFill){

                SerPaint fillPaint = new SerPaint(paint);
                fillPaint.setStyle(Paint.Style.FILL);
                SerPath fillPath = new SerPath(mPath);
                fillPath.setFillType(Path.FillType.EVEN_ODD);

                canvas.drawPath(fillPath, fillPaint);
            }else{
                canvas.drawPath(mPath, paint.setStrokeWidth());
            }
        }
    }

    @Override
    public void draw(Canvas canvas, SerPaint paint) {
        super.draw(canvas, paint);
        PointF cPoint = getStart();
        PointF ePoint = getCurrent();

        int cColor = paint.getColor();
        // The colour and width are saved so the gray dashed guide settings can be undone before
        // the rectangle itself is stroked.
        float cStrokeWidth = paint.getStrokeWidth();

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2.0f);
        paint.setPathEffect(PathEffects.getDashLine(2.0f));

        cachePath.reset();
        // Each branch outsets the guide by half the stroke width away from the box: start (0,0),
        // current (100,50), stroke 4 give corners (-2,-2) to (102,52). Equal coordinates fall into
        // the else branches.
        if(ePoint.x>cPoint.x){
            if (ePoint.y>cPoint.y){
                this.cachePath.moveTo(cPoint.x-cStrokeWidth/2, cPoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(cPoint.x-cStrokeWidth/2, ePoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x+cStrokeWidth/2, ePoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x+cStrokeWidth/2, cPoint.y-cStrokeWidth/2);

            }else{//x>cX y<cY
                this.cachePath.moveTo(cPoint.x-cStrokeWidth/2, cPoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(cPoint.x-cStrokeWidth/2, ePoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x+cStrokeWidth/2, ePoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x+cStrokeWidth/2, cPoint.y+cStrokeWidth/2);

            }
        }else{
            if (ePoint.y>cPoint.y){
                this.cachePath.moveTo(cPoint.x+cStrokeWidth/2, cPoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(cPoint.x+cStrokeWidth/2, ePoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x-cStrokeWidth/2, ePoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x-cStrokeWidth/2, cPoint.y-cStrokeWidth/2);

            }else{
                this.cachePath.moveTo(cPoint.x+cStrokeWidth/2, cPoint.y+cStrokeWidth/2);
                this.cachePath.lineTo(cPoint.x+cStrokeWidth/2, ePoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x-cStrokeWidth/2, ePoint.y-cStrokeWidth/2);
                this.cachePath.lineTo(ePoint.x-cStrokeWidth/2, cPoint.y+cStrokeWidth/2);

            }
        }

        this.cachePath.close();
        // A fresh path effect replaces the dash, and the saved colour and width are restored.
        paint.setPathEffect(this.cPathEffect);
        paint.setColor(cColor);
        paint.setStrokeWidth(cStrokeWidth);

        // The outline runs start → (start.x, current.y) → current → (current.x, start.y) and
        // closes, so it stays axis-aligned whichever way the drag goes.
        mPath.reset();
        mPath.moveTo(cPoint.x, cPoint.y);
        mPath.lineTo(cPoint.x, ePoint.y);
        mPath.lineTo(ePoint.x, ePoint.y);
        mPath.lineTo(ePoint.x, cPoint.y);
        mPath.close();
        if(comparisonDistance(touchSlop/2)){
            canvas.drawPath(mPath, paint.setStrokeWidth());
        }

    }

    @Override
    public boolean getAllowFill(){

        // Only the first contour is measured; its start and end positions are written into
        // pahtStart and pathEnd.
        PathMeasure pathMeasure=new PathMeasure(mPath, false);
        pathMeasure.getPosTan(0, pahtStart, null);
        pathMeasure.getPosTan(pathMeasure.getLength(), pathEnd, null);
        // For a closed 10×10 square from (0,0), samples at 0, 5, …, 35 plus the end give nine
        // points with area 100, so filling is allowed.
        return calcuateAreaAfterClose(mPath,pahtStart, pathEnd)>5;
    }

    public double calcuateAreaAfterClose(SerPath path, float[] startPos, float[] endPos) {
        // A copy is closed back to startPos, so mPath keeps its own segments.
        SerPath closeCopy = new SerPath(path);
        closeCopy.lineTo(startPos[0], startPos[1]);

        List<float[]> points = extractPointsFromPath(closeCopy);

        // An empty outline gives a single end sample and an area of 0.
        if (points.size() < 3) return 0;

        double area = 0;
        int n = points.size();
        // Shoelace sum over consecutive samples, wrapping back to the first sample; half its
        // absolute value is the enclosed area whichever way the path runs.
        for (int i = 0; i < n; i++) {
            float[] p1 = points.get(i);
            float[] p2 = points.get((i + 1) % n);
            area += ((double) p1[0] * p2[1] - (double) p2[0] * p1[1]);
        }

        return Math.abs(area) / 2.0;
    }

    private static List<float[]> extractPointsFromPath(SerPath path) {
        List<float[]> result = new ArrayList<>();
        // The loop keeps d below length, so the final sample is added separately; a length of 40
        // gives samples at 0 to 35 and then 40.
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
        // A new rectangle is returned each time; the path bounds are used first, then points, then
        // the inherited range.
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
        // The copy gets touch slop 2 and a new id, and takes over dx, dy, range, the fill flag and
        // the path with its points (a reload rebuilds the path from them).
        Rectangle _rectangle = new Rectangle(2.0f, cPaint);
        _rectangle.setRange(this.getRange());
        _rectangle.setId(this.bulidId());

        _rectangle.dx = this.dx;
        _rectangle.dy = this.dy;
        _rectangle.mPath.addPath(this.mPath);
        _rectangle.mPath.pathPoints.addAll(this.mPath.pathPoints);

        _rectangle.isFill = this.isFill;

        return _rectangle;
    }
}
