/*
 * Draws a half-disc sized by a drag from start to current: draw fits a semicircle centred in the
 * drag rectangle with radius one third of its smaller side, closed along its diameter. Scale,
 * translate, rotate and mirror each load one step into cacheMatrix, apply it to mPath, refresh the
 * bounds in points and map pathStart. baleDraw strokes or fills the stored path, and getAllowFill
 * decides from the enclosed area whether filling is offered. deserializationReDraw rebuilds a
 * shape from stored path points and stretches it onto stored bounds.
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
import kotlin.math.min

class SemiCircleShape(private val touchSlop: Float):BaseShape() {
    private val points = arrayOfNulls<Float>(4)
    private var pathEffect: SerPathEffect = SerPathEffect()
    private var scaleRect: SerRectF = SerRectF()
    /**
     * Scratch start and end of the path as x, y pairs; getAllowFill overwrites both, and the
     * transforms map pathStart.
     */
    var pathStart= floatArrayOf(0f,0f)
    var pathEnd=floatArrayOf(0f,0f)
    /**
     * Holds only the latest transform step; it is set afresh before each use.
     */
    private var cacheMatrix: SerMatrix = SerMatrix()
    init {
        this.mPath = SerPath()
    }

    constructor(touchSlop: Float, paint: SerPaint):this(touchSlop){
        this.cPaint=paint
    }
    /**
     * Each transform keeps points in step with the path, so deserializationReDraw has stored
     * bounds to stretch onto.
     */
    override fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        super.scale(sx, sy, px, py)
        this.cacheMatrix.setScale(sx,sy,px,py)
        this.mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    override fun translate(dx: Float, dy: Float) {
        this.cacheMatrix.setTranslate(dx,dy)
        this.mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    override fun setRotate(angle: Float, px: Float, py: Float) {
        this.cacheMatrix.setRotate(angle,px,py)
        this.mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    override fun setCurrent(currentX: Float, currentY: Float, action: Int, shadowRadius: Float) {
        super.setCurrent(currentX, currentY, action, shadowRadius)
        if(isStart()){
            mPath.setPathPoints(floatArrayOf(current.x,current.y))
        }else{
            // When isStart() is false, the path restarts at the touch point and earlier geometry
            // is dropped.
            mPath.reset()
            mPath.moveTo(currentX, currentY)
            mPath.setPathPoints(floatArrayOf(currentX, currentY))
    }

    }

    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        this.mPath.computeBounds(range, false)
        // Nothing is drawn when comparisonDistance with half of touchSlop returns false, though
        // range has already been updated.
        if(!comparisonDistance(touchSlop/2))return
        if(isFill) {
            val fillPaint = SerPaint(paint)
            fillPaint.style = Paint.Style.FILL
            // The fill goes through a copy set to EVEN_ODD, so mPath's own fill type is left
            // unchanged.
            val path = SerPath(mPath)
            path.fillType = Path.FillType.EVEN_ODD
            canvas.drawPath(path, fillPaint)
        }else{
            canvas.drawPath(mPath, paint.setStrokeWidth())
        }
    }

    private fun setPoint() {
        this.mPath.computeBounds(scaleRect, false)
        this.points[0] = scaleRect.left
        this.points[1] = scaleRect.top
        this.points[2] = scaleRect.right
        this.points[3] = scaleRect.bottom
    }

    override fun mirror(vertical: Boolean, px: Float, py: Float) {
        setPoint()
        // 宽高
        val w = points[0]!! - points[2]!!
        val h = points[1]!! - points[3]!!
        val matrix = Matrix()
        // Reset followed by postConcat leaves cacheMatrix equal to the mirror matrix. E.g. a
        // vertical mirror about py = 100 sends y = 40 to 160 and leaves x unchanged.
        cacheMatrix.reset()
        if (vertical) matrix.setScale(1F, -1F, px, py)
        else matrix.setScale(-1f, 1f, px, py)

        cacheMatrix.postConcat(matrix)
        this.mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)

    }

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val rect = createRect()
        val cx = rect.centerX()
        val cy = rect.centerY()

        // E.g. a drag rectangle (0, 0, 300, 150) gives centre (150, 75) and radius 50. The arc
        // then runs over the oval (100, 25, 200, 125) from 180 degrees at the left end, over the
        // top to the right end, and close adds the diameter.
        val radius =
           min(rect.width(),rect.height())/3


        val baseRounding= PointF(cx, cy)


        this.mPath.reset()
        this.mPath.moveTo(baseRounding.x-radius,baseRounding.y)
        this.mPath.arcTo(baseRounding.x-radius, baseRounding.y-radius, baseRounding.x+radius, baseRounding.y+radius, 180f, 180f, false)
        this.mPath.close()
        // The path is rebuilt even when nothing is drawn.
        if(!comparisonDistance(touchSlop/2))return
        canvas.drawPath(this.mPath, paint.setStrokeWidth())

    }

    /**
     * Orders start and current so that left < right and top < bottom. E.g. start (200, 50) and
     * current (100, 150) hit the fourth branch and give (100, 50, 200, 150). If either coordinate
     * is equal, the last branch keeps start as the top-left corner.
     */
    private fun createRect(): RectF {
        return if (this.current.x > this.start.x && this.current.y > this.start.y) {
            RectF(this.start.x, this.start.y, this.current.x, this.current.y)
        } else if (this.current.x > this.start.x && this.current.y < this.start.y) {
            RectF(this.start.x, this.current.y, this.current.x, this.start.y)
        } else if (this.current.x < this.start.x && this.current.y < this.start.y) {
            RectF(this.current.x, this.current.y, this.start.x, this.start.y)
        } else if (this.current.x < this.start.x && this.current.y > this.start.y) {
            RectF(this.current.x, this.start.y, this.start.x, this.current.y)
        }
        else {
            RectF(this.start.x, this.start.y, this.current.x, this.current.y)
        }
    }

    fun deserializationReDraw(canvas: Canvas, shape: BaseShape) {

        // Only the first four values are used, as start x, y and then current x, y; with fewer,
        // this shape keeps its start, current and path.
        val pathPoints = shape.mPath.getPathPointRange()
        this.cPaint = SerPaint(shape.cPaint)
        // The copied paint is forced to a stroke with round joins and caps; colour, width and
        // alpha are then taken from the source again.
        this.cPaint.style = Paint.Style.STROKE
        this.cPaint.setStrokeJoin(Paint.Join.ROUND)
        this.cPaint.setStrokeCap(Paint.Cap.ROUND)
        this.cPaint.color = shape.cPaint.color
        this.cPaint.strokeWidth = shape.cPaint.strokeWidth
        this.cPaint.alpha = shape.cPaint.alpha
        if (pathPoints.size >= 4) {
            this.start.set(pathPoints[0], pathPoints[1])
            this.current.set(pathPoints[2], pathPoints[3])
            if (this.range == null) this.range = SerRectF()
            // range is set to the stored corners before draw rebuilds this shape's path from start
            // and current.
            this.range!!.set(start.x, start.y, current.x, current.y)

            // 重新绘制到 canvas 上

            draw(canvas, this.cPaint)
        }
        val bitmapRect=RectF()
        // Bounds of the source shape's path, which is the path stretched below; when shape is this
        // object, that is the path draw just rebuilt.
        shape.mPath.computeBounds(bitmapRect,false)
        // The rebuilt path is stretched from its own bounds to the stored points bounds. A shape
        // never moved or scaled has none and keeps its path.
        if(shape is SemiCircleShape && shape.points[0] != null){
                shape.scaleRect.apply {
                    left = shape.points[0] ?: 0f
                    top = shape.points[1] ?: 0f
                    right = shape.points[2] ?: 0f
                    bottom = shape.points[3] ?: 0f
                }


            val matrix=shape.cacheMatrix
            // FILL scales each axis separately, so proportions may change. E.g. bounds (100, 25,
            // 200, 75) mapped onto (0, 0, 50, 100) halve x and double y. The matrix is written
            // into the source shape's cacheMatrix.
            matrix.setRectToRect(bitmapRect,shape.scaleRect,Matrix.ScaleToFit.FILL)
            shape.mPath.transform(matrix)
        }
    }
    override fun getAllowFill(): Boolean {
        // 获取路径的测量对象
        val pathMeasure = PathMeasure(mPath, false)

        // 计算路径开始和结束点
        pathMeasure.getPosTan(0f,pathStart,null)
        // Start and end positions are written into pathStart and pathEnd, replacing their previous
        // values.
        pathMeasure.getPosTan(pathMeasure.length,pathEnd,null)


        val area = calcuateAreaAfterClose(mPath, pathStart, pathEnd)

        // Fill is offered only when the closed-off area exceeds 5 square units.
        return area > 5

    }

    /**
     * 将路径与起点连线闭合后，计算其面积
     *
     * @param path SerPath
     * @param start FloatArray
     * @param end FloatArray
     */
    fun calcuateAreaAfterClose(path: SerPath?, start: FloatArray, end: FloatArray?):Double{
        // The path is copied first, so the caller's path gets no closing segment.
        val closePath = SerPath(path).apply {
            lineTo(start[0],start[1])
        }

        // The shape is approximated by points sampled along the path.
        val points = extractPointsFromPath(closePath)


        if (points.size < 3) return 0.0 // 点数不足，无法形成多边形

        var area = 0.0
        val n = points.size

        // Shoelace sum over consecutive point pairs, wrapping the last point back to the first;
        // abs makes the result independent of direction. E.g. (0, 0), (10, 0), (0, 10) sum to 100,
        // giving area 50.
        for (i in points.indices) {
            val (x1, y1) = points[i]
            val (x2, y2) = points[(i + 1) % n]
            area += (x1.toDouble() * y2 - x2.toDouble() * y1)
        }

        return Math.abs(area) / 2.0
    }

    /**
     * 提取路径中的点
     * @param path Path
     * @return List<FloatArray>
     */
    private fun extractPointsFromPath(path: SerPath): List<FloatArray> {
        val points = mutableListOf<FloatArray>()
        val pathMeasure = PathMeasure(path, false)
        // PathMeasure's length covers its first contour only, so only that contour is sampled.
        val length = pathMeasure.length
        val point = FloatArray(2)

        var step = 0f
        val stepSize = 5f // 采样步长
        // Takes a point every 5 units of length. E.g. length 100 yields points at 0 through 95, 20
        // in all, and the end point makes 21.
        while (step < length) {
            pathMeasure.getPosTan(step, point, null)
            points.add(floatArrayOf(point[0], point[1]))
            step += stepSize
        }

        // 添加路径的终点
        pathMeasure.getPosTan(length, point, null)
        points.add(floatArrayOf(point[0], point[1]))

        return points
    }

    override fun clone(): BaseShape {
            val copy = SemiCircleShape(2f, SerPaint(this.cPaint))
            val copyRange = SerRectF()
            copyRange.set(range)
            copy.dx = dx
            copy.dy = dy
            copy.setId(bulidId())
            copy.mPath.addPath(mPath)
            // isFill is carried over along with paint, offsets, id and path geometry.
            copy.isFill=this.isFill
            clone(mPath,copy.mPath.pathPoints)
            return copy
    }

    /**
     * Bounds are recomputed from the current path on each call rather than taken from points.
     */
    override fun getRange(): SerRectF {
        val rectF=SerRectF()
        if(this.mPath !=null){
            mPath.computeBounds(rectF,false)
        }else return scaleRect
        return rectF
    }
}
