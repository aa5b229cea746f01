/*
 * Draws an angle-measuring figure: drawLine adds two rays from the centre held in textData to
 * mPath, plus an arc between them, and draw or baleDraw stroke that path and write textData.text
 * at the centre. Scale, rotate and translate each push one step through cacheMatrix into mPath.
 * They then read the path bounds back into scaleRect and points, so getRange follows the last
 * transform. The centre in textData moves along with the path, so the label and any later drawLine
 * stay on the transformed figure. clone copies the text data, paint, points and path into a new
 * shape.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerPathEffect
import com.obnetec.umind.serialization.SerRectF
import kotlin.math.cos
import kotlin.math.sin

/**
 * 量角器
 *
 *  用坐标进行测量角度
 */
class ProtractorShape(private val textData: ProtractorTextData):BaseShape() {
    private val points = arrayOfNulls<Float>(4)
    /**
     * Holds only the latest transform step; scale, translate and setRotate each set it afresh and
     * then apply it to mPath.
     */
    private var cacheMatrix: SerMatrix = SerMatrix()
    private var pathEffect: SerPathEffect = SerPathEffect()
    /**
     * Bounds of mPath after the most recent transform or draw; setPoint copies it into points.
     */
    private var scaleRect: SerRectF = SerRectF()
    /*
    左上角点   0，1
    右下角点   2，3

     */
    init {
        this.mPath = SerPath()
    }

    constructor(textData: ProtractorTextData, paint: SerPaint) : this(textData) {
        this.cPaint = paint
    }

    /**
     *设置画笔
     * @param paint SerPaint
     */
    var paint: SerPaint
        get() = cPaint
        set(paint) {
            this.cPaint=paint
        }

