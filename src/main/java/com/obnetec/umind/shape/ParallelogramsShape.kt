/*
 * Draws a four-sided slanted shape between the drag's start and current points and stores it in
 * mPath, so later moves, scales, rotations and flips transform the path directly. setCurrent
 * gathers touch points, and draw recomputes the four vertices from start, current and a skew
 * derived from the rectangle's larger side. Every transform loads the shared cacheMatrix, applies
 * it to mPath, recaches the bounds with setPoint and maps pathStart. baleDraw strokes or even-odd
 * fills the finished outline. getAllowFill and calcuateAreaAfterClose measure the enclosed area by
 * sampling, and deserializationReDraw rebuilds a shape from another shape's points and paint.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerPathEffect
import com.obnetec.umind.serialization.SerRectF
import kotlin.math.abs
import kotlin.math.max

class ParallelogramsShape(private val touchSlop: Float) : BaseShape() {
    /**
     * Bounds as left, top, right, bottom; each entry is null until setPoint runs, and
     * deserializationReDraw skips its stretch step while the first one is null.
     */
    private val points = arrayOfNulls<Float>(4)
    private val scaleRect = SerRectF()
    /**
     * pathStart is filled by getAllowFill and then moved by every transform through cacheMatrix.
     */
    var pathStart: FloatArray = floatArrayOf(0f, 0f)
    var pathEnd: FloatArray = floatArrayOf(0f, 0f)

    constructor(touchSlop: Float, paint: SerPaint) : this(touchSlop) {
        cPaint = paint
    }

    init {
        mPath = SerPath()
    }

    /**
     * Shared scratch matrix that each transform resets with a set call, so only the current
     * operation is applied to mPath.
     */
    private val cacheMatrix: SerMatrix = SerMatrix()
    private val pathEffect = SerPathEffect()

    /**
     * The base class scales first; the path is then scaled about the same pivot, so sy = 0.5 about
     * py = 100 moves a y of 40 to 70.
     */
    override fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        super.scale(sx, sy, px, py)
        cacheMatrix.setScale(sx, sy, px, py)
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    override fun translate(dx: Float, dy: Float) {
        cacheMatrix.setTranslate(dx, dy)
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    /**
     * Rotates the path and pathStart; points takes the rotated bounds.
     */
    override fun setRotate(angle: Float, cx: Float, cy: Float) {
        cacheMatrix.setRotate(angle, cx, cy)
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    /**
     * When isStart is false, the touch point begins a fresh path with a moveTo; later calls only
     * add the current point to the path's recorded point list.
     */
    override fun setCurrent(x: Float, y: Float, action: Int, pressure: Float) {
        super.setCurrent(x, y, action, pressure)
        if (!isStart) {
            mPath.reset()
            mPath.moveTo(x, y)
            mPath.setPathPoints(floatArrayOf(x, y))
        } else {
            mPath.setPathPoints(floatArrayOf(current.x, current.y))

        }
    }

    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        // Stores the path's bounds in range on every render; the fast control-point bounds are
        // exact for these straight edges.
        mPath.computeBounds(range,false)
        // Drawing happens only when comparisonDistance accepts half the touch slop.
        if (comparisonDistance(touchSlop / 2)) {
            if (isFill) {
                // Copies keep the FILL style and the EVEN_ODD rule off the shape's own paint and
                // path.
                val paintImpl = SerPaint(paint)
                paintImpl.setStyle(Paint.Style.FILL)
                val pathImpl=SerPath(mPath)
                pathImpl.fillType = Path.FillType.EVEN_ODD
                canvas.drawPath(pathImpl, paintImpl)
            } else {
                canvas.drawPath(mPath, paint.setStrokeWidth())
            }

        }
    }

    /**
     * Recaches the bounds into scaleRect and points after any change to mPath.
     */
    private fun setPoint() {
        mPath.computeBounds(scaleRect,false)

        points[0] = scaleRect.left
        points[1] = scaleRect.top
        points[2] = scaleRect.right
        points[3] = scaleRect.bottom

    }

    /**
     * cacheMatrix is reset and then post-concatenated with the fresh flip, so it applies only the
     * flip. A vertical flip about cy = 20 sends y = 50 to -10.
     */
    override fun mirror(isVertical: Boolean, cx: Float, cy: Float) {

        setPoint()

        val left = points[0]!!
        val right = points[2]!!

        val up = points[1]!!
        val down = points[3]!!

        val matrix = Matrix()
        cacheMatrix.reset()

        if (isVertical) {
            matrix.setScale(1f, -1f, cx, cy)
        } else {
            matrix.setScale(-1f, 1f, cx, cy)
        }
        cacheMatrix.postConcat(matrix)
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    /**
     * Start and current become the rect corners unordered, so width and height turn negative when
     * the drag goes left or up.
     */
    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val rect = RectF(start.x, start.y, current.x, current.y)
        // The skew is a quarter of the larger side: a drag from (0, 0) to (100, 40) gives 25 and
        // vertices (0, 0), (75, 40), (100, 40), (25, 0), so the horizontal edges run from 0 to 25
        // and from 75 to 100.
        val skewFactor = max(rect.width(), rect.height()) / 4
        val topLeft = PointF(start.x, start.y)
        val bottomRight = PointF(rect.centerX() + skewFactor, rect.centerY() + rect.height() / 2)
        val topRight = PointF(current.x, current.y)
        val bottomLeft = PointF(rect.centerX() - skewFactor, rect.centerY() - rect.height() / 2)

        mPath.reset()
        mPath.moveTo(topLeft.x, topLeft.y)
        mPath.lineTo(bottomRight.x, bottomRight.y)
        mPath.lineTo(topRight.x, topRight.y)
        mPath.lineTo(bottomLeft.x, bottomLeft.y)
        mPath.close()
        if (comparisonDistance(touchSlop / 2)) {
            canvas.drawPath(mPath, paint.setStrokeWidth())
        }

    }

    /**
     * Sorts start and current into an ordered rect: start (60, 90) with current (10, 30) gives
     * (10, 30, 60, 90). Equal coordinates fall to the else branch, which keeps the original order.
     */
    private fun createRect(): RectF = when {
        current.x > start.x && current.y > start.y -> {
            RectF(
                start.x,
                start.y,
                current.x,
                current.y
            )
        }

        current.x > start.x && current.y < start.y -> {
            RectF(
                start.x,
                current.y,
                current.x,
                start.y
            )
        }

        current.x < start.x && current.y < start.y -> {
            RectF(
                current.x,
                current.y,
                start.x,
                start.y
            )
        }

        current.x < start.x && current.y > start.y -> {
            RectF(
                current.x,
                start.y,
                start.x,
                current.y
            )
        }

        else -> {
            RectF(
                start.x,
                start.y,
                current.x,
                current.y
            )
        }
    }


    /**
     * Takes the source shape's paint as a round-joined, round-capped stroke, and when the source
     * path has at least four point values uses them as start and current to redraw this shape on
     * canvas.
     */
    fun deserializationReDraw(canvas: Canvas, shape: BaseShape) {

        val array = shape.mPath.getPathPointRange()
        cPaint= SerPaint(shape.cPaint)
        cPaint.setStyle(Paint.Style.STROKE)
        cPaint.setStrokeJoin( Paint.Join.ROUND )
        cPaint.setStrokeCap( Paint.Cap.ROUND )
        cPaint.setColor(shape.cPaint.getColor())
        cPaint.setStrokeWidth(shape.cPaint.getStrokeWidth())
        cPaint.setAlpha(shape.cPaint.getAlpha())
        if (array.size >= 4) {
            start.set(array[0], array[1])
            current.set(array[2], array[3])
            if (range == null) {
                range = SerRectF()
            }
            range!!.set(start.x, start.y, current.x, current.y)
            draw(canvas, cPaint!!)
        }
        val rectF = RectF()
        shape.mPath.computeBounds(rectF,false)

        // Stretches the source path's bounds onto those cached by its last setPoint. A shape with
        // none cached keeps its path.
        if (shape is ParallelogramsShape && shape.points[0] != null) {
            shape.scaleRect.left=shape.points[0]?: 0f
            shape.scaleRect.top=shape.points[1]?: 0f
            shape.scaleRect.right=shape.points[2]?: 0f
            shape.scaleRect.bottom=shape.points[3]?: 0f
            val matrix = shape.cacheMatrix
            // With FILL each axis scales on its own: bounds (0, 0, 40, 20) onto (0, 0, 80, 60)
            // scale x by 2 and y by 3.
            matrix.setRectToRect(rectF, shape.scaleRect, Matrix.ScaleToFit.FILL)
            shape.mPath.transform(matrix)
        }
    }

    /**
     * Fill is allowed only when the outline, closed back to its first point, encloses more than 5
     * square units.
     */
    override fun getAllowFill(): Boolean {
        val pathMeasure = PathMeasure(mPath, false)
        pathMeasure.getPosTan(0f, pathStart, null)
        pathMeasure.getPosTan(pathMeasure.length, pathEnd, null)
        val area = calcuateAreaAfterClose(mPath, pathStart, pathEnd)
        return area > 5
    }
    /**
     * Closes a copy of the path back to start, samples it, and sums cross products by the shoelace
     * formula; fewer than three samples return 0.
     */
    fun calcuateAreaAfterClose(path: SerPath?, start: FloatArray, end: FloatArray?): Double {
        val closedPath = SerPath(path)
        closedPath.lineTo(start[0], start[1])
        val points = extractPointsFromPath(closedPath)
        if (points.size < 3) {
            return 0.0
        }
        var area = 0.0
        val len = points.size
        for (i in 0 until len) {
            val a = points[i]
            val b = points[(i + 1) % len]
            // For samples (0,0), (20,0), (20,10), (0,10) the terms are 0, 200, 200 and 0, so the
            // area is 400 / 2 = 200.
            area += (a[0].toDouble() * b[1] - b[0].toDouble() * a[1])
        }
        return abs(area) / 2.0
    }
    /**
     * Walks the first contour in 5-unit steps and always adds its end point: a length of 12 gives
     * points at 0, 5, 10 and 12.
     */
    private fun extractPointsFromPath(path: SerPath): List<FloatArray> {
        val points = mutableListOf<FloatArray>()
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length
        val pos = FloatArray(2)
        val interval = 5f
        var currentDistance = 0f

        while (currentDistance < pathLength) {
            pathMeasure.getPosTan(currentDistance, pos, null)
            points.add(floatArrayOf(pos[0], pos[1]))
            currentDistance += interval
        }
        pathMeasure.getPosTan(pathLength, pos, null)
        points.add(floatArrayOf(pos[0], pos[1]))
        return points
    }

    /**
     * The copy gets a new paint object, the offsets, fill flag, path geometry and a new id from
     * bulidId, with a touch slop of 2.
     */
    override fun clone(): BaseShape {
        val parallelogramsShape = ParallelogramsShape(2f,SerPaint(cPaint))
        SerRectF().set(range)
        parallelogramsShape.dx = dx
        parallelogramsShape.dy = dy
        parallelogramsShape.setId(bulidId())
        parallelogramsShape.mPath.addPath(mPath)
        parallelogramsShape.isFill = isFill
        mPath.clone(parallelogramsShape.mPath.pathPoints)
        return parallelogramsShape
    }

    /**
     * Recomputes the bounds into a new rect on each call while mPath is set; scaleRect is returned
     * only otherwise.
     */
    override fun getRange(): SerRectF {
        val rectF = SerRectF()

        if (mPath != null) {
            mPath.computeBounds(rectF,false)

            return rectF
        }
        return scaleRect


    }
}
