/*
 * Callback on whiteboard surface change, with the isMultiWindow flag.
 */
package com.obnetec.umind.inter;

public interface OnWhiteBoardSurfaceChangedListener {
    void onSurfaceChanged(boolean isMultiWindow);
}
