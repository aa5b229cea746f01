package com.obnetec.umind.inter;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A shape built from touch points: where it started, where the touch is now and what it covers.
 */
public interface Shapable {

    void setCurrent(float x, float y, int action, float density);

    boolean getAllowFill();

    PointF getCurrent();

    PointF getLast();

    PointF getStart();

    boolean isStart();

    RectF getRange();

    boolean comparisonDistance(float dp);

    PointF getMid();
}
