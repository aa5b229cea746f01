package com.obnetec.umind.manager;

import android.content.Context;
import android.view.MotionEvent;

import com.obnetec.umind.InfoManager;
import com.obnetec.umind.shape.BaseShape;
import com.obnetec.umind.shape.BitmapShape;
import com.obnetec.umind.shape.FormShape;
import com.obnetec.umind.view.Whiteboard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-finger zoom and roam of the whole board (statuses EDIT_ZOOM and EDIT_ROAMING). One finger
 * keeps writing (onTouchManager returns true); once a second finger is down the gesture scales
 * the board about the fingers' midpoint by the change of their distance and moves it with the
 * midpoint, until every finger has lifted. The board's shapes are transformed in place; the sum
 * of the transform (totalScale and the offset in the whiteboard's dx, dy) lets closeZoomAndRoam
 * return the board to its plain view.
 */
public class ZoomAndRoamManagerMulti {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 10f;

    public long lastUpTime = 0L;
    public float totalScale = 1f;

    private final Context context;
    private final Whiteboard whiteboard;
    private boolean inGesture = false;
    private float lastDistance;
    private float lastMidX;
    private float lastMidY;

    public ZoomAndRoamManagerMulti(Context context, Whiteboard whiteboard) {
        this.context = context;
        this.whiteboard = whiteboard;
    }

    /**
     * Returns true when the event is a one-finger event for drawing, false when it belongs to a
     * zoom or roam gesture.
     */
    public boolean onTouchManager(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    inGesture = true;
                    lastDistance = distance(event);
                    lastMidX = (event.getX(0) + event.getX(1)) / 2f;
                    lastMidY = (event.getY(0) + event.getY(1)) / 2f;
                }
                return !inGesture;
            case MotionEvent.ACTION_MOVE:
                if (!inGesture) {
                    return true;
                }
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    float scale = lastDistance > 0 ? distance / lastDistance : 1f;
                    if (totalScale * scale < MIN_SCALE || totalScale * scale > MAX_SCALE) {
                        scale = 1f;
                    }
                    transform(scale, lastMidX, lastMidY, midX - lastMidX, midY - lastMidY);
                    lastDistance = distance;
                    lastMidX = midX;
                    lastMidY = midY;
                }
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                if (inGesture && event.getPointerCount() == 2) {
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastMidX = event.getX(remaining);
                    lastMidY = event.getY(remaining);
                    lastDistance = 0;
                }
                return !inGesture;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inGesture) {
                    inGesture = false;
                    lastUpTime = System.currentTimeMillis();
                    whiteboard.mHillManager.reBuild(whiteboard.getAllList());
                    return false;
                }
                return true;
            default:
                return !inGesture;
        }
    }

    /**
     * Takes the board back to scale 1 and no offset.
     */
    public void closeZoomAndRoam() {
        if (totalScale != 1f || whiteboard.dx != 0f || whiteboard.dy != 0f) {
            float scale = 1f / totalScale;
            transform(1f, 0f, 0f, -whiteboard.dx, -whiteboard.dy);
            transform(scale, 0f, 0f, 0f, 0f);
        }
        resetScale();
        inGesture = false;
    }

    /**
     * Forgets the board's zoom (the shapes are left as they are).
     */
    public void resetScale() {
        totalScale = 1f;
        InfoManager.INSTANCE.getSceneScale().postValue(100f);
        whiteboard.mScale = 1f;
        whiteboard.dx = 0f;
        whiteboard.dy = 0f;
    }

    /**
     * Scales every shape by scale about (px, py), then moves it by (tx, ty); the whiteboard's
     * offset follows so that a screen point p shows the board point (p - (dx, dy)) / totalScale.
     */
    private void transform(float scale, float px, float py, float tx, float ty) {
        List<BaseShape> shapes = new ArrayList<>(whiteboard.getAllList());
        Set<BaseShape> inForms = new HashSet<>();
        for (BaseShape shape : shapes) {
            if (shape instanceof FormShape) {
                inForms.addAll(((FormShape) shape).getNodeShapes());
            }
        }
        for (BaseShape shape : shapes) {
            if (shape == null || inForms.contains(shape)) {
                continue;
            }
            if (scale != 1f) {
                if (shape.getCachePaint() != null) {
                    shape.getCachePaint().setStrokeWidth(shape.getCachePaint().getStrokeWidth() * scale);
                }
                if (shape instanceof BitmapShape) {
                    ((BitmapShape) shape).scale(scale, scale, px, py, true);
                } else {
                    shape.scale(scale, scale, px, py);
                }
            }
            if (tx != 0f || ty != 0f) {
                shape.translate(tx, ty);
            }
        }
        totalScale *= scale;
        InfoManager.INSTANCE.getSceneScale().postValue(totalScale * 100f);
        whiteboard.dx = (whiteboard.dx - px) * scale + px + tx;
        whiteboard.dy = (whiteboard.dy - py) * scale + py + ty;
        whiteboard.mScale = totalScale;
        whiteboard.invalidate_();
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
