package com.obnetec.umind.serialization;

import android.graphics.PathEffect;

import java.io.Serializable;

/**
 * Serializable PathEffect. A plain one draws solid lines.
 */
public class SerPathEffect extends PathEffect implements Serializable {
    private static final long serialVersionUID = 1L;
}
