package com.obnetec.umind.serialization;

import android.graphics.PathMeasure;

import java.io.Serializable;

/**
 * Serializable PathMeasure. It holds no path after loading; setPath gives it one again.
 */
public class SerPathMeasure extends PathMeasure implements Serializable {
    private static final long serialVersionUID = 1L;
}
