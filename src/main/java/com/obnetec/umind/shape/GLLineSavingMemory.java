/*
 * Holds one stroke as a growing list of 2D GL points and draws it as a GL_LINE_STRIP in one
 * colour. drawLine appends a point and rebuilds the vertex buffer. drawLine and setPaint drop the
 * colour buffer, and drawTo rebuilds it when needed with one RGBA entry per point. After
 * deserialization both buffers are null, and drawTo rebuilds them from coords and count.
 */
package com.obnetec.umind.shape;

import android.graphics.Color;

import com.obnetec.umind.serialization.SerPaint;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A stroke as a GL line strip. The sampled points are kept in one float array that doubles when
 * full; the direct vertex and colour buffers are rebuilt from it and are not serialized.
 */
public class GLLineSavingMemory implements Serializable {
    private static final long serialVersionUID = 1L;

    public SerPaint paint;

    /**
     * Only the first count * 2 entries are in use, x and y alternating.
     */
    private float[] coords = new float[64];
    private int count = 0;

    public transient FloatBuffer pointBuffer;
    private transient FloatBuffer colorBuffer;

    public void setPaint(SerPaint paint) {
        this.paint = paint;
        colorBuffer = null;
    }

    /**
     * Appends one point, in GL coordinates, to the strip.
     */
    public void drawLine(float glX, float glY) {
        // For example, 32 points fill the 64 floats, so the 33rd point doubles capacity to 128 and
        // copies the 64 used values.
        if (count * 2 + 2 > coords.length) {
            float[] bigger = new float[coords.length * 2];
            System.arraycopy(coords, 0, bigger, 0, count * 2);
            coords = bigger;
        }
        coords[count * 2] = glX;
        coords[count * 2 + 1] = glY;
        count++;
        // The whole buffer is rebuilt from every point on each append.
        pointBuffer = floatBuffer(coords, count * 2);
        // The colour buffer must have exactly one entry per point, so a new point drops it.
        colorBuffer = null;
    }

    public void drawTo(GL10 gl) {
        // Fewer than two points form no segment, and without a paint there is no colour.
        if (count < 2 || paint == null) {
            return;
        }
        if (pointBuffer == null) {
            pointBuffer = floatBuffer(coords, count * 2);
        }
        if (colorBuffer == null) {
            int color = paint.getColor();
            // glColorPointer reads one colour per vertex, so the paint colour is repeated count
            // times. Each channel goes from 0..255 to 0..1, so 255 becomes 1.0.
            float[] rgba = new float[count * 4];
            for (int i = 0; i < count; i++) {
                rgba[i * 4] = Color.red(color) / 255f;
                rgba[i * 4 + 1] = Color.green(color) / 255f;
                rgba[i * 4 + 2] = Color.blue(color) / 255f;
                rgba[i * 4 + 3] = Color.alpha(color) / 255f;
            }
            colorBuffer = floatBuffer(rgba, rgba.length);
        }
        // A stroke width of 0 or less still draws 1 px wide. drawTo enables no client states, so
        // the arrays are read only if they are already enabled when it runs.
        gl.glLineWidth(Math.max(1f, paint.getStrokeWidth()));
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, pointBuffer);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, count);
    }

    private static FloatBuffer floatBuffer(float[] values, int length) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values, 0, length);
        buffer.position(0);
        return buffer;
    }
}
