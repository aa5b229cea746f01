package com.obnetec.umind.manager

import android.graphics.PointF
import com.obnetec.umind.constant.Constant

/**
 * Anti-mistouch filter of the draw mode: decides per pointer whether a new contact is an
 * accidental touch and keeps that decision until the finger lifts or the gesture ends (reset).
 * A contact is taken as accidental when it lands on the board's edge strip (a hand holding the
 * board's frame) or next to a finger that is already writing (the palm beside the pen).
 */
class AntiMistouchManager private constructor() {

    private val activeFingers = HashMap<Int, PointF>()
    private val interceptedFingers = HashSet<Int>()

    @Synchronized
    fun shouldInterceptTouch(pointerId: Int, x: Float, y: Float): Boolean {
        val width = Constant.GlobalConstant.WIDTH
        val height = Constant.GlobalConstant.HEIGHT
        val onEdge = x < EDGE_SIZE || y < EDGE_SIZE || x > width - EDGE_SIZE || y > height - EDGE_SIZE
        val besideWriting = activeFingers.any { (id, p) ->
            id != pointerId && Math.hypot((p.x - x).toDouble(), (p.y - y).toDouble()) < PALM_RADIUS
        }
        return if (onEdge || besideWriting) {
            interceptedFingers.add(pointerId)
            activeFingers.remove(pointerId)
            true
        } else {
            interceptedFingers.remove(pointerId)
            activeFingers[pointerId] = PointF(x, y)
            false
        }
    }

    @Synchronized
    fun isFingerIntercepted(pointerId: Int): Boolean {
        return interceptedFingers.contains(pointerId)
    }

    @Synchronized
    fun updateFingerPosition(pointerId: Int, x: Float, y: Float) {
        activeFingers[pointerId]?.set(x, y)
    }

    @Synchronized
    fun onFingerUp(pointerId: Int) {
        activeFingers.remove(pointerId)
        interceptedFingers.remove(pointerId)
    }

    @Synchronized
    fun reset() {
        activeFingers.clear()
        interceptedFingers.clear()
    }

    companion object {
        /** Width of the edge strip, in px. */
        private const val EDGE_SIZE = 20f
        /** Distance from a writing finger within which a new contact is the palm, in px. */
        private const val PALM_RADIUS = 150.0

        private val single by lazy { AntiMistouchManager() }

        fun getInstance(): AntiMistouchManager = single
    }
}
