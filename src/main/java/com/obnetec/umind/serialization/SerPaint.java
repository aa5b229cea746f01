package com.obnetec.umind.serialization;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable Paint. Paint is not Serializable, so the settings shapes use are written by hand
 * and put back on load. The colour and width last set are kept as the "actual" ones:
 * setActualColor() and the no-argument setStrokeWidth() put them back on the paint.
 */
public class SerPaint extends Paint implements Serializable {
    private static final long serialVersionUID = 1L;

    private float mActualStrokeWidth;
    private int mActualColor;

    public SerPaint() {
        super();
        mActualStrokeWidth = super.getStrokeWidth();
        mActualColor = super.getColor();
    }

    public SerPaint(Paint paint) {
        super(paint);
        if (paint instanceof SerPaint) {
            mActualStrokeWidth = ((SerPaint) paint).mActualStrokeWidth;
            mActualColor = ((SerPaint) paint).mActualColor;
        } else {
            mActualStrokeWidth = super.getStrokeWidth();
            mActualColor = super.getColor();
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        super.setStrokeWidth(width);
        mActualStrokeWidth = width;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        mActualColor = color;
    }

    @Override
    public void setAlpha(int a) {
        super.setAlpha(a);
        mActualColor = super.getColor();
    }

    /**
     * Puts the actual width back on the paint and returns it, ready to draw with.
     */
    public Paint setStrokeWidth() {
        super.setStrokeWidth(mActualStrokeWidth);
        return this;
    }

    public void setActualColor() {
        super.setColor(mActualColor);
    }

    public float getActualStrokeWidth() {
        return mActualStrokeWidth;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(getFlags());
        out.writeInt(getColor());
        out.writeFloat(getStrokeWidth());
        out.writeInt(getStyle().ordinal());
        out.writeInt(getStrokeCap().ordinal());
        out.writeInt(getStrokeJoin().ordinal());
        out.writeFloat(getStrokeMiter());
        out.writeFloat(getTextSize());
        out.writeInt(getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        float actualWidth = mActualStrokeWidth;
        int actualColor = mActualColor;
        setFlags(in.readInt());
        super.setColor(in.readInt());
        super.setStrokeWidth(in.readFloat());
        setStyle(Style.values()[in.readInt()]);
        setStrokeCap(Cap.values()[in.readInt()]);
        setStrokeJoin(Join.values()[in.readInt()]);
        setStrokeMiter(in.readFloat());
        setTextSize(in.readFloat());
        setTextAlign(Align.values()[in.readInt()]);
        mActualStrokeWidth = actualWidth;
        mActualColor = actualColor;
    }
}
