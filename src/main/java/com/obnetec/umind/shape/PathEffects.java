package com.obnetec.umind.shape;

import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

/**
 * Path effects for the line types. The dash pattern grows with the stroke width.
 */
public class PathEffects {

    public static PathEffect getDashLine(float width) {
        float unit = Math.max(width, 1f);
        return new DashPathEffect(new float[]{unit * 3, unit * 2}, 0);
    }

    /**
     * A plain solid line has no effect.
     */
    public static PathEffect getNormalLine(float width) {
        return null;
    }
}
