package com.obnetec.umind.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.obnetec.umind.shape.BaseShape;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the annotation shapes (their GL lines, see BaseShape.rebuildGLLine) on the annotation
 * layer. GL coordinates are screen pixels divided by the screen height times 4, y pointing up;
 * dx and dy are the roam offsets in those units.
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer {

    public float dx = 0.0f;
    public float dy = 0.0f;
    public int width = 1;
    public int height = 1;

    private final Context context;
    private final OpenGLSurfaceView surfaceView;
    private final List<BaseShape> graphicsList = new ArrayList<>();

    public OpenGLRenderer(Context context, OpenGLSurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
    }

    /**
     * Replaces the shapes drawn on the next frame; null clears the layer.
     */
    public void setGraphicsList(List<BaseShape> list) {
        synchronized (graphicsList) {
            graphicsList.clear();
            if (list != null) {
                graphicsList.addAll(list);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = Math.max(height, 1);
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0f, 4f * width / this.height, -4f, 0f, -1f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        synchronized (graphicsList) {
            for (BaseShape shape : graphicsList) {
                if (shape != null) {
                    shape.drawTo(gl);
                }
            }
        }
    }
}
