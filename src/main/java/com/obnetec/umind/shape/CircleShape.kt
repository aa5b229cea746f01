/*
 * Draws a circle inscribed in the box dragged from the touch start to the current point, and keeps
 * that path in step as the shape is mirrored, scaled, moved or rotated. Each transform applies
 * cacheMatrix to mPath in place, then setPoint writes the new bounds into scaleRect and points.
 * draw rebuilds the circle from start and current, while baleDraw paints the path as it stands,
 * either filled or stroked. deserializationReDraw rebuilds a circle from a saved shape's point
 * range, then stretches the saved path onto its stored box.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerPathEffect
import com.obnetec.umind.serialization.SerRectF
import kotlin.math.min

class CircleShape : BaseShape {


    constructor(touchSlop: Float) {
        mPath = SerPath()
        this.touchSlop = touchSlop
    }

    constructor(touchSlop: Float, paint: SerPaint) {
        mPath = SerPath()
        this.cPaint = paint
        this.touchSlop = touchSlop
    }


    /**
     * Reused by every transform; scale, translate and rotate overwrite it with a set call, and
     * mirror resets it before concatenating.
     */
    private var cacheMatrix = SerMatrix()
    private var pathEffect = SerPathEffect()
    private var touchSlop: Float
    /**
     * Left, top, right and bottom of the path after the last transform; these stay null until a
     * transform has run, and deserializationReDraw reads a null first entry as "no stored box".
     */
    private var points = arrayOfNulls<Float>(4)
    private var scaleRect = SerRectF()

    private fun setPoint() {
        mPath.computeBounds(scaleRect, false)
        points[0] = scaleRect.left
        points[1] = scaleRect.top
        points[2] = scaleRect.right
        points[3] = scaleRect.bottom
    }

    override fun mirror(isVertical: Boolean, cx: Float, cy: Float) {


        // Bounds are recorded again after the flip, so points holds the mirrored box.
        setPoint()
        // Scales by -1 about (cx, cy) on one axis, so a horizontal flip with cx = 100 sends x = 80
        // to 120.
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
    }

    override fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        super.scale(sx, sy, px, py)

        // setScale replaces the whole matrix, so no earlier transform is applied again; sx = 2
        // about px = 0 doubles every x.
        cacheMatrix.setScale(sx, sy, px, py)
        mPath.transform(cacheMatrix)

        setPoint()

    }

    override fun translate(dx: Float, dy: Float) {
        cacheMatrix.setTranslate(dx, dy)
        mPath.transform(cacheMatrix)
        setPoint()
    }

    override fun setRotate(angle: Float, cx: Float, cy: Float) {

        // Rotation refreshes points, so the stored box holds the rotated bounds.
        cacheMatrix.setRotate(angle, cx, cy)
        mPath.transform(cacheMatrix)
        setPoint()
    }


    /**
     * Before the start point is set, the path becomes a lone moveTo at the touch and pathPoints
     * hold that point; after it, only pathPoints change, to the current point, and draw builds the
     * circle.
     */
    override fun setCurrent(x: Float, y: Float, action: Int, pressure: Float) {

        super.setCurrent(x, y, action, pressure)
        if (!isStart()) {
            mPath.reset()
            mPath.moveTo(x, y)
            mPath.setPathPoints(floatArrayOf(x, y))

        } else {

            val disX = current.x
            val disY = current.y
            mPath.setPathPoints(
                floatArrayOf(disX, disY)
            )

        }
    }

    /**
     * range gets the path bounds before drawing, so it matches what was painted.
     */
    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        mPath.computeBounds(range, false)
        if (comparisonDistance(touchSlop / 2)) {
            if (isFill) {
                // The paint and path are copied so that FILL style and the even-odd rule leave the
                // stored paint and path unchanged.
                val p = SerPaint(paint)
                p.setStyle(Paint.Style.FILL)
                val path = SerPath(mPath)
                path.fillType = Path.FillType.EVEN_ODD
                canvas.drawPath(path, p)
            } else {
                canvas.drawPath(mPath, paint.setStrokeWidth())
            }
        }

    }

    /**
     * mPath is reset first, so each call leaves exactly one circle in it.
     */
    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val strokeWidth = paint.strokeWidth
        val rectF = createRect()
        // 计算圆的半径和中心点
        val radius = run {
            val halfWidth = rectF.width() / 2;
            val halfHeight = rectF.height() / 2;
            // Radius is the smaller half side less the stroke width; a 200 by 120 box with stroke
            // 4 gives 60 - 4 = 56.
            min(halfWidth, halfHeight) - strokeWidth
        }

        mPath.reset()
        mPath.addCircle(rectF.centerX(), rectF.centerY(), radius, Path.Direction.CW);
        if (comparisonDistance(touchSlop / 2)) {
            canvas.drawPath(mPath, paint.setStrokeWidth())
        }
    }

    /**
     * Orders the two corners so left is below right and top below bottom; start (50, 80) with
     * current (10, 20) takes the third branch and gives RectF(10, 20, 50, 80). If x or y ties, the
     * else branch keeps start first, which gives a zero-width or zero-height box.
     */
    private fun createRect(): RectF {

        val rect = when {
            current.x > start.x && current.y > start.y -> {
                RectF(start.x, start.y, current.x, current.y)
            }
            current.x > start.x && current.y < start.y -> {
                RectF(start.x, current.y, current.x, start.y)
            }
            current.x < start.x && current.y < start.y -> {
                RectF(current.x, current.y, start.x, start.y)
            }
            current.x < start.x && current.y > start.y -> {
                RectF(current.x, start.y, start.x, current.y)
            }
            else -> {
                RectF(start.x, start.y, current.x, current.y)
            }
        }
        return rect

    }


    /**
     * Copies the saved paint with STROKE style and round joins and caps; with at least four range
     * values, the first two become start and the next two current, and the circle is drawn.
     */
    fun deserializationReDraw(canvas: Canvas, shape: BaseShape) {
        val sOP = shape.mPath.getPathPointRange()
        this.cPaint = SerPaint(shape.cPaint)
        this.cPaint.setStyle(Paint.Style.STROKE)
        this.cPaint.setStrokeJoin(Paint.Join.ROUND)
        this.cPaint.setStrokeCap(Paint.Cap.ROUND)
        cPaint.setColor(shape.cPaint.color)
        cPaint.setStrokeWidth(shape.cPaint.strokeWidth)
        cPaint.setAlpha(shape.cPaint.alpha)


        if (sOP.size >= 4) {
            start.set(sOP[0], sOP[1])
            current.set(sOP[2], sOP[3])
            range = range ?: SerRectF()
            range!!.set(start.x, start.y, current.x, current.y)
            draw(canvas, cPaint)
        }
        // These bounds are the saved path's current box, and they are the source of the stretch
        // below.
        val rect = RectF()
        shape.mPath.computeBounds(rect, false)

        if (shape is CircleShape && shape.points[0] != null) {


            shape.scaleRect.left = shape.points[0] ?: 0f
            shape.scaleRect.top = shape.points[1] ?: 0f
            shape.scaleRect.right = shape.points[2] ?: 0f
            shape.scaleRect.bottom = shape.points[3] ?: 0f
            val matrix = shape.cacheMatrix
            // FILL scales each axis separately, so the path's current bounds are stretched onto
            // the stored box; bounds 0..100 mapped onto 10..210 give scale 2 and offset 10. A shape
            // never moved or scaled has no stored box and keeps its path.
            matrix.setRectToRect(rect, shape.scaleRect, Matrix.ScaleToFit.FILL)
            shape.mPath.transform(matrix)
        }

    }

    /**
     * The copy gets a fresh id, a touchSlop of 2, the same offsets, and this shape's path appended
     * to its empty path.
     */
    override fun clone(): BaseShape {
        val shape = CircleShape(2F, SerPaint(this.cPaint))
        shape.setId(BaseShape.bulidId())
        val serRectF = SerRectF()
        serRectF.set(this.range)
        shape.dx = this.dx
        shape.dy = this.dy
        shape.setId(BaseShape.bulidId())
        shape.mPath.addPath(this.mPath)
        clone(this.mPath, shape.mPath.pathPoints)
        return shape
    }

    /**
     * Returns a new rectangle holding the path's current bounds on every call.
     */
    override fun getRange(): SerRectF {
        val rectF = SerRectF()
        if (mPath != null) {
            mPath.computeBounds(rectF, false)
            return rectF
        } else {
            return scaleRect
        }

    }


}
