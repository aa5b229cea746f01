package com.obnetec.umind.serialization;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable Path. Path is not Serializable, so the touch points are kept beside it
 * (pathPoints, and for pressure strokes pathPointsPressure); after loading, the path itself is
 * empty and is rebuilt from them.
 */
public class SerPath extends Path implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<float[]> pathPoints = new ArrayList<>();
    public List<Float> pathPointsPressure = new ArrayList<>();

    public SerPath() {
        super();
    }

    public SerPath(Path src) {
        super(src);
        if (src instanceof SerPath) {
            pathPoints.addAll(((SerPath) src).pathPoints);
            pathPointsPressure.addAll(((SerPath) src).pathPointsPressure);
        }
    }

    /**
     * Records a drag point: the first call keeps the start, later calls the current end.
     */
    public void setPathPoints(float[] point) {
        if (pathPoints.size() < 2) {
            pathPoints.add(point);
        } else {
            pathPoints.set(pathPoints.size() - 1, point);
        }
    }

    public void addPathPoints(float[] point) {
        pathPoints.add(point);
    }

    public void addPathPointsPressure(float pressure) {
        pathPointsPressure.add(pressure);
    }

    /**
     * The first and the last point as {x0, y0, x1, y1}; shorter when fewer points are held.
     */
    public float[] getPathPointRange() {
        if (pathPoints.isEmpty()) {
            return new float[0];
        }
        float[] first = pathPoints.get(0);
        if (pathPoints.size() == 1) {
            return new float[]{first[0], first[1]};
        }
        float[] last = pathPoints.get(pathPoints.size() - 1);
        return new float[]{first[0], first[1], last[0], last[1]};
    }

    /**
     * Rebuilds the path from the points, curving through the midpoints as the pen strokes do.
     */
    public void loadPathPointsAsQuadTo() {
        reset();
        if (pathPoints.isEmpty()) {
            return;
        }
        float[] p = pathPoints.get(0);
        moveTo(p[0], p[1]);
        for (int i = 1; i < pathPoints.size(); i++) {
            float[] c = pathPoints.get(i);
            quadTo(p[0], p[1], (p[0] + c[0]) / 2, (p[1] + c[1]) / 2);
            p = c;
        }
        lineTo(p[0], p[1]);
    }
}
