package com.obnetec.umind.manager

/**
 * Remembers whether the current gesture of the draw mode is driving the selector (it began inside
 * the selection) instead of drawing.
 */
class FingerManagerKt {
    private var inFingerSelector = false

    fun setInFingerSelector(inSelector: Boolean) {
        inFingerSelector = inSelector
    }

    fun inFingerSelector(): Boolean {
        return inFingerSelector
    }
}
