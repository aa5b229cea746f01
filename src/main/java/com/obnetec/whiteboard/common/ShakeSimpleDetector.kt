/*
 * Fed each move event of a drag, detect keeps the last x, direction and recent reversal times
 * across calls; ACTION_DOWN or the first call resets them.
 */
package com.obnetec.whiteboard.common

import android.view.MotionEvent
import kotlin.math.abs

/**
 * Tells a shake of a dragged view: the horizontal direction reverses [REVERSALS] times, each swing
 * at least [MIN_SWING] px, within [WINDOW_MS].
 */
class ShakeSimpleDetector {
    private var lastX = Float.NaN
    private var direction = 0
    private var swingStart = 0f
    private val reversals = ArrayDeque<Long>()

    fun detect(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN || lastX.isNaN()) {
            lastX = e.rawX
            swingStart = e.rawX
            direction = 0
            reversals.clear()
            return false
        }
        val dx = e.rawX - lastX
        lastX = e.rawX
        if (dx == 0f) return false
        val dir = if (dx > 0) 1 else -1
        if (dir != direction) {
            // rawX - dx is the previous x, the turning point; the finished swing counts only if it
            // spans MIN_SWING from swingStart: 0 to 40 counts, 0 to 20 does not.
            if (direction != 0 && abs(e.rawX - dx - swingStart) >= MIN_SWING) {
                reversals.addLast(e.eventTime)
            }
            direction = dir
            swingStart = e.rawX - dx
        }
        // Expired times drop first; a hit clears all, so the next shake needs four fresh
        // reversals.
        while (reversals.isNotEmpty() && e.eventTime - reversals.first() > WINDOW_MS) reversals.removeFirst()
        if (reversals.size >= REVERSALS) {
            reversals.clear()
            return true
        }
        return false
    }

    companion object {
        private const val REVERSALS = 4
        private const val MIN_SWING = 30f
        private const val WINDOW_MS = 1000L
    }
}
