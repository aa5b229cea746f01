/*
 * Records a calligraphy stroke twice: as points and smoothed curves in mPath, and as separate
 * segments each with its own paint. setCurrent adds the point and builds the newest segment in
 * drawPath, starting from the previous midpoint. draw then gives that segment a width from
 * segmentWidth and stores it in paths and drawPathAndPaintList. baleDraw replays the stored
 * segments. Every transform moves mPath and each segment together, and getRange pads the bounds
 * for the widest segment width.
 */
package com.obnetec.umind.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerRectF;
import com.obnetec.umind.shape.pressurebrush.DrawPathAndPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * A calligraphy stroke. It is smoothed like NewCurv (quadratic segments between midpoints), but
 * every segment keeps its own width: long (fast) segments come out thin, short (slow) ones thick,
 * eased from the previous segment. The width depends only on the points, so a stroke replayed
 * from its saved points looks the same.
 */
public class NewCurvHandWriting extends BaseShape {
    private static final float MAX_SCALE = 1.6f;
    private static final float MIN_SCALE = 0.4f;

    public List<DrawPathAndPaint> drawPathAndPaintList = new ArrayList<>();
    public SerPath drawPath;
    public ArrayList<SerPath> paths;
    public ArrayList<float[]> cachePoints;
    public SerMatrix cacheMatrix;
    /**
     * Bounds after the last transform as left, top, right, bottom. The entries are boxed and stay
     * null until a transform has run.
     */
    public Float[] points = new Float[4];
    public SerRectF scaleRect = new SerRectF();
    protected float touchSlop;
    /**
     * -1 means no segment yet in the current stroke, so the next width is used without easing.
     */
    private float lastWidth = -1f;

    public NewCurvHandWriting(float touchSlop, SerPaint paint) {
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        drawPath = new SerPath();
        paths = new ArrayList<>();
        cachePoints = new ArrayList<>();
        cacheMatrix = new SerMatrix();
        cPaint = new SerPaint(paint);
    }

