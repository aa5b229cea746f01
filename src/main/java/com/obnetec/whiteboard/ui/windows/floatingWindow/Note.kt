/*
 * Keeps each finger stroke as a Path. A down starts a new path at the touch point, each move
 * extends the newest path with a straight segment, and every touch event redraws. onDraw paints
 * all paths in order with one red, round-capped paint; reset empties the list.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View

/**
 * Annotation layer over the document camera picture: the finger draws red strokes on it.
 */
class Note(context: Context) : View(context) {
    private val paths = ArrayList<Path>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        // 4 dp; for example, 8 px at density 2.
        strokeWidth = 4 * context.resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** Removes every stroke. */
    fun reset() {
        paths.clear()
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> paths.add(Path().apply { moveTo(event.x, event.y) })
            // A move with no earlier down does nothing, since there is no last path. Only the
            // event's current point is used, not its batched historical points.
            MotionEvent.ACTION_MOVE -> paths.lastOrNull()?.lineTo(event.x, event.y)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paths.forEach { canvas.drawPath(it, paint) }
    }
}
