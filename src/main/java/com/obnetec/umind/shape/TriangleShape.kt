/*
 * Builds and draws a triangle from the start and current touch points, then keeps that path in
 * step with later edits. While the user drags, setCurrent records points and draw rebuilds mPath
 * from the rectangle they span. Scale, translate, mirror and rotate each load cacheMatrix,
 * transform mPath with it, refresh the cached bounds in points through setPoint, and map pathStart
 * by the same matrix. deserializationReDraw restores a saved shape's start and current points,
 * redraws it, and stretches the saved path back onto its stored bounds.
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

class TriangleShape(
    private var touchSlop: Float
) : BaseShape() {

    /**
     * Holds left, top, right and bottom of the path bounds after setPoint has run; every entry is
     * null until then.
     */
    var points: Array<Float?> = arrayOfNulls<Float>(4)
    var scaleRect: SerRectF = SerRectF()
    /**
     * Mapped through every transform matrix, and overwritten with the path's first position by
     * getAllowFill.
     */
    var pathStart = FloatArray(2)//路径起始点位置
    var pathEnd = FloatArray(2)///路径结束点位置
    private var cacheMatrix: SerMatrix = SerMatrix()//缓存矩阵
    private var pathEffect: SerPathEffect = SerPathEffect()//描边效果

    init {
        mPath = SerPath()
    }

    // 添加一个带参数的构造函数
    constructor(touchSlop: Float, paint: SerPaint) : this(touchSlop) {
        cPaint = paint
    }

    override fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        super.scale(sx, sy, px, py)
        // setScale replaces whatever cacheMatrix held, so each transform applies only its own step
        // to the already moved path.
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
     * Reuses scaleRect as the bounds output, so scaleRect and points always agree after this runs.
     */
    private fun setPoint(){
        mPath.computeBounds(scaleRect,false)
        points[0] = scaleRect.left
        points[1] = scaleRect.top
        points[2] = scaleRect.right
        points[3] = scaleRect.bottom
    }

    /*围绕中心点镜像*/
    override fun mirror(isVertical: Boolean, cx: Float, cy: Float) {
        setPoint()
        val left = points[0]!!
        val right = points[2]!!
        val top = points[1]!!
        val bottom = points[3]!!
        val matrix = Matrix()
        // Clearing first makes cacheMatrix hold only the reflection after postConcat.
        cacheMatrix.reset()
        if (isVertical)
            matrix.setScale(1f, -1f, cx, cy)
        else
            matrix.setScale(-1f, 1f, cx, cy)
        cacheMatrix.postConcat(matrix)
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

    override fun setCurrent(x: Float, y: Float, action: Int, pressure: Float) {
        super.setCurrent(x, y, action, pressure)
        // The first event starts a fresh path at the touch point. Later events only record the
        // current point, because draw rebuilds the outline.
        if (!isStart()) {
            mPath.reset()
            mPath.moveTo(x, y)
            mPath.setPathPoints(floatArrayOf(x, y))
        } else {
            val x = getCurrent().x
            val y = getCurrent().y
            mPath.setPathPoints(floatArrayOf(x, y))
        }
    }

    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        mPath.computeBounds(range, false)
        // Nothing is drawn until the drag exceeds half the touch slop, so a tap leaves no mark.
        if (comparisonDistance(touchSlop / 2)) {
            if (isFill) {
                val paint1 = SerPaint(paint)
                paint1.style = Paint.Style.FILL
                val path = SerPath(mPath)
                // The fill is drawn from a copy of the path, so the EVEN_ODD fill rule never
                // changes mPath itself.
                path.fillType = Path.FillType.EVEN_ODD
                canvas.drawPath(path, paint1)
            } else
                canvas.drawPath(mPath, paint.setStrokeWidth())
        }
    }

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val strokeWidth = paint.strokeWidth

        // 获取绘制矩形边界
        val rect = RectF(getStart().x, getStart().y, getCurrent().x, getCurrent().y)

        // 计算三角形的三个顶点坐标
        val centerX = rect.centerX()
        // Worked example: with start (0,0), current (100,60) and stroke width 4, the vertices are
        // top (50,0), bottom right (100,56) and bottom left (0,56). The base is raised by the
        // stroke width.
        val centerY = rect.centerY()

        // 顶部顶点坐标（矩形的上中点）
        val topPoint = PointF(centerX, centerY - rect.height() / 2)

        // 右下角顶点坐标（矩形的右下角）
        val bottomRightPoint = PointF(centerX + rect.width() / 2, centerY + rect.height() / 2 - strokeWidth)

        // 左下角顶点坐标（矩形的左下角）
        val bottomLeftPoint = PointF(getStart().x, getStart().y + rect.height() - strokeWidth)

        // 绘制实例
        mPath.reset()
        mPath.moveTo(topPoint.x, topPoint.y)
        mPath.lineTo(bottomRightPoint.x, bottomRightPoint.y)
        mPath.lineTo(bottomLeftPoint.x, bottomLeftPoint.y)
        mPath.close()
        if (comparisonDistance(touchSlop / 2)) {
            canvas.drawPath(mPath, paint.setStrokeWidth())
        }
    }

    /**
     * Needs at least four values from the saved path, read as start x, start y, current x and
     * current y. With fewer values it only copies the paint.
     */
    fun deserializationReDraw(canvas: Canvas, shape: BaseShape) {
        val pathPointRange = shape.mPath.getPathPointRange()
        cPaint = SerPaint(shape.cPaint)
        cPaint.apply {
            style = Paint.Style.STROKE
            this.strokeJoin = Paint.Join.ROUND
            this.strokeCap = Paint.Cap.ROUND
            color = shape.cPaint.color
            strokeWidth = shape.cPaint.strokeWidth
            alpha = shape.cPaint.alpha
        }
        if (pathPointRange.size >= 4) {
            getStart().set(pathPointRange[0], pathPointRange[1])
            getCurrent().set(pathPointRange[2], pathPointRange[3])
            if (range == null)
                range = SerRectF()
            range!!.set(getStart().x, getStart().y, getCurrent().x, getCurrent().y)
            // Rebuilds this shape's mPath from the restored start and current points before the
            // saved shape's own path is remapped.
            draw(canvas, cPaint)
            val bounds = RectF()
            shape.mPath.computeBounds(bounds,false)
            // The saved path's bounds are stretched only when points were filled in, that is,
            // after the shape was transformed.
            if(shape is TriangleShape && shape.points[0] != null){
                shape.scaleRect.left = shape.points[0] ?: 0f
                shape.scaleRect.top= shape.points[1] ?: 0f
                shape.scaleRect.right = shape.points[2] ?: 0f
                shape.scaleRect.bottom = shape.points[3] ?: 0f
                val cacheMatrix = shape.cacheMatrix
                // FILL stretches x and y separately, so the path is mapped exactly onto the stored
                // bounds. A shape never moved or scaled has none and keeps its path.
                cacheMatrix.setRectToRect(bounds, shape.scaleRect, Matrix.ScaleToFit.FILL)
                shape.mPath.transform(cacheMatrix)
            }
        }
    }

    override fun getAllowFill(): Boolean {
            val measure = PathMeasure(mPath, false)
            // Records the path's first and last positions; only pathStart is then used to close
            // the outline.
            measure.getPosTan(0f, pathStart, null)
            measure.getPosTan(measure.length,pathEnd,null)
            val distance = calcuateAreaAfterClose(mPath, pathStart, pathEnd)
            // Fill is allowed only when the closed outline encloses more than 5 square units.
            return distance > 5.0
        }

    /**
     * Closes a copy of the path back to start, samples points along it and applies the shoelace
     * sum. Example: the samples (0,0), (10,0), (10,10), (0,10) give 0 + 100 + 100 + 0 = 200, so
     * the area is 100. Fewer than three samples give 0.
     */
    fun calcuateAreaAfterClose(path: SerPath?, start: FloatArray, end: FloatArray?): Double {
        val closePath = SerPath(path)
        closePath.lineTo(start[0], start[1])
        val points = extractPointsFromPath(closePath)
        if (points.size < 3) return 0.0
        var area = 0.0
        val n = points.size
        for (i in points.indices) {
            val (x1, y1) = points[i]
            val (x2, y2) = points[(i + 1) % n]
            area += x1.toDouble() * y2 - x2.toDouble() * y1
            /*先使用行列式计算再求和*/
        }
        return abs(area) / 2.0
    }

    /**
     * Samples a point every 5 units of length, then adds the end point. A length of 12 gives
     * samples at 0, 5 and 10 plus the end at 12. An empty path gives a single point.
     */
    private fun extractPointsFromPath(path: SerPath): List<FloatArray> {
        val points = mutableListOf<FloatArray>()
        val measure = PathMeasure(path, false)
        val length = measure.length // 获取路径总长度
        val step = 5f //插值点间隔
        val point = FloatArray(2)
        var distance = 0f
        while (distance < length) {
            measure.getPosTan(distance, point, null)
            points.add(floatArrayOf(point[0], point[1]))
            distance += step
        }
        // 添加终点
        measure.getPosTan(length, point, null)
        points.add(floatArrayOf(point[0], point[1]))
        return points
    }

    override fun clone(): BaseShape {
        // The copy gets its own paint object and a fixed touch slop of 2.
        val clonedAreaShape = TriangleShape(2f, SerPaint(cPaint))
        // 克隆 range
        val newRange = SerRectF()
        newRange.set(range)
        clonedAreaShape.apply {
            // 克隆基本属性（值类型直接复制）
            dx = this@TriangleShape.dx
            dy = this@TriangleShape.dy
            // The copy receives a fresh id rather than the source's id.
            setId(bulidId())
            // 克隆 Path（需要创建新的 Path 对象）
            mPath.addPath(this@TriangleShape.mPath)
            val pathPoints = mPath.pathPoints
            this@TriangleShape.mPath.clone(pathPoints)
            isFill = this@TriangleShape.isFill
        }

        return clonedAreaShape
    }

    /**
     * Bounds are recomputed from the current path on every call, so they reflect transforms made
     * since setPoint last ran.
     */
    override fun getRange(): SerRectF {
        val rectF = SerRectF()
        mPath?.let {
            it.computeBounds(rectF, false)
            return rectF
        }
        return scaleRect
    }

}
