/*
 * Builds a pressure-sensitive freehand stroke from touch points and redraws it segment by segment.
 * setCurrent drops points closer than 2 px to the last one. It records each kept point and its
 * pressure in mPath and in an ML Kit ink stroke, then calls doDrawPath to build one short curved
 * segment in drawPath. draw paints that segment at a width scaled by pressure and appends a copy,
 * with its own paint, to drawPathList; baleDraw later replays that list. For each point,
 * setCurrent must run before draw, because draw reads the drawPath and ratio it leaves behind.
 * translate, scale, mirror and rotate apply cacheMatrix to mPath and every stored segment, then
 * refresh scaleRect and points.
 */
package com.obnetec.umind.shape.pressurebrush

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.BaseShape
import com.google.mlkit.vision.digitalink.Ink

class PressureBrush(private var touchSlop: Float) : BaseShape() {
    // data to be pickled
    var points: Array<Float?> = arrayOfNulls(4)
    /**
     * Bounds of mPath, recomputed after each transform; setPoint copies its edges into points as
     * left, top, right, bottom.
     */
    var scaleRect = SerRectF()
    /**
     * One entry per drawn segment, in drawing order; each keeps its own paint so baleDraw can
     * replay the stroke with varying widths.
     */
    var drawPathList = ArrayList<DrawPathAndPaint>()
    /**
     * Each transform overwrites this matrix with set* or reset, so it holds only the latest
     * transform and is not cumulative.
     */
    var cacheMatrix = SerMatrix()
    /**
     * Holds only the segment built by the latest doDrawPath call; it stays null until the first
     * call to doDrawPath.
     */
    private var drawPath: SerPath? = null
    /**
     * Fallback pressure used when an incoming pressure is not positive.
     */
    private var lastPressure = 1f
    private var tempPressure = 1f
    private var cx = 0f
    private var cy = 0f
    private var midX = 0f
    private var midY = 0f
    private var startX = 0f
    private var startY = 0f
    /**
     * Float.MIN_VALUE, the smallest positive float, serves as the sentinel for no accepted point
     * yet.
     */
    private var lastX = Float.MIN_VALUE
    private var lastY = Float.MIN_VALUE
    private var ratio = 1f

    init {
        mPath = SerPath()
        cacheMatrix = SerMatrix()
        drawPathList = ArrayList()
    }

    constructor(touchSlop: Float, paint: SerPaint) : this(touchSlop) {
        cPaint = paint
    }

    /**
     * Excluded from Java serialization; it is rebuilt from ACTION_DOWN on the next stroke.
     */
    @Transient
    private var strokeBuilder: Ink.Stroke.Builder? = null

    val inkStroke: Ink.Stroke.Builder?
        get() = strokeBuilder

    val rect: Rect
        get() {
            // Padding is half the stroke width plus 5, truncated; width 10 gives 10. With no
            // drawPath the bounds stay at zero, so the result is (-10, -10, 10, 10) in that case.
            val strAlpha = (cPaint.actualStrokeWidth / 2 + 5).toInt()
            val bounds = RectF()
            drawPath?.computeBounds(bounds, true)
            return Rect(
                bounds.left.toInt() - strAlpha,
                bounds.top.toInt() - strAlpha,
                bounds.right.toInt() + strAlpha,
                bounds.bottom.toInt() + strAlpha
            )
        }

    /**
     * 平移图形
     */
    override fun translate(offsetX: Float, offsetY: Float) {
        cacheMatrix.setTranslate(offsetX, offsetY)
        // map is used only for its side effect; each stored segment is moved by the same offset as
        // mPath.
        drawPathList.map {
            if (it?.path != null) {
                it?.path?.transform(cacheMatrix)
            }
        }
        mPath?.transform(cacheMatrix)
        mPath?.computeBounds(scaleRect, false)
        setPoint()
    }

    /**
     * 缩放图形
     */
    override fun scale(scaleX: Float, scaleY: Float, focusX: Float, focusY: Float) {
        if (focusX == 0f && focusY == 0f) {
            cacheMatrix.setScale(scaleX, scaleY)
        } else {
            cacheMatrix.setScale(scaleX, scaleY, focusX, focusY)
        }
        mPath?.transform(cacheMatrix)
        mPath?.computeBounds(scaleRect, false)
        drawPathList.map {
            if (it != null) {
                it?.path?.transform(cacheMatrix)
            }
        }
        setPoint()
    }

