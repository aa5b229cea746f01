/*
 * Draws a selection frame onto the whiteboard's canvas and turns drags on its rotation button into
 * rotation steps. drawBoard changes the given rect (padding, then a minimum size) and strokes it
 * as a dashed path kept in boardLinePath. It then marks each corner with a small filled square and
 * can place the rotation button above the top edge. Drawing the button also stores its hit
 * rectangle and the frame center, which isContainRotationButton and onTouch read later, so the
 * button must be drawn before a rotation drag is handled.
 */
package com.obnetec.umind.manager.select

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.view.MotionEvent

import com.obnetec.umind.R
import com.obnetec.umind.ktx.scaleToWidth
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.view.Whiteboard
import kotlin.math.acos
import kotlin.math.sqrt

class SelectorBoardManager(private val whiteboard: Whiteboard) {
    private val boardPaint = SerPaint().apply {
        setColor(Color.parseColor("#4262FF"))
        strokeWidth = 2f
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f, 10f, 10f), 1f)
    }
    private val circlePaint = SerPaint().apply {
        setColor(Color.parseColor("#3098FF"))
        strokeWidth = 2f
        style = Paint.Style.FILL
    }
    private val canvas: Canvas
        get() = whiteboard.canvas

    /**
     * Rebuilt on each drawBoardLine call and empty until the first draw, so getRegion returns an
     * empty region before then.
     */
    var boardLinePath = Path()
    val padding = getDp(6f)
    private val rotationButton = BitmapFactory.decodeResource(whiteboard.context.resources, R.drawable.ic_select_rotation_btn).scaleToWidth(getDp(17))
    /**
     * Rewritten only when the button is drawn: a draw with isDrawRotate false leaves the previous
     * bounds in place.
     */
    private var rotationButtonRectF: RectF = RectF()

    /**
     * The path bounds are rounded outward to whole pixels, so a frame spanning 10.2 to 60.7 yields
     * a region from 10 to 61.
     */
    fun getRegion(): Region {
        val rectF = RectF()
        boardLinePath.computeBounds(rectF, true)
        val rect = Rect()
        rectF.roundOut(rect)
        return Region(rect)
    }

    companion object {
        /**
         * Minimum frame size in canvas units, enforced after padding is added, so it includes the
         * padding.
         */
        const val BOARD_MINI_WIDTH = 50
        const val BOARD_MINI_HEIGHT = 50
        const val CIRCLE_RADIUS = 4f
    }

    /**
     * Padding comes before the minimum-size check, and every later step draws from the same
     * changed rect, which the caller also sees afterwards.
     */
    fun drawBoard(rectF: RectF, isDrawRotate: Boolean = true) {
        addPadding(rectF)
        verifyMinRange(rectF)
        drawBoardLine(rectF)
        drawBoardCircle(rectF)
        if (isDrawRotate) {
            drawRotationButton(rectF)
        }
    }

    private fun addPadding(rectF: RectF) {
        rectF.top -= padding
        rectF.bottom += padding
        rectF.left -= padding
        rectF.right += padding
    }

    private fun drawRotationButton(rectF: RectF) {
        val offsetY = getDp(22)
        val offsetHalfX = rotationButton.width / 2
        // The stem runs from the frame top up to the bitmap's top edge, a span of 22 dp plus half
        // the bitmap width.
        val startY = offsetY + offsetHalfX
        canvas.drawLine(rectF.centerX(), rectF.top, rectF.centerX(), rectF.top - startY, boardPaint)
        canvas.drawBitmap(rotationButton, rectF.centerX() - offsetHalfX, rectF.top - startY, null)
        rotationButtonRectF.apply {
            left = rectF.centerX() - offsetHalfX
            right = rectF.centerX() + offsetHalfX
            top = rectF.top - startY
            bottom = top + rotationButton.height
        }

        // This center is the pivot that onTouch measures angles around and passes to onRotating.
        centerPoint.set(rectF.centerX(), rectF.centerY())
    }

    /**
     * Each handle is an 8 dp square centered on a corner, with its corners rounded by 4 pixels.
     */
    private fun drawBoardCircle(rectF: RectF) {
        // drawLeftTopCircle
        whiteboard.canvas.drawRoundRect(RectF(rectF.left - getDp(4), rectF.top - getDp(4), rectF.left + getDp(4), rectF.top + getDp(4)), 4f, 4f, circlePaint)
        // drawLeftBottomCircle
        whiteboard.canvas.drawRoundRect(RectF(rectF.left - getDp(4), rectF.bottom - getDp(4), rectF.left + getDp(4), rectF.bottom + getDp(4)), 4f, 4f, circlePaint)
        // drawRightTopCircle
        whiteboard.canvas.drawRoundRect(RectF(rectF.right - getDp(4), rectF.top - getDp(4), rectF.right + getDp(4), rectF.top + getDp(4)), 4f, 4f, circlePaint)
        // drawRightBottomCircle
        whiteboard.canvas.drawRoundRect(RectF(rectF.right - getDp(4), rectF.bottom - getDp(4), rectF.right + getDp(4), rectF.bottom + getDp(4)), 4f, 4f, circlePaint)
    }

    private fun drawBoardLine(rectF: RectF) {
        boardLinePath.reset()
        boardLinePath.let {
            it.moveTo(rectF.left, rectF.top)
            it.lineTo(rectF.right, rectF.top)
            it.lineTo(rectF.right, rectF.bottom)
            it.lineTo(rectF.left, rectF.bottom)
            it.close()
        }
        whiteboard.canvas.drawPath(boardLinePath, boardPaint)
    }

    private fun verifyMinRange(rectF: RectF) {
        if (rectF.width() < BOARD_MINI_WIDTH) {
            // Half the shortfall is added on each side: a width of 30 gives (50 - 30) / 2 = 10.
            rectF.inset(-(BOARD_MINI_WIDTH - rectF.width()) / 2, 0f)
        }
        if (rectF.height() < BOARD_MINI_HEIGHT) {
            rectF.inset(0f, -(BOARD_MINI_HEIGHT - rectF.height()) / 2)
        }
    }

    /** Grows the rect by [value] on every side. */
    private fun plusRect(rectF: RectF, value: Float) {
        rectF.inset(-value, -value)
    }

    private val preMovePointF = PointF()
    private val curMovePointF = PointF()
    private val centerPoint = PointF()
    /**
     * Receives the step in degrees, then the pivot's x and y.
     */
    var onRotating: ((Float, Float, Float) -> Unit)? = null
    private var preDegree = 0.0
    fun isContainRotationButton(x: Float, y: Float): Boolean {
        return rotationButtonRectF.contains(x, y)
    }

    fun onTouch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                preDegree = 0.0
                // preMovePointF stays at the down point for the whole drag, so each move computes
                // the total turn since the down event.
                preMovePointF[event.rawX] = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                curMovePointF[event.rawX] = event.rawY
                val lengthA = distance4PointF(centerPoint, preMovePointF)
                val lengthB = distance4PointF(preMovePointF, curMovePointF)
                val lengthC = distance4PointF(centerPoint, curMovePointF)

                // Law of cosines: angle at the center between the previous and current touch points
                val angleLength = lengthA * lengthA + lengthC * lengthC - lengthB * lengthB
                val angleCos = angleLength / (2 * lengthA * lengthC)
                // If either touch point lies on the center, both the numerator and the denominator
                // are 0, so 0/0 gives NaN and the move is ignored.
                if (angleCos.isNaN()) return
                // Rounding error can push the cosine just past 1 or -1, where acos returns NaN, so it
                // is clamped to that range first.
                var angle = radianToDegree(acos(angleCos.coerceIn(-1f, 1f)).toDouble())

                // The sign of the cross product gives the rotation direction
                val vectorCenterToPrePoint = PointF(preMovePointF.x - centerPoint.x, preMovePointF.y - centerPoint.y)
                val vectorCenterToCurPoint = PointF(curMovePointF.x - centerPoint.x, curMovePointF.y - centerPoint.y)
                // acos yields 0 to 180 degrees. The sign of the cross product makes the angle
                // negative for one turning direction, so the total runs from -180 to 180.
                if (vectorCenterToPrePoint.x * vectorCenterToCurPoint.y - vectorCenterToPrePoint.y * vectorCenterToCurPoint.x < 0) {
                    angle = -angle
                }
                // Subtracting the previous total gives the step since the last move: totals of 10
                // and then 25 degrees report 10 and then 15.
                val changeAngle = angle - preDegree
                preDegree = angle

                onRotating?.invoke(changeAngle.toFloat(), centerPoint.x, centerPoint.y)
            }
        }
    }

    private fun distance4PointF(p1: PointF, p2: PointF): Float {
        return sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y))
    }

    private fun radianToDegree(radian: Double): Double {
        return radian * 180 / Math.PI
    }
}
