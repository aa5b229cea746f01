/*
 * Draws and edits a diamond outline whose four corners are the midpoints of the sides of the box
 * spanned by the shape's start and current touch points. During a drag, setCurrent records points
 * and draw rebuilds mPath. Once the shape is placed, mirror, scale, translate and setRotate each
 * load cacheMatrix, transform mPath in place, refresh the cached bounds through setPoint and move
 * pathStart with mapPoints. baleDraw paints the finished path filled or stroked, and getAllowFill
 * measures the enclosed area to decide whether filling is offered. deserializationReDraw rebuilds
 * a drawing from another shape's stored points and paint.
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

class DiamondShape : BaseShape {

    /**
     * Half of this distance is passed to comparisonDistance before anything is painted.
     */
    private var touchSlop = 0f
    /**
     * Cached path bounds as left, top, right, bottom. Every entry stays null until setPoint first
     * runs, and deserializationReDraw checks for that before restoring a size.
     */
    private var points = arrayOfNulls<Float>(4)
    private var scaleRect = SerRectF()
    /**
     * Receives the path's first point from getAllowFill, and each transform then moves it with
     * mapPoints.
     */
    var pathStart = FloatArray(2)
    var pathEnd = FloatArray(2)
    /**
     * One matrix is reused by every transform. Each method overwrites it with a set call or reset
     * before using it.
     */
    private var cacheMatrix = SerMatrix()
    private var pathEffect = SerPathEffect()

    constructor(touchSlop: Float) {
        this.touchSlop = touchSlop
        mPath = SerPath()
    }

    constructor(touchSlop: Float, paint: SerPaint) : this(touchSlop) {
        this.cPaint = paint
    }

    /**
     * Recomputes the path's exact bounds into scaleRect and copies them into points, so it has to
     * follow every change to mPath.
     */
    private fun setPoint() {
        mPath.computeBounds(scaleRect, false)
        points[0] = scaleRect.left
        points[1] = scaleRect.top
        points[2] = scaleRect.right
        points[3] = scaleRect.bottom
    }

    override fun mirror(isVertical: Boolean, cx: Float, cy: Float) {
        setPoint()
        val scaleX = points[0]!! / points[2]!!
        val scaleY = points[1]!! / points[3]!!
        val matrix = Matrix()
        // Resetting first keeps an earlier scale, translate or rotate from being applied again
        // together with the flip.
        cacheMatrix.reset()
        if (isVertical) {
            // Scaling by -1 on one axis around (cx, cy) reflects the path across that point's
            // line. With cy = 50, a vertical mirror sends y = 20 to y = 80.
            matrix.setScale(1f, -1f, cx, cy)
        } else {
            matrix.setScale(-1f, 1f, cx, cy)
        }
        cacheMatrix.postConcat(matrix)
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)

    }

    override fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        super.scale(sx, sy, px, py)
        // setScale replaces whatever the matrix held, so the path receives only this scale about
        // (px, py).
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

    override fun setRotate(angle: Float, cx: Float, cy: Float) {
        cacheMatrix.setRotate(angle, cx, cy)
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    /**
     * Before the shape has started, the path restarts at the touch point. After that, only the
     * recorded path point is replaced by the current position, and draw builds the outline.
     */
    override fun setCurrent(x: Float, y: Float, action: Int, pressure: Float) {
        super.setCurrent(x, y, action, pressure)
        if (!isStart()) {
            mPath.reset()
            mPath.moveTo(x, y)
            mPath.setPathPoints(floatArrayOf(x, y))
        } else {
            mPath.setPathPoints(
                floatArrayOf(
                    current.x,
                    current.y
                )
            )
        }

    }

    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        mPath.computeBounds(range, false)
        // Nothing is painted until comparisonDistance passes with half the touch slop.
        if (comparisonDistance(touchSlop / 2)) {
            if (isFill) {
                val cloneFillPaint = SerPaint(paint)
                cloneFillPaint.setStyle(Paint.Style.FILL)
                // Only copies get the EVEN_ODD fill type and the FILL style, so the stored path
                // and the caller's paint keep their own settings.
                val copy = SerPath(mPath).also {
                    it.fillType = Path.FillType.EVEN_ODD
                }
                canvas.drawPath(copy, cloneFillPaint)
            } else {
                canvas.drawPath(mPath, paint.setStrokeWidth())
            }
        }
    }

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        // For start (0,0) and current (40,20), the corners are top (20,0), right (40,10), bottom
        // (20,20) and left (0,10). Swapping start and current yields the same four corners.
        val rect =
            RectF(start.x, start.y, current.x, current.y)
        val center = PointF(rect.centerX(), rect.centerY())
        val top = PointF(center.x, center.y - rect.height() / 2)
        val right = PointF(center.x + rect.width() / 2, center.y)
        val bottom = PointF(center.x, center.y + rect.height() / 2)
        val left = PointF(center.x - rect.width() / 2, center.y)
        mPath.reset()
        mPath.moveTo(top.x, top.y)
        mPath.lineTo(right.x, right.y)
        mPath.lineTo(bottom.x, bottom.y)
        mPath.lineTo(left.x, left.y)
        mPath.close()
        if (comparisonDistance(touchSlop / 2)) {
            canvas.drawPath(mPath, paint.setStrokeWidth())
        }
    }

    /**
     * Copies the other shape's paint as a stroke with round joins and caps, redraws a diamond from
     * that shape's first two stored points, then stretches its path back to its saved bounds.
     */
    fun deserializationReDraw(canvas: Canvas, shape: BaseShape) {
        val pathPoints = shape.mPath.getPathPointRange()
        cPaint = SerPaint(shape.cPaint)
        cPaint.setStyle(Paint.Style.STROKE)
        cPaint.setStrokeJoin(Paint.Join.ROUND)
        cPaint.setStrokeCap(Paint.Cap.ROUND)
        cPaint.setColor(shape.cPaint.getColor())
        cPaint.setStrokeWidth(shape.cPaint.getStrokeWidth())
        cPaint.setAlpha(shape.cPaint.getAlpha())
        // With fewer than four values there is no start and end pair, so nothing is drawn. The
        // bounds restore below still runs.
        if (pathPoints.size >= 4) {
            start.set(pathPoints[0], pathPoints[1])
            current.set(pathPoints[2], pathPoints[3])
            if (range == null) {
                range = SerRectF()
            }
            range.set(start.x, start.y, current.x, current.y)
            draw(canvas, cPaint)
        }
        val srcRect = RectF()
        shape.mPath.computeBounds(srcRect, false)
        if (shape is DiamondShape && shape.points[0] != null) {
            shape.scaleRect.left = shape.points[0] ?: 0f
            shape.scaleRect.top = shape.points[1] ?: 0f
            shape.scaleRect.right = shape.points[2] ?: 0f
            shape.scaleRect.bottom = shape.points[3] ?: 0f
            val scaleMatrix = shape.cacheMatrix
            // FILL stretches the source path's current bounds onto the box saved by setPoint, so
            // the restored path takes that size even if the aspect ratio differs. Without a saved
            // box the path stays.
            scaleMatrix.setRectToRect(srcRect, shape.scaleRect, Matrix.ScaleToFit.FILL)
            shape.mPath.transform(scaleMatrix)
        }
    }


    /**
     * Fill is offered only when the path, closed back to its start, encloses more than 5 square
     * units. A diamond collapsed to zero width gives area 0.
     */
    override fun getAllowFill(): Boolean {
        val pathMeasure = PathMeasure(mPath, false)
        pathMeasure.getPosTan(0f, pathStart, null)
        pathMeasure.getPosTan(pathMeasure.length, pathEnd, null)
        val area = calcuateAreaAfterClose(mPath, pathStart, pathEnd)
        return area > 5.0
    }


    // Area of the path closed back to its start, by the shoelace formula over sampled points
    fun calcuateAreaAfterClose(
        path: SerPath?,
        start: FloatArray,
        end: FloatArray?
    ): Double {
        val closedPath = SerPath(path).apply {
            lineTo(start[0], start[1])
        }
        val points = extractPointsFromPath(closedPath)
        // A single sampled point, as from a zero-length path, cannot enclose any area.
        if (points.size < 3) return 0.0
        var area = 0.0
        val n = points.size
        val indices = points.indices
        for (i in indices) {
            // Wrapping j back to 0 closes the polygon. For the square (0,0), (10,0), (10,10),
            // (0,10), the terms are 0, 100, 100 and 0, giving 200 / 2 = 100.
            val j = (i + 1) % n
            val (x1, y1) = points[i]
            val (x2, y2) = points[j]
            area += x1.toDouble() * y2 - x2.toDouble() * y1
        }
        // abs gives the same result whether the points run clockwise or counterclockwise.
        return abs(area) / 2.0
    }

    // Samples the path every 5 units of length, plus its end point
    private fun extractPointsFromPath(path: SerPath): ArrayList<FloatArray> {
        val points = mutableListOf<FloatArray>()
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length
        var distance = 0f
        val step = 5f
        val tmpPoint = FloatArray(2)
        // A path of length 12 is sampled at 0, 5 and 10, and the end point adds 12, for four
        // points. A zero-length path yields only its end point.
        while (distance < pathLength) {
            pathMeasure.getPosTan(distance, tmpPoint, null)
            points.add(floatArrayOf(tmpPoint[0], tmpPoint[1]))
            distance += step
        }
        pathMeasure.getPosTan(pathLength, tmpPoint, null)
        points.add(floatArrayOf(tmpPoint[0], tmpPoint[1]))
        return points as ArrayList<FloatArray>
    }

    /**
     * The copy uses a fixed touch slop of 2 and a copied paint. It gets a fresh id and appends
     * this shape's path to its own.
     */
    override fun clone(): BaseShape {
        val shape = DiamondShape(2f, SerPaint(cPaint))
        val cloneRect = SerRectF().set(range)
        shape.dx = this.dx
        shape.dy = this.dy
        shape.setId(bulidId())
        shape.mPath.addPath(this.mPath)
        shape.isFill = this.isFill
        this.mPath.clone(shape.mPath.pathPoints)
        return shape
    }


    /**
     * Bounds are computed fresh from the path on each call. scaleRect is returned only when mPath
     * is null.
     */
    override fun getRange(): SerRectF {
        val bounds = SerRectF()
        if (mPath != null) {
            mPath.computeBounds(bounds, false)
            return bounds
        }
        return scaleRect
    }
}