    /**
     * 镜像图形
     */
    override fun mirror(vertical: Boolean, focusX: Float, focusY: Float) {

        // Bounds and points are taken before the mirror transform is applied and refreshed after it.
        mPath?.computeBounds(scaleRect, false)
        setPoint()
        val left = points[0]!!
        val upX = points[2]!!
        val upY = points[1]!!
        val downY = points[3]!!
        val mirrorTransfrom = Matrix()
        // After reset and postConcat the matrix equals the mirror alone; a scale of -1 about
        // focusX maps x to 2*focusX - x, so x 30 with focus 100 becomes 170.
        cacheMatrix.reset()
        if (vertical) {
            mirrorTransfrom.setScale(1f, -1f, focusX, focusY)
        } else {
            mirrorTransfrom.setScale(-1f, 1f, focusX, focusY)
        }
        cacheMatrix.postConcat(mirrorTransfrom)
        mPath?.transform(cacheMatrix)
        drawPathList.map {
            if (it != null) {
                it?.path?.transform(cacheMatrix)
            }
        }
        mPath?.computeBounds(scaleRect, false)
        setPoint()
    }

    /**
     * 旋转图形
     */
    override fun setRotate(rotate: Float, focusX: Float, focusY: Float) {
        // Rotates by the given degrees about the focus point, for the whole path and every stored
        // segment alike.
        cacheMatrix.setRotate(rotate, focusX, focusY)
        mPath?.transform(cacheMatrix)
        mPath?.computeBounds(scaleRect, false)
        drawPathList.map {
            if (it != null) {
                it?.path?.transform(cacheMatrix)
            }
        }
        setPoint()
    }

