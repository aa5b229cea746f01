package com.obnetec.umind.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The annotation layer the activity lays over the whiteboard; OpenGLRenderer draws into it.
 */
public class OpenGLSurfaceView extends GLSurfaceView {

    public OpenGLSurfaceView(Context context) {
        super(context);
    }

    public OpenGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
