package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The body of the set square: a right triangle with the right angle at the top right, so the
 * hypotenuse runs down from the top left at 45 degrees.
 */
class TriangleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#553F7FBF") }
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        path.close()
        canvas.drawPath(path, fill)
    }

    /** Whether the touch falls inside the triangle, not just inside the view's box. */
    fun isTouchInTriangle(event: MotionEvent): Boolean {
        if (width == 0 || height == 0) return false
        val x = event.x / width
        val y = event.y / height
        return x <= 1 && y >= 0 && y <= x
    }
}
