package com.obnetec.umind.entity;

import com.obnetec.umind.serialization.SerPaint;
import com.obnetec.umind.shape.BaseShape;

/**
 * One sampled pixel of a stroke in the board's spatial index, linked to its neighbours along the
 * stroke.
 */
public class HillUnit {
    public int lineNum;
    public SerPaint serPaint;
    public BaseShape shape;
    public int x;
    public int y;
    public float pressure;
    public CacheFormShape cacheFormShape;
    public int serialNum;
    public HillUnit nextUnit;
    public HillUnit prevUnit;
}
