package com.obnetec.umind.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

import com.obnetec.umind.serialization.SerMatrix;
import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.serialization.SerPath;
import com.obnetec.umind.serialization.SerRectF;

/**
 * A solid drawn by dragging a box. Subclasses build the visible edges into mPath and the hidden
 * edges into dottedPath from the box between start and current, then call drawToCanvas.
 * Every transform is also added up beside the dashed path (which copies carry over with it), so a
 * reloaded solid is rebuilt from its two stored corners and put back where it was, rotation
 * included.
 */
public class Base3DShape extends BaseShape {

    protected float touchSlop;
    public SerPath dottedPath;
    public SerMatrix cacheMatrix;

    /**
     * The dashed path also holds all transforms since the solid was drawn, as the 9 values of a
     * matrix; adding one such path to another hands them on.
     */
    static class DottedPath extends SerPath {
        private static final long serialVersionUID = 1L;
        float[] transformValues = identity();

        @Override
        public void addPath(Path src) {
            super.addPath(src);
            if (src instanceof DottedPath) {
                transformValues = ((DottedPath) src).transformValues.clone();
            }
        }
    }

    public Base3DShape(float touchSlop, SerPaint paint) {
        super();
        this.touchSlop = touchSlop;
        mPath = new SerPath();
        dottedPath = new DottedPath();
        cacheMatrix = new SerMatrix();
        if (paint != null) {
            cPaint = new SerPaint(paint);
        }
        resetTransform();
    }

    public SerPath getDottedPath() {
        return dottedPath;
    }

    /**
     * Dashes sized from the cached stroke width.
     */
    public PathEffect getDottedPathEffect() {
        float width = cPaint != null ? cPaint.getStrokeWidth() : 2f;
        return PathEffects.getDashLine(width);
    }

    /**
     * The box between start and current with its corners sorted, for any drag direction.
     */
    protected RectF createRect() {
        return new RectF(
                Math.min(getStart().x, getCurrent().x),
                Math.min(getStart().y, getCurrent().y),
                Math.max(getStart().x, getCurrent().x),
                Math.max(getStart().y, getCurrent().y));
    }

    @Override
    public void setCurrent(float x, float y, int action, float density) {
        super.setCurrent(x, y, action, density);
        mPath.setPathPoints(new float[]{x, y});
    }

    @Override
    public void draw(Canvas canvas, SerPaint paint) {
        super.draw(canvas, paint);
        // The geometry is rebuilt from the box, so earlier transforms no longer apply.
        resetTransform();
    }

    /**
     * Hidden edges dashed, visible edges solid, once the box is bigger than half the touch slop.
     */
    public void drawToCanvas(Canvas canvas, SerPaint paint) {
        updateRange();
        if (canvas == null || paint == null || !comparisonDistance(touchSlop / 2)) {
            return;
        }
        SerPaint dotted = new SerPaint(paint);
        dotted.setPathEffect(getDottedPathEffect());
        canvas.drawPath(dottedPath, dotted);
        paint.setPathEffect(null);
        canvas.drawPath(mPath, paint.setStrokeWidth());
    }

    @Override
    public void baleDraw(Canvas canvas, SerPaint paint) {
        super.baleDraw(canvas, paint);
        drawToCanvas(canvas, paint);
    }

    private void updateRange() {
        SerRectF bounds = new SerRectF();
        mPath.computeBounds(bounds, false);
        RectF dotted = new RectF();
        dottedPath.computeBounds(dotted, false);
        bounds.union(dotted);
        range.set(bounds);
    }

    private static float[] identity() {
        float[] values = new float[9];
        new Matrix().getValues(values);
        return values;
    }

    private void resetTransform() {
        ((DottedPath) dottedPath).transformValues = identity();
    }

    private void applyTransform(Matrix matrix) {
        mPath.transform(matrix);
        dottedPath.transform(matrix);
        float[] values = ((DottedPath) dottedPath).transformValues;
        Matrix total = new Matrix();
        total.setValues(values);
        total.postConcat(matrix);
        total.getValues(values);
        updateRange();
    }

    @Override
    public void translate(float dx, float dy) {
        cacheMatrix.setTranslate(dx, dy);
        applyTransform(cacheMatrix);
    }

    @Override
    public void scale(float sx, float sy, float px, float py) {
        cacheMatrix.setScale(sx, sy, px, py);
        applyTransform(cacheMatrix);
    }

    @Override
    public void setRotate(float degrees, float px, float py) {
        cacheMatrix.setRotate(degrees, px, py);
        applyTransform(cacheMatrix);
    }

    @Override
    public void mirror(boolean vertical, float px, float py) {
        if (vertical) {
            cacheMatrix.setScale(1, -1, px, py);
        } else {
            cacheMatrix.setScale(-1, 1, px, py);
        }
        applyTransform(cacheMatrix);
    }

    @Override
    public SerRectF getRange() {
        updateRange();
        return range;
    }

    /**
     * Rebuilds the solid from the first and last stored corners, puts the stored transforms back
     * and draws it.
     */
    public void deserializationReDraw(Canvas canvas, BaseShape shape) {
        float[] corners = shape.mPath.getPathPointRange();
        if (corners.length < 4) {
            return;
        }
        float[] saved = ((DottedPath) dottedPath).transformValues.clone();
        getStart().set(corners[0], corners[1]);
        getCurrent().set(corners[2], corners[3]);
        // draw needs a canvas; the untransformed geometry goes to one without a bitmap.
        draw(new Canvas(), cPaint);
        Matrix matrix = new Matrix();
        matrix.setValues(saved);
        applyTransform(matrix);
        ((DottedPath) dottedPath).transformValues = saved;
        baleDraw(canvas, cPaint);
    }
}
