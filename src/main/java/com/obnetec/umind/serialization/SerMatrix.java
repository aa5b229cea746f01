/*
 * Lets a Matrix be saved with Java serialization. writeObject appends the nine values from
 * getValues after the default fields, and readObject reads them back in the same order and sets
 * them with setValues.
 */
package com.obnetec.umind.serialization;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable Matrix: its nine values are written and set back on load.
 */
public class SerMatrix extends Matrix implements Serializable {
    private static final long serialVersionUID = 1L;

    public SerMatrix() {
        super();
    }

    public SerMatrix(Matrix src) {
        super(src);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        float[] values = new float[9];
        getValues(values);
        out.writeObject(values);
    }

    /**
     * Reading must follow the order of writeObject exactly: the default fields first, then the
     * float array.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        setValues((float[]) in.readObject());
    }
}