    @Override
    public void setCurrent(float x, float y, int action, float pressure) {
        mPath.addPathPoints(new float[]{x, y});
        cachePoints.add(new float[]{x, y});
        // A starting point only opens a subpath and resets the width easing. No segment is built
        // from it.
        if (!isStart()) {
            super.setCurrent(x, y, action, pressure);
            mPath.moveTo(x, y);
            lastWidth = -1f;
            return;
        }
        super.setCurrent(x, y, action, pressure);
        // The last point becomes the control point and the midpoint to the new point becomes the
        // segment end. For example, last (0,0) and new (10,4) give the midpoint (5,2).
        float x1 = getLast().x;
        float y1 = getLast().y;
        float x2 = (x + x1) / 2;
        float y2 = (y + y1) / 2;
        // A new path object each time, so segments already stored by draw are not changed by later
        // points.
        drawPath = new SerPath();
        // Starts at the previous midpoint before getMid moves on, so consecutive segments join end
        // to start.
        drawPath.moveTo(getMid().x, getMid().y);
        getMid().set(x2, y2);
        // With no next point to form a midpoint, the stroke ends with a straight line to the lift
        // point.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            drawPath.lineTo(x, y);
            mPath.lineTo(x, y);
        } else {
            drawPath.quadTo(x1, y1, x2, y2);
            mPath.quadTo(x1, y1, x2, y2);
        }
    }

    /**
     * Width of the newest segment: the base width scaled by 1.6 for a still pen down to 0.4 for a
     * segment eight base widths long, then eased 30% toward that from the previous segment.
     */
    private float segmentWidth(float base) {
        float length = (float) Math.hypot(getCurrent().x - getLast().x, getCurrent().y - getLast().y);
        // For base 4: length 0 gives scale 1.6 (width 6.4); length 16 gives 1.6 - 0.5 * 1.2 = 1.0
        // (width 4); length 32 or more clamps to 0.4 (width 1.6).
        float scale = Math.max(MIN_SCALE, MAX_SCALE - length / (base * 8) * (MAX_SCALE - MIN_SCALE));
        float target = base * scale;
        // For example, a previous width of 6.4 and a target of 4 give 4.48 + 1.2 = 5.68.
        lastWidth = lastWidth < 0 ? target : lastWidth * 0.7f + target * 0.3f;
        return lastWidth;
    }

    /**
     * Adds the newest segment with its width and draws it when a canvas is given.
     */
    @Override
    public void draw(Canvas canvas, SerPaint paint) {
        super.draw(canvas, paint);
        // Skips a missing, empty or already stored segment. lastWidth only advances past this
        // check, so drawing the same point twice neither adds nor re-eases a segment.
        if (drawPath == null || drawPath.isEmpty() || paths.contains(drawPath)) {
            return;
        }
        SerPaint segmentPaint = new SerPaint(cPaint);
        // The base is at least 1, so the division in segmentWidth never divides by zero.
        segmentPaint.setStrokeWidth(segmentWidth(Math.max(1f, cPaint.getStrokeWidth())));
        paths.add(drawPath);
        drawPathAndPaintList.add(new DrawPathAndPaint(drawPath, segmentPaint));
        // With no canvas the segment is still recorded, to be drawn later by baleDraw.
        if (canvas != null) {
            canvas.drawPath(drawPath, segmentPaint);
        }
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint paint) {
        super.baleDraw(canvas, paint);
        range = getRange();
        for (DrawPathAndPaint segment : drawPathAndPaintList) {
            if (segment.getPath() != null) {
                // The colour comes from cPaint on each replay, so a colour change on the shape
                // reaches all segments while each keeps its width.
                segment.getPaint().setColor(cPaint.getColor());
                canvas.drawPath(segment.getPath(), segment.getPaint());
            }
        }
    }

    /**
     * Area to refresh after the newest segment.
     */
    public Rect getRect() {
        // The inset covers half of the widest possible segment (1.6 times the stroke width) plus a
        // 5 px margin. It is applied to the newest segment's bounds only.
        int inset = (int) (cPaint.getActualStrokeWidth() * MAX_SCALE / 2 + 5);
        RectF bounds = new RectF();
        drawPath.computeBounds(bounds, true);
        return new Rect((int) bounds.left - inset, (int) bounds.top - inset,
                (int) bounds.right + inset, (int) bounds.bottom + inset);
    }

    private void transform(Matrix matrix) {
        mPath.transform(matrix);
        for (DrawPathAndPaint segment : drawPathAndPaintList) {
            if (segment.getPath() != null) {
                segment.getPath().transform(matrix);
            }
        }
        // The bounds are recomputed from mPath after the move and copied into points.
        mPath.computeBounds(scaleRect, false);
        points[0] = scaleRect.left;
        points[1] = scaleRect.top;
        points[2] = scaleRect.right;
        points[3] = scaleRect.bottom;
    }

    @Override
    public void translate(float dx, float dy) {
        cacheMatrix.setTranslate(dx, dy);
        transform(cacheMatrix);
        // Only translation is added up in dx and dy. Scale, rotate and mirror change only the
        // paths.
        this.dx += dx;
        this.dy += dy;
    }

    @Override
    public void scale(float sx, float sy, float px, float py) {
        cacheMatrix.setScale(sx, sy, px, py);
        transform(cacheMatrix);
    }

    @Override
    public void setRotate(float degrees, float px, float py) {
        cacheMatrix.setRotate(degrees, px, py);
        transform(cacheMatrix);
    }

    @Override
    public void mirror(boolean vertical, float px, float py) {
        if (vertical) {
            cacheMatrix.setScale(1, -1, px, py);
        } else {
            cacheMatrix.setScale(-1, 1, px, py);
        }
        transform(cacheMatrix);
    }

    @Override
    public SerRectF getRange() {
        SerRectF rectF = new SerRectF();
        mPath.computeBounds(rectF, false);
        // Pads by half of the widest segment, 1.6 times the actual stroke width, so thick ends are
        // not cut off.
        float pad = cPaint.getActualStrokeWidth() * MAX_SCALE / 2;
        rectF.set(rectF.left - pad, rectF.top - pad, rectF.right + pad, rectF.bottom + pad);
        return rectF;
    }

    @Override
    public BaseShape clone() {
        // The copy gets a touch slop of 2 and starts with no width easing.
        NewCurvHandWriting copy = new NewCurvHandWriting(2, cPaint);
        copy.setId(bulidId());
        copy.dx = dx;
        copy.dy = dy;
        copy.mPath.addPath(mPath);
        for (float[] point : mPath.pathPoints) {
            copy.mPath.pathPoints.add(new float[]{point[0], point[1]});
        }
        // Each segment is copied into a new path and paint, so editing the copy leaves this
        // shape's segments as they are. In the copy, paths and the segment list share the same
        // path objects, as they do here.
        for (DrawPathAndPaint segment : drawPathAndPaintList) {
            SerPath path = new SerPath();
            if (segment.getPath() != null) {
                path.addPath(segment.getPath());
            }
            copy.paths.add(path);
            copy.drawPathAndPaintList.add(new DrawPathAndPaint(path, new SerPaint(segment.getPaint())));
        }
        copy.points = points.clone();
        copy.isFill = isFill;
        return copy;
    }
}
