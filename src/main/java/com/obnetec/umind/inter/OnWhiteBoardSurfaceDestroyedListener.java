/*
 * Callback for when the whiteboard's surface is destroyed.
 */
package com.obnetec.umind.inter;

public interface OnWhiteBoardSurfaceDestroyedListener {
    void onSurfaceDestroyed();
}
