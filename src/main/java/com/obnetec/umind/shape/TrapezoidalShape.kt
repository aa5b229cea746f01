/*
 * Builds a trapezoid from a drag: its wide side runs along the current point's y and its narrow
 * side along the start point's y. draw rebuilds mPath from the two corners each time. The
 * transforms (mirror, scale, translate, rotate) apply cacheMatrix to mPath, store its bounds
 * through setPoint and map pathStart in place. getAllowFill permits filling only when the closed
 * outline encloses more than 5 square units, using the shoelace sum over points sampled along the
 * path. deserializationReDraw redraws from saved corners and can refit a source trapezoid's path
 * into its last saved box.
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
import kotlin.math.min

/**
 * @description 梯形
 */
class TrapezoidalShape(private var touchSlop: Float): BaseShape() {

    /**
     * Corners of scaleRect (left, top, right, bottom); they stay null until setPoint first runs.
     */
    private var points = arrayOfNulls<Float>(4)
    private var scaleRect = SerRectF()
    private var cacheMatrix = SerMatrix()
    private var pathEffect = SerPathEffect()
    /**
     * Holds the first point of the path; the transforms map it in place and getAllowFill
     * overwrites it.
     */
    var pathStart = FloatArray(2)
    var pathEnd = FloatArray(2)

    init {
        mPath = SerPath()
    }

    constructor(touchSlop: Float, paint: SerPaint) : this(touchSlop){
        cPaint = paint
    }

