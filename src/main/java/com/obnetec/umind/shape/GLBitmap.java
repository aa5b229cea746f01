/*
 * Turns a screen rectangle into the four corners of a GL triangle strip and draws a bitmap over it
 * as a 2D texture. The corners are computed once in the constructor and are serialized. The
 * texture name and both direct buffers are transient, so after a reload loadGLTexture must run
 * again on the GL thread before draw shows anything. draw builds its buffers on first use.
 */
package com.obnetec.umind.shape;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLUtils;

import com.obnetec.umind.constant.Constant;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap drawn as a textured quad. The rect is in screen coordinates (already scaled for GL)
 * and is turned into GL coordinates the same way BaseShape.rebuildGLLine turns stroke points.
 */
public class GLBitmap implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set only after a texture upload. It is serialized while textures is not, so draw checks
     * both.
     */
    public boolean loadTextured = false;

    private final float[] vertices;
    private transient int[] textures;
    private transient FloatBuffer vertexBuffer;
    private transient FloatBuffer textureBuffer;

    /**
     * Same corner order as vertices. t = 0 pairs with the top corners, so the bitmap's first row
     * lands at the top edge of the quad.
     */
    private static final float[] TEXTURE = {
            0f, 1f,
            0f, 0f,
            1f, 1f,
            1f, 0f
    };

    public GLBitmap(RectF rect) {
        float left = toGLX(rect.left);
        float right = toGLX(rect.right);
        float top = toGLY(rect.top);
        float bottom = toGLY(rect.bottom);
        // The order left-bottom, left-top, right-bottom, right-top gives a triangle strip of two
        // triangles covering the rectangle.
        vertices = new float[]{
                left, bottom,
                left, top,
                right, bottom,
                right, top
        };
    }

    private static float toGLX(float x) {
        float dx = Constant.OpenGLConstant.openGLRenderer != null ? Constant.OpenGLConstant.openGLRenderer.dx : 0f;
        // Both axes are divided by HEIGHT, so the aspect ratio is kept. For example, with a HEIGHT
        // of 800 and dx 0, x = 400 maps to 2. With no renderer the offset is 0.
        return x / Constant.GlobalConstant.HEIGHT * 4 - dx;
    }

    private static float toGLY(float y) {
        float dy = Constant.OpenGLConstant.openGLRenderer != null ? Constant.OpenGLConstant.openGLRenderer.dy : 0f;
        // Negated because screen y grows downward and GL y upward. For example, with a HEIGHT of
        // 800 and dy 0, y = 200 maps to -1.
        return -y / Constant.GlobalConstant.HEIGHT * 4 + dy;
    }

    public void loadGLTexture(GL10 gl, Bitmap bitmap) {
        // A null or recycled bitmap leaves loadTextured false, so draw skips this quad.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Uploads the bitmap as mip level 0 of the texture bound just above. This needs the
        // current GL context.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        loadTextured = true;
    }

    public void draw(GL10 gl) {
        if (!loadTextured || textures == null) {
            return;
        }
        // vertices is final, so the buffers built once stay valid.
        if (vertexBuffer == null) {
            vertexBuffer = floatBuffer(vertices);
            textureBuffer = floatBuffer(TEXTURE);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        // vertices.length / 2 is 4 corners, which gives two triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 2);
        // Turned off again so later draws that set no texture-coordinate array do not read this
        // one.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads client arrays from direct memory in native byte order, at 4 bytes per float.
        // Resetting the position to 0 makes GL read from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
