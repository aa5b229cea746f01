/*
 * Routes all touches of one view through a GestureDetector. Double taps and long presses go to
 * callbacks set later, and a confirmed single tap is turned back into the view's click. The touch
 * listener returns the detector's result, so the view's own touch handling does not run when a
 * gesture is claimed.
 */
package com.obnetec.whiteboard.ui.menu

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Takes the touches of one view and reports its double taps and long presses. A single tap stays
 * a plain click of the view.
 */
class GestureDetectorManger(private val view: View) {

    /**
     * Implemented by the caller and set through setOnDoubleTapEventCallBack.
     */
    interface OnDoubleTapEventCallBack {
        fun onDoubleTapEvent()
    }

    interface OnLongPressCallBack {
        fun onLongPress()
    }

    /**
     * Null until set, in which case the gesture is still consumed but nothing is reported.
     */
    private var doubleTapCallBack: OnDoubleTapEventCallBack? = null
    private var longPressCallBack: OnLongPressCallBack? = null

    private val detector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the detector receiving the rest of the gesture.
        override fun onDown(e: MotionEvent): Boolean = true

        // Fires only once a second tap has not followed within the double-tap timeout, so a tap
        // clicks the view after that delay.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = view.performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            doubleTapCallBack?.onDoubleTapEvent()
            return true
        }

        // Reached while the finger is still held, before any lift.
        override fun onLongPress(e: MotionEvent) {
            longPressCallBack?.onLongPress()
        }
    })

    init {
        @SuppressLint("ClickableViewAccessibility")
        view.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    fun setOnDoubleTapEventCallBack(callBack: OnDoubleTapEventCallBack) {
        doubleTapCallBack = callBack
    }

    fun setOnLongPressCallBack(callBack: OnLongPressCallBack) {
        longPressCallBack = callBack
    }
}