    /**
     * Stores the path's current bounds in both scaleRect and points.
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
        val mMatrix = Matrix()
        // Reset first so that only this one mirror is applied, not an earlier transform.
        cacheMatrix.reset()
        if (isVertical) {
            mMatrix.setScale(1f, -1f, cx, cy)
        } else {
            mMatrix.setScale(-1f, 1f, cx, cy)
        }
        cacheMatrix.postConcat(mMatrix) // 当前的mCacheMatrix
        mPath.transform(cacheMatrix)
        setPoint()
        // 变化后的坐标点存储
        cacheMatrix.mapPoints(pathStart)
    }

    override fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        super.scale(sx, sy, px, py)
        cacheMatrix.setScale(sx, sy, px, py)
        mPath.transform(cacheMatrix)
        setPoint()
        // 变化后的坐标点存储
        cacheMatrix.mapPoints(pathStart)
    }

    override fun translate(dx: Float, dy: Float) {
        cacheMatrix.setTranslate(dx, dy)
        // 应用变换
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart) // 变化后的坐标点存储
    }

    override fun setRotate(angle: Float, cx: Float, cy: Float) {
        cacheMatrix.setRotate(angle, cx, cy)
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    override fun setCurrent(x: Float, y: Float, action: Int, pressure: Float) {
        super.setCurrent(x, y, action, pressure)
        // Before the gesture starts, the path restarts at the touch point. After that, only the
        // point the super call left in getCurrent() is recorded.
        if (!isStart()){
            mPath.reset()
            mPath.moveTo(x, y)
            mPath.setPathPoints(floatArrayOf(x, y))
        }else{
            val x1 = getCurrent().x
            val y2 = getCurrent().y
            mPath.setPathPoints(floatArrayOf(x1, y2))
        }
    }

    /**
     * 最后绘制
     */
    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        mPath.computeBounds(range, false)
        // Draws nothing until comparisonDistance passes for half the touch slop.
        if (comparisonDistance(touchSlop / 2)) {
            if (isFill) {
                val fillPaint = SerPaint(paint)
                fillPaint.style = Paint.Style.FILL
                val path = SerPath(mPath)
                // EVEN_ODD fills a self-crossing outline in alternating regions.
                path.fillType = Path.FillType.EVEN_ODD
                canvas.drawPath(path, fillPaint)
            } else {
                canvas.drawPath(mPath, paint.setStrokeWidth())
            }
        }
    }

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        // Corners are not sorted. For start (0,0) and current (200,100), width is 200, height is
        // 100 and topSide is 25. The bottom corners are (0,100) and (200,100), and the top corners
        // are (125,0) and (75,0).
        val rect      = RectF(getStart().x, getStart().y, getCurrent().x, getCurrent().y)
        // Half the length of the top side, so the top side spans half of the smaller extent.
        val topSide   = min(rect.width(), rect.height()) / 4
        val bottomLeft  = PointF(rect.centerX() - rect.width() / 2, rect.centerY() + rect.height() / 2)
        val bottomRight = PointF(rect.centerX() + rect.width() / 2, rect.centerY() + rect.height() / 2)
        val topRight    = PointF(rect.centerX() + topSide, rect.centerY() - rect.height() / 2)
        val topLeft     = PointF(rect.centerX() - topSide, rect.centerY() - rect.height() / 2)

        // Draw the trapezoid
        mPath.reset()
        mPath.moveTo(bottomLeft.x, bottomLeft.y)
        mPath.lineTo(bottomLeft.x, bottomLeft.y)
        mPath.lineTo(bottomRight.x, bottomRight.y)
        mPath.lineTo(topRight.x, topRight.y)
        mPath.lineTo(topLeft.x, topLeft.y)
        mPath.close()
        if (comparisonDistance(touchSlop / 2)) {
            canvas.drawPath(mPath, paint.setStrokeWidth())
        }
    }

    fun deserializationReDraw(canvas: Canvas, shape: BaseShape) {
        val pathPoints: FloatArray

        pathPoints = shape.mPath.getPathPointRange()
        cPaint = SerPaint(shape.cPaint)
        cPaint.style = Paint.Style.STROKE
        cPaint.strokeJoin = Paint.Join.ROUND
        cPaint.strokeCap = Paint.Cap.ROUND
        cPaint.color = shape.cPaint.color
        cPaint.strokeWidth = shape.cPaint.strokeWidth
        cPaint.alpha = shape.cPaint.alpha

        if (pathPoints.size >= 4) {
            // The first stored pair becomes the start corner and the second becomes the current
            // corner. draw then rebuilds this shape's path from them.
            getStart().set(pathPoints[0], pathPoints[1])
            getCurrent().set(pathPoints[2], pathPoints[3])
            if (range == null) {
                range = SerRectF()
            }
            range.set(getStart().x, getStart().y, getCurrent().x, getCurrent().y)
            draw(canvas, cPaint)
        }

        val distortedRect = RectF()
        shape.mPath.computeBounds(distortedRect, false)

        // Only for a trapezoid source, the path is refitted into the box saved by the last
        // setPoint. Without a saved box the path stays.
        if (shape is TrapezoidalShape && shape.points[0] != null){

            shape.scaleRect.left = shape.points[0] ?: 0f
            shape.scaleRect.top = shape.points[1] ?: 0f
            shape.scaleRect.right = shape.points[2] ?: 0f
            shape.scaleRect.bottom = shape.points[3] ?: 0f


            val matrix = shape.cacheMatrix
            // FILL stretches each axis on its own. Bounds 100 wide mapped into a saved box 200
            // wide double every x. This overwrites the source shape's cacheMatrix.
            matrix.setRectToRect(distortedRect, shape.scaleRect, Matrix.ScaleToFit.FILL)
            // Apply the transformation to the path
            shape.mPath.transform(matrix)
        }

    }

    override fun getAllowFill(): Boolean {
        // With forceClosed false, PathMeasure measures only the first contour of the path.
        val pathMeasure = PathMeasure(mPath, false)
        pathMeasure.getPosTan(0f, pathStart, null)
        pathMeasure.getPosTan(pathMeasure.length, pathEnd, null)
        val area = calcuateAreaAfterClose(mPath, pathStart, pathEnd)
        return area > 5
    }

    /**
     * Closes a copy of the path back to start, samples it, and returns the shoelace area. Fewer
     * than three samples give 0. A closed 10 by 10 square gives 100.
     */
    fun calcuateAreaAfterClose(path: SerPath?, start: FloatArray, end: FloatArray?): Double {
        val newPath = SerPath(path)
        newPath.lineTo(start[0], start[1])
        val pointsList = extractPointsFromPath(newPath)
        val n = pointsList.size
        if (n < 3) return 0.0
        var area = 0.0
        for (i in pointsList.indices) {
            val (x1, y1) = pointsList[i]
            val (x2, y2) = pointsList[(i + 1) % n]
            area += (x1.toDouble() * y2 - x2.toDouble() * y1)
        }
        return abs(area) / 2.0
    }

    /**
     * Samples the first contour every 5 units and then adds its end point. A length of 12 yields
     * points at 0, 5, 10 and 12; an empty path yields only one point.
     */
    private fun extractPointsFromPath(path: SerPath): List<FloatArray> {
        val points = mutableListOf<FloatArray>()
        val pathMeasure = PathMeasure(path, false)
        val pathLength = pathMeasure.length
        val stepSize = 5f // 步长，越小点越多
        val pos = FloatArray(2)

        var distance = 0f
        while (distance < pathLength) {
            pathMeasure.getPosTan(distance, pos, null)
            points.add(floatArrayOf(pos[0], pos[1]))
            distance += stepSize
        }
        // 添加终点
        pathMeasure.getPosTan(pathLength, pos, null)
        points.add(floatArrayOf(pos[0], pos[1]))

        return points
    }

    override fun clone(): BaseShape {
        val newShape: BaseShape
        // The copy uses a fixed touch slop of 2, not this shape's value.
        newShape = TrapezoidalShape(2f, SerPaint(cPaint))

        SerRectF().set(range)

        newShape.dx = dx
        newShape.dy = dy
        newShape.setId(bulidId())
        newShape.mPath.addPath(mPath)
        newShape.isFill = isFill

        // The ktx clone helper receives the source path and the new shape's path point list.
        clone(mPath, newShape.mPath.pathPoints)

        return newShape
    }

    /**
     * Bounds of the current path, or scaleRect when there is no path.
     */
    override fun getRange(): SerRectF {
        val rectF = SerRectF()
        if (mPath == null){
            return scaleRect
        }
        mPath.computeBounds(rectF, false)
        return rectF
    }
}
