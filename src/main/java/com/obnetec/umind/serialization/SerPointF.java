package com.obnetec.umind.serialization;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Serializable PointF, so points can be held in serializable shapes.
 */
public class SerPointF extends PointF implements Serializable{

	private static final long serialVersionUID = 1L;

}
