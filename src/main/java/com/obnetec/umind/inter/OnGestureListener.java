/*
 * Callbacks for roaming and scaling, each given the detecting GestureManager.
 */
package com.obnetec.umind.inter;

import com.obnetec.umind.manager.GestureManager;

public interface OnGestureListener {
    boolean onRoaming(GestureManager detector);

    boolean onScale(GestureManager detector);
}
