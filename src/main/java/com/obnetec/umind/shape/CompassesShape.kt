/*
 * Draws an angle marker: an arc of a given radius about a center, from startAngle through
 * sweepAngle, two rays from the center to the arc's ends, and the angle in degrees written at the
 * arc's end. setPointAndAngle stores that geometry, and draw rebuilds mPath from it.
 * drawAngleIndicator adds the rays and the outline of the text to the same path, so one drawPath
 * paints everything. Transforms change only mPath and record its bounds in scaleRect and points.
 * deserializationReDraw copies the geometry from a saved shape, redraws it, then fits the saved
 * path onto its stored box.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.blankj.utilcode.util.LogUtils
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerPathEffect
import com.obnetec.umind.serialization.SerPointF
import com.obnetec.umind.serialization.SerRectF
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class CompassesShape : BaseShape {

    /**
     * This constructor keeps the default TextPaint and the field's own centerPoint.
     */
    constructor(touchSlop: Float) {
        mPath = SerPath()
        this.touchSlop = touchSlop
    }

    /**
     * TextPaint is a copy of the paint with 40-unit text centered on its anchor point, so labels
     * sit centered at the arc's end.
     */
    constructor(touchSlop: Float, paint: SerPaint) {
        mPath = SerPath()
        this.cPaint = SerPaint(paint)
        val p = SerPaint(paint)
        p.setTextSize(40f)
        p.setTextAlign(Paint.Align.CENTER)

        TextPaint = p
        this.touchSlop = touchSlop
        this.centerPoint = SerPointF()
    }

    private var cacheMatrix = SerMatrix()
    private var pathEffect = SerPathEffect()
    private var touchSlop: Float
    private var points = arrayOfNulls<Float>(4)
    private var scaleRect = SerRectF()
    private var TextPaint: SerPaint = SerPaint()
    /**
     * Angles are in degrees, as Path.arcTo takes them: 0 points along +x, and a positive sweep
     * turns toward +y, which is clockwise on screen.
     */
    private var startAngle = 0f
    private var sweepAngle = 0f
    private var radius = 0f
    private var centerPoint = SerPointF()
    /**
     * Hold the same values as centerPoint; deserializationReDraw and clone read these to carry the
     * center over.
     */
    private var centerPointX = 0f
    private var centerPointY = 0f

    private fun setPoint() {
        mPath.computeBounds(scaleRect, false)
        points[0] = scaleRect.left
        points[1] = scaleRect.top
        points[2] = scaleRect.right
        points[3] = scaleRect.bottom
    }

    /**
     * Like the other transforms, this changes only mPath, never centerPoint, radius or the angles,
     * so the next draw rebuilds the marker from the stored geometry.
     */
    override fun mirror(isVertical: Boolean, cx: Float, cy: Float) {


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

        cacheMatrix.setRotate(angle, cx, cy)
        mPath.transform(cacheMatrix)
        setPoint()
    }


    /**
     * Before start, the path becomes a lone moveTo at the touch; after it, only pathPoints are
     * replaced, with the current point.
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
     * TextPaint is rebuilt from cPaint each time, so text follows the shape's current paint; the
     * path is stroked as it stands, and range gets its bounds.
     */
    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        val p =SerPaint(cPaint)
        p.setTextSize(40f)
        p.setTextAlign(Paint.Align.CENTER)
        TextPaint =p
        mPath.computeBounds(range, false)
        if (comparisonDistance(touchSlop / 2)) {
            canvas.drawPath(mPath, paint.setStrokeWidth())
        }

    }

    /**
     * The path is reset and rebuilt on every call; with a radius of 0 or less no arc is added, but
     * the rays and text are still added.
     */
    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val p =SerPaint(cPaint)
        p.setTextSize(40f)
        p.setTextAlign(Paint.Align.CENTER)
        TextPaint =p
        mPath.reset()
        // 1. 绘制圆弧
        if (radius > 0) {  // 确保半径有效
            val arcRect = RectF(
                centerPoint.x - radius,
                centerPoint.y - radius,
                centerPoint.x + radius,
                centerPoint.y + radius
            )

            // 计算圆弧起点坐标
            val startRad = Math.toRadians(startAngle.toDouble()).toFloat()
            val startX = centerPoint.x + radius * cos(startRad)
            val startY = centerPoint.y + radius * sin(startRad)

            if (sweepAngle != 0f) {  // 只有角度不为0才绘制弧
                // A sweep of 359.9 or more, such as 359.95, becomes a full circle instead of an
                // arc.
                if (sweepAngle >= 359.9f) {  // 考虑浮点数精度
                    // 直接绘制整圆
                    mPath.addCircle(centerPoint.x, centerPoint.y, radius, Path.Direction.CW)
                } else {
                    // 设置初始点
                    mPath.moveTo(startX, startY)
                    // The moveTo already sits at the arc's start, so arcTo with forceMoveTo false
                    // adds no visible joining line.
                    mPath.arcTo(arcRect, startAngle, sweepAngle, false)
                }
            }
        }
        drawAngleIndicator()
        // Unlike baleDraw, this draws without the distance check.
        canvas.drawPath(mPath, paint.setStrokeWidth())
    }

    /**
     * Stores the geometry only; nothing is drawn until draw runs.
     */
    fun setPointAndAngle(
        pointf: PointF,
        radius: Float,
        startAngle: Float,
        sweepAngle: Float
    ) {
        centerPoint.x = pointf.x
        centerPoint.y = pointf.y
        this.centerPointX = pointf.x
        this.centerPointY = pointf.y
        this.radius = radius
        this.startAngle = startAngle
        this.sweepAngle = sweepAngle
    }

    /**
     * Paints the rays and a 20-unit arc straight onto the canvas with cPaint, and the text with
     * TextPaint, instead of adding them to mPath.
     */
    private fun drawAngleIndicator(mCanvas: Canvas) {
        val center = centerPoint
        val startAngle = this.startAngle
        val endAngle = startAngle + sweepAngle
        val arcAngle = endAngle - startAngle


        val offset = 20f
        val rect = RectF(
            center.x - offset,
            center.y - offset,
            center.x + offset,
            center.y + offset
        )

        // 计算两个端点坐标 端点坐标
        val startRad = Math.toRadians(startAngle.toDouble()).toFloat()
        val endRad = Math.toRadians(endAngle.toDouble()).toFloat()

        val startX = center.x + radius * cos(startRad)
        val startY = center.y + radius * sin(startRad)
        val endX = center.x + radius * cos(endRad)
        val endY = center.y + radius * sin(endRad)

        // 文本内容 - 处理小数值显示
        val displayAngle = if (abs(arcAngle) < 1f) 0f else arcAngle
        // From 359 degrees up the label is "360°" and no rays are drawn; a negative sweep such as
        // -30 shows "-30°".
        val text = if (arcAngle >= 359f) {
            LogUtils.w("修复问题", "360°")
            "360°"
        } else {
            val s = "${displayAngle.toInt()}°"
            mCanvas.drawLine(center.x, center.y, startX, startY, cPaint)
            mCanvas.drawLine(center.x, center.y, endX, endY, cPaint)
            mCanvas.drawArc(rect, startAngle, arcAngle, false, cPaint)
            s

        }
        mCanvas.drawText(text, endX, endY, TextPaint)

    }

    private fun drawAngleIndicator() {
        val center = centerPoint

        val startAngle = this.startAngle
        val endAngle = startAngle + (sweepAngle)
        val arcAngle = endAngle - startAngle


        val offset = 20f
        val rect = RectF(
            center.x - offset,
            center.y - offset,
            center.x + offset,
            center.y + offset
        )

        // 计算两个端点坐标 端点坐标
        val startRad = Math.toRadians(startAngle.toDouble()).toFloat()
        val endRad = Math.toRadians(endAngle.toDouble()).toFloat()

        val startX = center.x + radius * cos(startRad)
        val startY = center.y + radius * sin(startRad)
        val endX = center.x + radius * cos(endRad)
        val endY = center.y + radius * sin(endRad)

        // 文本内容 - 处理小数值显示
        val displayAngle = if (abs(arcAngle) < 1f) 0f else arcAngle
        val text = if (arcAngle >= 359f) {
            "360°"
        } else {
            val s = "${displayAngle.toInt()}°"

            // Each ray starts with its own moveTo from the center, so the two lines are separate
            // contours and are not joined to the arc.
            mPath.moveTo(center.x, center.y)
            mPath.lineTo(startX, startY)
            mPath.moveTo(center.x, center.y)
            mPath.lineTo(endX, endY)
            s

        }

        // getTextPath turns the label's glyph outlines at (endX, endY) into a path, so the text
        // joins mPath, is stroked with it and moves with later transforms.
        val path = Path()
        TextPaint.getTextPath(text, 0, text.length, endX, endY, path)

        mPath.addPath(path)

    }


    /**
     * Copies the paint as STROKE with round joins and caps, takes center, radius and angles from
     * the saved shape, and redraws; the cast throws if the saved shape is not a CompassesShape.
     */
    fun deserializationReDraw(canvas: Canvas, shape: BaseShape) {


        this.cPaint = SerPaint(shape.cPaint)
        this.cPaint.setStyle(Paint.Style.STROKE)
        this.cPaint.setStrokeJoin(Paint.Join.ROUND)
        this.cPaint.setStrokeCap(Paint.Cap.ROUND)
        cPaint.setColor(shape.cPaint.color)
        cPaint.setStrokeWidth(shape.cPaint.strokeWidth)
        cPaint.setAlpha(shape.cPaint.alpha)

        val p = SerPaint(cPaint)
        p.setTextSize(40f)
        p.setTextAlign(Paint.Align.CENTER)
        TextPaint =p

        shape as CompassesShape
        centerPoint.x = shape.centerPointX
        centerPoint.y = shape.centerPointY
        this.centerPointX = shape.centerPointX
        this.centerPointY = shape.centerPointY
        radius = shape.radius
        startAngle = shape.startAngle
        sweepAngle = shape.sweepAngle


        draw(canvas, cPaint)


        // The saved path's current bounds are the source box for the stretch below.
        val rect = RectF()
        shape.mPath.computeBounds(rect, false)

        if (shape is CompassesShape) {

            shape.apply {
                // A null first entry means no transform has stored a box, so the saved path is
                // left as it is; otherwise its bounds are stretched onto the stored box with FILL,
                // each axis scaled on its own.
                points[0]?.let {
                    shape.scaleRect.left = it
                    shape.scaleRect.top = shape.points[1] ?: 0f
                    shape.scaleRect.right = shape.points[2] ?: 0f
                    shape.scaleRect.bottom = shape.points[3] ?: 0f
                    val matrix = shape.cacheMatrix
                    matrix.setRectToRect(rect, shape.scaleRect, Matrix.ScaleToFit.FILL)
                    shape.mPath.transform(matrix)
                }
            }


        }
    }

    /**
     * The copy gets a fresh id, a touchSlop of 2, and a TextPaint built from a copy of cPaint.
     */
    override fun clone(): BaseShape {

        val paint = SerPaint(this.cPaint)
        val shape = CompassesShape(2f, paint)
        shape.setId(bulidId())
        val serRectF = SerRectF()
        serRectF.set(range)
        shape.dx = dx
        shape.dy = dy
        shape.setId(bulidId())
        // The copy gets its own SerPointF with this shape's center coordinates, plus its angles
        // and radius.
        shape.centerPoint.x = centerPoint.x
        shape.centerPoint.y = centerPoint.y
        shape.centerPointX = centerPointX
        shape.centerPointY = centerPointY
        shape.sweepAngle = sweepAngle
        shape.radius = radius
        shape.startAngle = startAngle
        shape.mPath.addPath(this.mPath)
        clone(this.mPath, shape.mPath.pathPoints)
        return shape
    }

    /**
     * Returns a new rectangle holding the path's bounds on each call, including the text outline
     * that draw adds to the path.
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
