/*
 * Each gesture makes one line. ACTION_DOWN notes the screen point. ACTION_UP projects the lift
 * point onto the edge's direction through that point and pushes a LineShape onto the board.
 * ACTION_CANCEL forgets the start. The type only picks which side of the view the edge is drawn
 * on, and the drawing angle comes from setRotate alone, so the two are set separately.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.shape.LineShape
import kotlin.math.cos
import kotlin.math.sin

/**
 * A straight edge of a drawing tool. A finger run along it draws, on the board, a straight line in
 * the edge's direction ([setRotate], in degrees on screen) with the board's pen.
 */
class DrawLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    enum class DrawLineType { Horizontal, Vertical, Bias }

    private var type = DrawLineType.Horizontal
    /**
     * Degrees; changing it needs no redraw because it affects only the line put on the board, not
     * the edge shown.
     */
    private var rotate = 0f
    private var start: PointF? = null
    private val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF1E5BD8"); strokeWidth = 2f }

    fun setRotate(rotate: Float) {
        this.rotate = rotate
    }

    fun setType(type: DrawLineType) {
        this.type = type
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        when (type) {
            DrawLineType.Horizontal -> canvas.drawLine(0f, h - 1, w, h - 1, edgePaint)
            DrawLineType.Vertical -> canvas.drawLine(1f, 0f, 1f, h, edgePaint)
            DrawLineType.Bias -> canvas.drawLine(0f, 0f, w, h, edgePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Raw screen coordinates, unaffected by any rotation or offset of this view.
            MotionEvent.ACTION_DOWN -> start = PointF(event.rawX, event.rawY)
            MotionEvent.ACTION_UP -> {
                // An up with no recorded down, for example after a cancel, draws nothing.
                val from = start ?: return true
                start = null
                drawLine(from, along(from, event.rawX, event.rawY))
            }
            MotionEvent.ACTION_CANCEL -> start = null
        }
        // Always consumes the event, so after claiming the down this view also gets the moves and
        // the up.
        return true
    }

    /** The point of the edge's direction through [from] nearest to (x, y). */
    private fun along(from: PointF, x: Float, y: Float): PointF {
        val rad = Math.toRadians(rotate.toDouble())
        val dx = cos(rad).toFloat()
        val dy = sin(rad).toFloat()
        // t is the distance along the unit direction: with rotate 0, start (100, 100) and lift
        // (180, 130), t is 80 and the end is (180, 100); with rotate 90 the end would be (100,
        // 130).
        val t = (x - from.x) * dx + (y - from.y) * dy
        return PointF(from.x + t * dx, from.y + t * dy)
    }

    private fun drawLine(from: PointF, to: PointF) {
        // A lift straight across the edge projects back onto the start, giving a zero-length line
        // that is skipped.
        if (from.x == to.x && from.y == to.y) return
        val whiteboard = Constant.GlobalConstant.whiteboard
        val location = IntArray(2)
        whiteboard.getLocationOnScreen(location)
        val shape = LineShape(ViewConfiguration.get(context).scaledTouchSlop.toFloat(), whiteboard.strokePaint)
        // Screen to board coordinates by subtracting the board's screen origin. The start point is
        // set as index 0 and marked started, then the end is set as index 1.
        shape.setCurrent(from.x - location[0], from.y - location[1], 0, 1f)
        shape.setStart(true)
        shape.setCurrent(to.x - location[0], to.y - location[1], 1, 1f)
        whiteboard.shapeManager.makeHistory()
        whiteboard.shapeManager.push(shape)
        shape.draw(whiteboard.canvas!!, shape.cPaint)
        whiteboard.drawToSurface(whiteboard.holder)
    }
}
