/*
 * Compass code drives it in three steps. startPath fixes the pivot, radius and start angle.
 * updatePathByDelta adds turns while onDraw previews the arc. stopPath turns the arc into a
 * CompassesShape on the board. The center is kept in board coordinates so the final shape lands
 * right, and is moved into this view's coordinates only for the preview. A null center means no
 * arc is in progress.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewConfiguration
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.shape.CompassesShape
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * The arc a compass draws: it follows the compass's turn while the finger is down and is put on
 * the board, with the board's pen, when the turn stops.
 */
class DrawCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var center: PointF? = null
    private var radius = 0f
    private var startAngle = 0f
    private var sweepAngle = 0f
    private val previewPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f }

    /** [center] and [start] are screen points: the compass's pivot and its drawing leg. */
    fun startPath(center: PointF, start: PointF) {
        val location = boardLocation()
        // Screen point minus the board's screen origin: pivot (300, 400) on a board at (0, 100) is
        // stored as (300, 300).
        this.center = PointF(center.x - location[0], center.y - location[1])
        radius = hypot(start.x - center.x, start.y - center.y)
        // Screen y grows downward, so angles turn clockwise from 3 o'clock, as drawArc expects; a
        // leg straight below the pivot gives 90.
        startAngle = Math.toDegrees(atan2((start.y - center.y).toDouble(), (start.x - center.x).toDouble())).toFloat()
        sweepAngle = 0f
        // The preview takes the pen color at the start of each turn.
        previewPaint.color = Constant.GlobalConstant.whiteboard.strokePaint.color
        invalidate()
    }

    fun updatePathByDelta(deltaAngle: Float) {
        if (center == null) return
        // Capped at one full turn either way, so further spinning never sweeps more than a circle.
        sweepAngle = (sweepAngle + deltaAngle).coerceIn(-360f, 360f)
        invalidate()
    }

    fun stopPath() {
        val c = center ?: return
        // Cleared before the checks so the preview disappears even when nothing is drawn.
        center = null
        invalidate()
        // A compass that never turned, or whose legs meet, leaves no shape.
        if (sweepAngle == 0f || radius == 0f) return
        val whiteboard = Constant.GlobalConstant.whiteboard
        val shape = CompassesShape(ViewConfiguration.get(context).scaledTouchSlop.toFloat(), whiteboard.strokePaint)
        shape.setPointAndAngle(c, radius, startAngle, sweepAngle)
        // History is recorded first; the shape is then pushed, drawn onto the board's canvas and
        // shown on its surface.
        whiteboard.shapeManager.makeHistory()
        whiteboard.shapeManager.push(shape)
        shape.draw(whiteboard.canvas!!, shape.cPaint)
        whiteboard.drawToSurface(whiteboard.holder)
    }

    override fun onDraw(canvas: Canvas) {
        val c = center ?: return
        val location = boardLocation()
        val own = IntArray(2)
        getLocationOnScreen(own)
        // From board back to view coordinates: stored (300, 300), board at (0, 100) and view at
        // (0, 50) give (300, 350).
        val x = c.x + location[0] - own[0]
        val y = c.y + location[1] - own[1]
        canvas.drawArc(RectF(x - radius, y - radius, x + radius, y + radius), startAngle, sweepAngle, false, previewPaint)
    }

    private fun boardLocation(): IntArray =
        IntArray(2).also { Constant.GlobalConstant.whiteboard.getLocationOnScreen(it) }
}
