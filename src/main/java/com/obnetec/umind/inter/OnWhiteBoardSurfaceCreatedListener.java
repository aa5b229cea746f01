/*
 * Callback for when the whiteboard's surface has been created.
 */
package com.obnetec.umind.inter;

public interface OnWhiteBoardSurfaceCreatedListener {
    void onSurfaceCreated();
}