    /**
     * The base class updates its own scale state first; then the same scale about pivot (px, py)
     * is applied to the path and the centre. E.g. sx = sy = 2 about (0, 0) moves a centre at (10,
     * 5) to (20, 10).
     */
    override fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        super.scale(sx, sy, px, py)
        this.cacheMatrix.setScale(sx,sy,px,py)
        transformWithCentre()
    }
    override fun translate(dx: Float, dy: Float) {
        // 更新中心点

        textData.centerX+= dx
        // The centre is shifted directly here, so translate does not go through
        // transformWithCentre, which would map the centre through cacheMatrix a second time.
        textData.centerY+= dy

        this.cacheMatrix.setTranslate(dx,dy)
        this.mPath.transform(cacheMatrix)
        this.mPath.computeBounds(scaleRect,false)
        // Refreshes points so getRange reports the moved bounds.
        setPoint()

    }

    /**
     * Rotation by angle degrees about (px, py) is applied to both the path and the centre.
     */
    override fun setRotate(angle: Float, px: Float, py: Float) {
        this.cacheMatrix.setRotate(angle,px,py)
        transformWithCentre()
    }

    /**
     * Applies cacheMatrix to the path, refreshes the points, and moves the centre (arc centre and
     * label position) with it.
     */
    private fun transformWithCentre() {
        this.mPath.transform(cacheMatrix)
        this.mPath.computeBounds(scaleRect,false)
        setPoint()
        // mapPoints works on an array, so the centre is copied out, mapped and written back.
        val center = floatArrayOf(textData.centerX, textData.centerY)
        cacheMatrix.mapPoints(center)
        textData.centerX=center[0]
        textData.centerY=center[1]
    }

    /**
     * Copies scaleRect into points in left, top, right, bottom order; callers must fill scaleRect
     * with computeBounds first.
     */
    private fun setPoint() {
        this.points[0] = scaleRect.left
        this.points[1] = scaleRect.top
        this.points[2] = scaleRect.right
        this.points[3] = scaleRect.bottom
    }


    override fun setCurrent(currentX: Float, currentY: Float, action: Int,shadowRadius:Float) {
        super.setCurrent(currentX,currentY,action,shadowRadius)
    }

    /**
     * Both drawing paths recompute range and scaleRect from mPath before stroking, so the bounds
     * are current even if the path was built after the last transform; the label uses the same
     * paint.
     */
    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
         super.baleDraw(canvas,paint)

        this.mPath.computeBounds(range, false)
        this.mPath.computeBounds(scaleRect,false)
        setPoint()
        canvas.drawPath(this.mPath, paint)
        canvas.drawText(textData.text, textData.centerX, textData.centerY, paint)

    }

    /**
     * Same steps as baleDraw, after the base class draw.
     */
    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        this.mPath.computeBounds(range, false)
        this.mPath.computeBounds(scaleRect,false)
        setPoint()
        canvas.drawPath(this.mPath, paint)
        canvas.drawText(textData.text, textData.centerX, textData.centerY, paint)

    }

    /**
     * 绘制角度线
     */
    fun drawLine(){
        val startAngle = textData.startLineAngle
        val endAngle = textData.endLineAngle

// 计算顺时针起始角度和扫描角度
        val clockwiseStartAngle = Math.max(startAngle, endAngle)
        // The arc starts at the larger angle and sweeps back by the difference. E.g. start 30 and
        // end 120 give an arc from 120 degrees with sweep -90, ending at 30; swapping the two
        // angles gives the same arc.
        val clockwiseSweepAngle = clockwiseStartAngle - Math.min(startAngle, endAngle)

// 绘制起始边
        drawStartLine(startAngle)

// 绘制结束边
        drawEndLine(endAngle)

// 绘制圆弧
        this.mPath.addArc(
            textData.centerX - textData.drawRadius,
            textData.centerY - textData.drawRadius,
            textData.centerX + textData.drawRadius,
            textData.centerY + textData.drawRadius,
            clockwiseStartAngle,
            -clockwiseSweepAngle
        )

    }
    /**
     * 绘制起始边
     */
    private fun drawStartLine(startAngle:Float){
        // Ray end point lies arrowStartHeight from the centre along startAngle, in degrees with y
        // pointing down. E.g. centre (100, 100), length 50 and angle 90 give (100, 150).
        val x1 = textData.centerX + textData.arrowStartHeight * cos(Math.toRadians(startAngle.toDouble())).toFloat()
        val y1 = textData.centerY + textData.arrowStartHeight * sin(Math.toRadians(startAngle.toDouble())).toFloat()
        // Each ray starts its own contour at the centre, so it is not joined to earlier path
        // content.
        this.mPath.moveTo(textData.centerX, textData.centerY)
        this.mPath.lineTo(x1, y1)
    }

    /**
     *绘制结束边
     */
    private fun drawEndLine(endAngle:Float){
        // Same construction as drawStartLine, for endAngle.
        val x2 = textData.centerX + textData.arrowStartHeight * cos(Math.toRadians(endAngle.toDouble())).toFloat()
        val y2 = textData.centerY + textData.arrowStartHeight * sin(Math.toRadians(endAngle.toDouble())).toFloat()
        this.mPath.moveTo(textData.centerX, textData.centerY)
        this.mPath.lineTo(x2, y2)
    }

    /**
     * Built from points rather than range; any corner not yet set by setPoint reads as 0, so a
     * shape never drawn or transformed reports (0, 0, 0, 0).
     */
    override fun getRange(): SerRectF {

        return if (points.size == 4) {
            val rect = SerRectF()
            rect.left = points[0] ?: 0f
            rect.top = points[1] ?: 0f
            rect.right = points[2] ?: 0f
            rect.bottom = points[3] ?: 0f
            rect
        } else {
            range
        }
    }

    override fun clone(): BaseShape {

            // A new ProtractorTextData is built, so moving the copy's centre leaves this shape's
            // centre where it is.
            val textData=ProtractorTextData(textData.text,textData.centerX,textData.centerY,textData.startLineAngle,textData.endLineAngle,textData.drawRadius,textData.arrowStartHeight)

            val copy = ProtractorShape(textData,SerPaint(cPaint))
            copy.setId(bulidId())
            val copyRange = SerRectF()
            copyRange.set(range)
            // The copy inherits these bounds corners, so its getRange matches this shape's before
            // it is drawn.
            points.copyInto(copy.points)
            copy.dx = dx
            copy.dy = dy
            copy.setId(bulidId())
            // The copy's path starts with this path's geometry.
            copy.mPath.addPath(mPath)

            clone(mPath, copy.mPath.pathPoints)
            return copy

    }


}