    /**
     * Points are stamped with wall-clock milliseconds. Only ACTION_DOWN creates a new builder, so
     * a MOVE before any DOWN is ignored, and lift events are not added to the ink stroke.
     */
    private fun onInkAddNewTouchEvent(x: Float, y: Float, actionMasked: Int) {
        val t = System.currentTimeMillis()
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                strokeBuilder = Ink.Stroke.builder()
                strokeBuilder?.addPoint(
                    Ink.Point.create(
                        x, y, t
                    )
                )
            }
            MotionEvent.ACTION_MOVE -> {
                strokeBuilder?.addPoint(
                    Ink.Point.create(
                        x, y, t
                    )
                )
            }
        }
    }

    /**
     * Points other than a lift within 2 px of the last accepted point on both axes are dropped, so they never reach
     * the ink stroke, the path or the pressure list. Float.MIN_VALUE in lastX/lastY means no point
     * has been accepted yet.
     */
    override fun setCurrent(x: Float, y: Float, action: Int, tempPressure: Float) {
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP && lastX != Float.MIN_VALUE && lastY != Float.MIN_VALUE && (kotlin.math.abs(x - lastX) < 2f) && (kotlin.math.abs(
                y - lastY
            ) < 2f)
        ) {
            // skip points too close to the previous one
            return
        }
        // Shadows the parameter so a non-positive pressure can be replaced below.
        var tempPressure = tempPressure
        onInkAddNewTouchEvent(x, y, action)
        mPath?.addPathPoints(floatArrayOf(x, y))
        mPath?.addPathPointsPressure(tempPressure)
        if (!isStart()) {
            super.setCurrent(x, y, action, tempPressure)
            // A stroke (re)started from its first point rebuilds every segment.
            drawPathList.clear()
            mPath?.moveTo(x, y)
            // A non-positive pressure becomes 1, so a first point with pressure 0 starts with
            // ratio 1.
            if (tempPressure > 0) {
                ratio = tempPressure
            } else {
                tempPressure = 1f
            }
            ratio = tempPressure
            lastPressure = ratio
        } else {
            super.setCurrent(x, y, action, tempPressure)
            doDrawPath(action, x, y, tempPressure)
        }
        // Only accepted points move the reference used by the 2 px filter.
        lastX = x
        lastY = y
    }

    /**
     * Picks the pressure in the order incoming value, then lastPressure, then 1; a 0 after 0.6
     * draws at 0.6.
     */
    private fun doDrawPath(
        action: Int,
        x: Float,
        y: Float,
        tempPressure: Float
    ) {
        var tempPressure = tempPressure
        if (tempPressure > 0f) {
            ratio = tempPressure
        } else if (lastPressure > 0f) {
            tempPressure = lastPressure
            ratio = tempPressure
        } else {
            tempPressure = 1f
            ratio = tempPressure
        }

        lastPressure = ratio
        var touchUp = false
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            touchUp = true
        }
        // A fresh path per call means drawPath never holds more than this one segment.
        drawPath = SerPath()
        cx = last.x
        cy = last.y
        // The segment runs from the previous midpoint to the new midpoint, curving through last.
        // With last at (10,10), new point (20,30) and previous mid (5,5), it goes from (5,5) via
        // (10,10) to (15,20).
        midX = (cx + x) / 2
        midY = (cy + y) / 2
        startX = mid.x
        startY = mid.y
        mid.x = midX
        mid.y = midY
        drawPath?.moveTo(startX, startY)
        // Stores the point and pressure on the segment so baleDraw can read its first pressure as
        // its width factor.
        drawPath?.addPathPoints(floatArrayOf(x, y))
        drawPath?.addPathPointsPressure(ratio)
        // On lift the stroke ends with a straight line to the actual touch point instead of
        // stopping at a midpoint.
        if (touchUp) {
            mPath?.lineTo(x, y)
            drawPath?.lineTo(x, y)
        } else {
            mPath?.quadTo(cx, cy, midX, midY)
            drawPath?.quadTo(cx, cy, midX, midY)
        }
    }

    private fun setPoint() {
        points[0] = scaleRect.left
        points[1] = scaleRect.top
        points[2] = scaleRect.right
        points[3] = scaleRect.bottom
    }

    /**
     * Replays the stored segments at the given paint width times each segment's first recorded
     * pressure, or 1 if none, always in this shape's own colour.
     */
    override fun baleDraw(canvas: Canvas, cPaint: SerPaint) {
        super.baleDraw(canvas, cPaint)
        // Refreshes range from the whole mPath before the segments are drawn.
        mPath?.computeBounds(range, false)
        drawPathList.map {
            var path = it?.path
            if (it == null || path == null) {
                return@map
            }
            val gotRect = SerRectF()
            path.computeBounds(gotRect, false)
            RectF(range).union(gotRect)
            val paintGot = it.paint
            paintGot.strokeWidth =
                cPaint.strokeWidth * (path.pathPointsPressure.firstOrNull() ?: 1f)
            paintGot.color = this.cPaint.color
            canvas.drawPath(
                path, paintGot
            )
        }
    }


    override fun draw(canvas: Canvas, cPaint: SerPaint) {
        super.draw(canvas, cPaint)
        val paint = SerPaint(cPaint)
        paint.strokeWidth = cPaint.strokeWidth
        paint.style = Paint.Style.STROKE
        paint.color = cPaint.color
        val rectF = SerRectF()
        // The shape's paint is replaced by a new copy on every draw.
        this.cPaint = paint
        drawPath?.computeBounds(rectF, true)
        // A product that is zero, negative or NaN fails the test below and falls back to 4; width
        // 8 with ratio 0.5 gives 4.
        val setStrokeWidth = cPaint.strokeWidth * ratio
        paint.strokeWidth = if (!(setStrokeWidth > 0f)) {
            4f
        } else {
            setStrokeWidth
        }
        // Every draw appends a copy of the current segment (with its pressure) and its own paint,
        // so each segment keeps the width it was drawn with.
        if (mPath?.pathPoints?.size ?: 0 > 1) {
            var drawPath = drawPath
            if (drawPath != null) {
                val newDrawPath = SerPath(drawPath)
                canvas.drawPath(newDrawPath, paint)
                this.drawPathList.add(DrawPathAndPaint(newDrawPath, paint))
            }
        } else {
            // With one recorded point, four points 0.2 to 0.5 px away are appended so a tap still
            // renders as a visible dot.
            mPath?.pathPoints?.let {
                var pointFloat = it[0]
                pointFloat?.apply {
                    mPath!!.addPathPoints(floatArrayOf(pointFloat[0] + 0.2f, pointFloat[1] + 0.2f))
                    mPath!!.addPathPoints(floatArrayOf(pointFloat[0] + 0.3f, pointFloat[1] + 0.3f))
                    mPath!!.addPathPoints(floatArrayOf(pointFloat[0] + 0.4f, pointFloat[1] + 0.4f))
                    mPath!!.addPathPoints(floatArrayOf(pointFloat[0] + 0.5f, pointFloat[1] + 0.5f))
                    mPath!!.moveTo(pointFloat[0], pointFloat[1])
                    mPath!!.lineTo(pointFloat[0] + 0.2f, pointFloat[1] + 0.2f)
                    mPath!!.lineTo(pointFloat[0] + 0.3f, pointFloat[1] + 0.3f)
                    mPath!!.lineTo(pointFloat[0] + 0.4f, pointFloat[1] + 0.4f)
                    mPath!!.lineTo(pointFloat[0] + 0.5f, pointFloat[1] + 0.5f)
                    val newDrawPath = SerPath()
                    newDrawPath.addPath(mPath)
                    // drawPath now holds a copy of the whole dot path.
                    drawPath = newDrawPath
                    val copyMPath = SerPath()
                    copyMPath.addPath(mPath)
                    canvas.drawPath(copyMPath, paint)
                    this@PressureBrush.drawPathList.add(DrawPathAndPaint(copyMPath, paint))
                }
            }

        }
    }

    /**
     * Rebuilds a stroke by replaying the given shape's stored points into a new local
     * PressureBrush. The first point is sent as DOWN and the rest as MOVE, with a draw after each
     * MOVE. Missing pressures arrive as 0, which doDrawPath replaces with the last pressure.
     */
    fun deserializationReDraw(
        canvas: Canvas,
        shape: PressureBrush,
    ) {
        var paint = SerPaint(cPaint)
        paint.strokeWidth = cPaint.strokeWidth
        paint.color = cPaint.color
        val pb = PressureBrush(2f, paint)
        val pointRange = shape.mPath.getPathPointRange()
        // The four values are applied as left, top, right, bottom, matching RectF.set.
        if (pointRange.size >= 4) {
            if (pb.range == null) {
                pb.range = SerRectF()
            }
            pb.range!!.set(pointRange[0], pointRange[1], pointRange[2], pointRange[3])
            // scaleRect is copied from this shape's range, not from pb.range.
            pb.scaleRect.set(range)
        }
        shape.mPath.pathPoints.forEachIndexed { index, it ->
            val action = if (index == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            val pressure = shape.mPath.pathPointsPressure.getOrNull(index) ?: 0f
            pb.setCurrent(
                it[0], it[1],
                action, pressure,
            )
            if (action != MotionEvent.ACTION_DOWN) {
                pb.draw(canvas, paint)
            }
        }
    }

    /**
     * If width or height truncates to one integer, that axis is widened by 10 on each side. For
     * example, left 50.2 and right 50.9 become 40.2 and 60.9. With no points, scaleRect is
     * returned.
     */
    override fun getRange(): SerRectF {
        val r = SerRectF()
        if (mPath != null && mPath!!.pathPoints.isNotEmpty()) {
            mPath!!.computeBounds(r, false)
            if (r.left.toInt() == r.right.toInt()) {
                r.left -= 10f
                r.right += 10f
            }
            if (r.top.toInt() == r.bottom.toInt()) {
                r.top -= 10f
                r.bottom += 10f
            }
            return r
        }
        return scaleRect
    }

    /**
     * Copies the path, points, segments and bounds into a new shape with a new id. Each segment
     * gets a new path and paint, while strokeBuilder is shared by reference.
     */
    override fun clone(): BaseShape {
        val paint = SerPaint(cPaint)
        paint.strokeWidth = cPaint.strokeWidth
        paint.color = cPaint.color
        paint.style = cPaint.style
        val rectF = SerRectF()
        rectF.set(range)
        val bale = PressureBrush(2f, paint)
        bale.setId(BaseShape.bulidId())
        bale.range = rectF
        bale.dx = dx
        bale.dy = dy
        bale.mPath.addPath(mPath)
        bale.strokeBuilder = strokeBuilder
        // The point list is copied entry by entry into new arrays, so edits to the clone's points
        // leave this shape's untouched.
        mPath?.pathPoints?.map {
            bale.mPath.pathPoints.add(floatArrayOf(it[0], it[1]))
        }
        drawPathList.map {
            it ?: return@map
            val newDrawPath = SerPath()
            it.path?.let { it1 -> newDrawPath.addPath(it1) }
            val newPaint = SerPaint(it.paint)
            newPaint.strokeWidth = it.paint.strokeWidth
            newPaint.color = it.paint.color
            bale.drawPathList.add(
                DrawPathAndPaint(
                    newDrawPath, newPaint
                )
            )
        }
        // Copies the edges as they were when setPoint last ran.
        bale.points[0] = points[0]
        bale.points[1] = points[1]
        bale.points[2] = points[2]
        bale.points[3] = points[3]
        return bale

    }
}
