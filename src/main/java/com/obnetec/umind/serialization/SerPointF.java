/*
 * Makes a PointF serializable by writing its x and y after the default fields and reading them
 * back in the same order.
 */
package com.obnetec.umind.serialization;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerPointF extends PointF implements Serializable{

	private static final long serialVersionUID = 1L;

	// PointF is not Serializable: x and y are written by hand.
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeFloat(x);
		out.writeFloat(y);
	}

	/**
	 * Reads must follow writeObject's order: the default fields first, then x, then y.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		x = in.readFloat();
		y = in.readFloat();
	}

}
