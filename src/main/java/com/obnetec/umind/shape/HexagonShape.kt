/*
 * Draws a regular hexagon inscribed in the rectangle dragged between start and current, then keeps
 * the result in mPath so later edits act on the path itself. While drawing, setCurrent records
 * touch points and draw rebuilds the six vertices from createRect. After that, scale, translate,
 * setRotate and mirror each load cacheMatrix, transform mPath, recache the bounds through setPoint
 * and map pathStart. baleDraw renders the finished path, filled with the even-odd rule when isFill
 * is set. getAllowFill samples the path to measure the area it encloses, and deserializationReDraw
 * rebuilds a hexagon from another shape's stored points and paint.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerPathEffect
import com.obnetec.umind.serialization.SerRectF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class HexagonShape(private val touchSlop: Float) : BaseShape() {
    /**
     * Bounds cache ordered left, top, right, bottom; every slot stays null until setPoint first
     * runs, which deserializationReDraw checks before using it.
     */
    private val points = arrayOfNulls<Float>(4)
    private val scaleRect = SerRectF()
    /**
     * getAllowFill writes the path's first position here, and each transform maps it through
     * cacheMatrix so it follows the path.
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
     * Scratch matrix that each transform overwrites with a set call before applying it, so no
     * earlier transform carries into the next.
     */
    private val cacheMatrix: SerMatrix = SerMatrix()
    private val pathEffect = SerPathEffect()

    /**
     * Calls the base scale first, then applies the same scale about (px, py) to mPath; sx = 2
     * about px = 0 moves an x of 30 to 60.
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
     * The path and pathStart are rotated, and points takes the rotated bounds.
     */
    override fun setRotate(angle: Float, cx: Float, cy: Float) {
        cacheMatrix.setRotate(angle, cx, cy)
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    /**
     * While isStart is false the path is reset to a single moveTo at the touch point; otherwise
     * only the current point is appended to the path's point list, and draw rebuilds the outline
     * later.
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
        // Refreshes range from the path before drawing; false requests control-point bounds, which
        // match the exact bounds for straight edges like these.
        mPath.computeBounds(range,false)
        if (comparisonDistance(touchSlop / 2)) {
            if (isFill) {
                // Filling works on copies of the paint and the path, so switching to FILL and
                // EVEN_ODD leaves the stored paint style and path fill type as they were.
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
     * Caches the path's bounds in scaleRect and copies them into points; every transform calls it
     * after changing mPath.
     */
    private fun setPoint() {
        mPath.computeBounds(scaleRect,false)

        points[0] = scaleRect.left
        points[1] = scaleRect.top
        points[2] = scaleRect.right
        points[3] = scaleRect.bottom

    }

    /**
     * The flip is built in a fresh matrix, and cacheMatrix is reset and post-concatenated with it,
     * so cacheMatrix holds only the flip. A horizontal flip about cx = 50 sends x = 80 to 20 and
     * leaves y as it is.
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
            // flip the y axis around (cx, cy)
            matrix.setScale(1f, -1f, cx, cy)
        } else {
            // flip the x axis around (cx, cy)
            matrix.setScale(-1f, 1f, cx, cy)
        }
        cacheMatrix.postConcat(matrix)
        mPath.transform(cacheMatrix)
        setPoint()
        cacheMatrix.mapPoints(pathStart)
    }

    /**
     * Rebuilds the whole path from start and current on each call, replacing any earlier edits to
     * mPath.
     */
    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val rectF = createRect()
        val centerX = rectF.centerX()
        val centerY = rectF.centerY()
        // The shorter side sets the radius so the hexagon fits the rect: a 100 by 60 rect centered
        // at (50, 30) gives r = 30 and a first vertex at (80, 30).
        val r = min(rectF.width(), rectF.height()) / 2
        mPath.reset()
        mPath.moveTo(centerX + r, centerY)
        // Vertices sit at multiples of 60 degrees; with y growing downward, i = 1 lands near (65,
        // 56) in the example above, and i = 6 returns to the first vertex before close.
        for (i in 1..6) {
            val radians = (PI / 3 * i).toFloat()
            val x = centerX + r * cos(radians)
            val y = centerY + r * sin(radians)
            mPath.lineTo(x, y)
        }
        mPath.close()
        if (comparisonDistance(touchSlop / 2)) {
            canvas.drawPath(mPath, paint.setStrokeWidth())
        }

    }

    /**
     * Orders start and current so that left ≤ right and top ≤ bottom: start (100, 50) with current
     * (20, 80) gives (20, 50, 100, 80). When either coordinate is equal, the else branch passes
     * them through as given.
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
     * Copies the source shape's paint as a round-joined, round-capped stroke. When the source path
     * holds at least four point values, the first pair becomes start and the second becomes
     * current, and the hexagon is redrawn onto canvas.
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

        // Stretches the source path's current bounds onto the bounds cached by its last setPoint.
        // A shape with none cached keeps its path.
        if (shape is HexagonShape && shape.points[0] != null) {
            shape.scaleRect.left=shape.points[0]?: 0f
            shape.scaleRect.top=shape.points[1]?: 0f
            shape.scaleRect.right=shape.points[2]?: 0f
            shape.scaleRect.bottom=shape.points[3]?: 0f
            val matrix = shape.cacheMatrix
            // FILL scales x and y independently: bounds (0, 0, 50, 50) mapped onto (10, 10, 110,
            // 60) scale x by 2 and y by 1, then shift to the new corner.
            matrix.setRectToRect(rectF, shape.scaleRect, Matrix.ScaleToFit.FILL)
            shape.mPath.transform(matrix)
        }
    }

    /**
     * Samples the path's first and last positions into pathStart and pathEnd, and allows fill only
     * when the closed outline encloses more than 5 square units.
     */
    override fun getAllowFill(): Boolean {
        val pathMeasure = PathMeasure(mPath, false)
        pathMeasure.getPosTan(0f, pathStart, null)
        pathMeasure.getPosTan(pathMeasure.length, pathEnd, null)
        val area = calcuateAreaAfterClose(mPath, pathStart, pathEnd)
        return area > 5
    }

    /**
     * Copies the path, adds a line back to start, samples the result, and applies the shoelace
     * formula; fewer than three samples count as zero area.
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
            // Each term is twice the signed area of a triangle with the origin; the samples (0,0),
            // (10,0), (0,10) sum to 100, which gives an area of 50.
            area += (a[0].toDouble() * b[1] - b[0].toDouble() * a[1])
        }
        return abs(area) / 2.0
    }

    /**
     * Samples the first contour every 5 units and then its end: a length of 23 yields points at 0,
     * 5, 10, 15, 20 and 23. An empty path yields a single point.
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
     * Builds a new shape with a copied paint, the same offsets, fill flag and path geometry, and a
     * fresh id from bulidId; the copy uses a touch slop of 2.
     */
    override fun clone(): BaseShape {
        val hexagonShape = HexagonShape(2f, SerPaint(cPaint))
        SerRectF().set(range)
        hexagonShape.dx = dx
        hexagonShape.dy = dy
        hexagonShape.setId(bulidId())
        hexagonShape.mPath.addPath(mPath)
        hexagonShape.isFill = isFill
        mPath.clone(hexagonShape.mPath.pathPoints)
        return hexagonShape
    }

    /**
     * Returns a new rect holding the path's current bounds, so callers never share the cached
     * scaleRect while mPath is set.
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
