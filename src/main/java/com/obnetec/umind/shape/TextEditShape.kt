/*
 * Holds a block of text inside a rectangle and draws it wrapped line by line, keeping the
 * rectangle (scaleRect), the hit range and the path's bounding rect in step. translate and scale
 * move mPath with cacheMatrix, then copy the new bounds into scaleRect, points and range.
 * drawRectText2 then measures and wraps the text, and rebuilds mPath as the rectangle that fits
 * it. isDraw makes the right-edge shift run only on the first draw after construction or a scale.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent

import com.obnetec.umind.constant.Constant
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.ktx.isAllLowerCase
import com.obnetec.umind.ktx.isAllUpperCase
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerPathEffect
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.AiTextShape.Companion.MAX_LEFT_X
import com.obnetec.umind.shape.AiTextShape.Companion.MAX_RIGHT_X
import com.obnetec.umind.shape.AiTextShape.Companion.MAX_TEXT_WIDTH

import java.util.Locale

import javax.microedition.khronos.opengles.GL10

import kotlin.math.max

open class TextEditShape(var text: String,
                    private var rectF: SerRectF, private var fontSize: Float,
                    paint: SerPaint): BaseShape() {
    /**
     * Last vertical scale factor passed to scale; it is not a running product, whereas fontSize is
     * multiplied by each factor.
     */
    var fontScale = 1f
    private var transform:TextTransform

    /**
     * False until drawRectText2 finishes; scale resets it so the next draw may shift the block
     * left again.
     */
    var isDraw = false
    private var isTranslateStatus = false
    /**
     * left, top, right, bottom
     */
    var points = arrayOfNulls<Float>(4)
    private var scaleRect = SerRectF()
    private var cacheMatrix = SerMatrix()
    private var pathEffect = SerPathEffect()


    companion object{
        const val DEF_FONT_SIZE = 32f
        // Computed once when the class loads, as 80% of the global height.
        var MAX_TEXT_HEIGHT = Constant.GlobalConstant.HEIGHT * 0.8f
    }

    init {
        // Mixed-case text starts as upper case, so the first onTransform call turns it to lower
        // case.
        transform = when {
            isAllUpperCase(text) -> TextTransform.TYPE_UPPER_CASE
            isAllLowerCase(text) -> TextTransform.TYPE_LOWE_CASE
            else -> TextTransform.TYPE_UPPER_CASE
        }
        mPath = SerPath()
        scaleRect = rectF
        cPaint = SerPaint(paint)
        // Feeds the two rectangle corners to the base shape as a press followed by a move.
        setCurrent(rectF.left, rectF.top, MotionEvent.ACTION_DOWN, 1f)
        setCurrent(rectF.right, rectF.bottom, MotionEvent.ACTION_MOVE, 1f)
        range.set(rectF)
        // Records the same two corners as path points, top-left first.
        mPath.pathPoints.add(floatArrayOf(rectF.left, rectF.top))
        mPath.pathPoints.add(floatArrayOf(rectF.right, rectF.bottom))
        setPoint()
    }

    override fun translate(dx: Float, dy: Float) {
        cacheMatrix.setTranslate(dx, dy)
        mPath.transform(cacheMatrix)
        // The bounds of the moved path become the new text box; the font size is kept.
        mPath.computeBounds(scaleRect, false)
        setPoint()
        changePathPoints()
        isTranslateStatus = true
    }

    override fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        fontScale = sy
        // fontSize grows with each call, so scaling by 2 and then by 1.5 turns 32 into 96.
        fontSize *= sy
        isDraw = false
        cacheMatrix.setScale(sx, sy, px, py)
        mPath.transform(cacheMatrix)
        mPath.computeBounds(scaleRect, false)
        range.set(scaleRect)
        setPoint()
        changePathPoints()
        isTranslateStatus = false
    }

    private fun setPoint() {
        points[0] = scaleRect.left
        points[1] = scaleRect.top
        points[2] = scaleRect.right
        points[3] = scaleRect.bottom
    }

    /**
     * Switches between the two cases and rewrites text to match, using Locale.ROOT so the result
     * does not depend on the device language.
     */
    fun onTransform(){
        transform = when (transform) {
            TextTransform.TYPE_LOWE_CASE -> TextTransform.TYPE_UPPER_CASE
            else -> TextTransform.TYPE_LOWE_CASE
        }
        text = when (transform) {
            TextTransform.TYPE_LOWE_CASE -> text.lowercase(Locale.ROOT)
            else -> text.uppercase(Locale.ROOT) // 小写转大写
        }
    }

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        drawRectText2(paint,canvas)
    }

    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        drawRectText2(paint,canvas)
    }

    /** 按照传入的矩形尺寸自动换行 */
    private fun drawRectText2(paint: SerPaint, canvas: Canvas) {
        paint.style = Paint.Style.FILL

        paint.textSize = fontSize
        // First baseline: one font size below the top, raised by half of the font's bottom
        // descent.
        var typeY = scaleRect.top + fontSize - paint.fontMetrics.bottom / 2
        var typeW = scaleRect.width()
        var lineNum = 1
        var lineString = StringBuilder()
        text.toCharArray().forEach { c ->
            if (c == '\n'){
                if (lineString.isNotEmpty()) {
                    drawText2(canvas, lineString.toString(), typeY, paint)
                }
                lineString = StringBuilder()
                lineNum++
                typeY += paint.textSize
                //换行后下一行判断宽度
            }else{
                // Width the current line would have once this character is appended.
                val newStringWidth = paint.measureText("$lineString$c")

                // Say MAX_RIGHT_X is 1000, left is 700 and the line would be 400 wide. The block
                // then moves left by 100, to 600, unless left is already past MAX_LEFT_X, in which
                // case it is pinned there.
                if (scaleRect.left + newStringWidth > MAX_RIGHT_X && !isDraw){
                    val differW = (scaleRect.left + newStringWidth) - MAX_RIGHT_X //宽度溢出屏幕
                    //会向左缩放
                    if (scaleRect.left < MAX_LEFT_X){
                        scaleRect.left = MAX_LEFT_X
                    }else{
                        scaleRect.left -= differW
                    }
                    //当前矩形宽度直接给到ai文字输入区域的最大宽度
                    typeW = max(typeW, MAX_TEXT_WIDTH)
                }

                // A character that would reach the maximum width starts the next line, and its own
                // width is not checked.
                if (newStringWidth < MAX_TEXT_WIDTH) {
                    lineString.append(c)
                    typeW = max(typeW, newStringWidth)
                } else {
                    val tString = lineString.toString()
                    drawText2(canvas, tString, typeY, paint)
                    lineString = StringBuilder(c.toString())
                    lineNum++
                    typeY += paint.textSize
                }
            }
        }
        if (lineString.isNotEmpty()) {
            drawText2(canvas, lineString.toString(), typeY, paint)
        }

        //重置路劲
        mPath.reset()
        scaleRect.right = scaleRect.left + typeW
        // Height is one font size per line, newlines included.
        scaleRect.bottom = scaleRect.top + lineNum * fontSize
        //宽度超出最大宽度时,按中心点收窄并限制在左右边界内
        if (scaleRect.width() > MAX_TEXT_WIDTH){
            val centerX = scaleRect.centerX()
            scaleRect.left = if (centerX - MAX_TEXT_WIDTH/2 < MAX_LEFT_X) MAX_LEFT_X else centerX - MAX_TEXT_WIDTH/2 //中心点向左扩展
            scaleRect.right = if (centerX + MAX_TEXT_WIDTH/2 > MAX_RIGHT_X) MAX_RIGHT_X else centerX + MAX_TEXT_WIDTH/2
        }else if(lineNum == 1){//如果只有一行,调整矩形的位置
            // A single line is trimmed to its measured width, so the box hugs short text.
            val newTextWidth = paint.measureText(lineString.toString())
            scaleRect.right = scaleRect.left + newTextWidth
        }
        mPath.addRect(scaleRect, Path.Direction.CW)
        range.set(scaleRect)
        changePathPoints()

        isDraw = true
        paint.style = Paint.Style.STROKE
    }

    private fun drawText2(canvas: Canvas, line: String, y: Float, paint: SerPaint) {
        canvas.drawText(line, scaleRect.left, y, paint)
    }


    /**
     * Copies the paint of the given shape, passes this shape's fontSize to it and draws this
     * shape. Drawing happens only when the other shape's path range holds at least four values.
     */
    fun deserializationReDraw(canvas: Canvas, shape: TextEditShape) {
        val pathPoints: FloatArray = shape.mPath.getPathPointRange()
        cPaint = SerPaint(shape.cPaint)
        cPaint.style = Paint.Style.FILL_AND_STROKE
        cPaint.strokeJoin = Paint.Join.ROUND
        cPaint.strokeCap = Paint.Cap.ROUND
        cPaint.color = shape.cPaint.color
        cPaint.strokeWidth = shape.cPaint.strokeWidth
        cPaint.alpha = shape.cPaint.alpha
        shape.range.reRectF()
        shape.scaleRect.reRectF()
        shape.fontSize = fontSize

        if (pathPoints.size >= 4) {
            draw(canvas, cPaint)
        }
    }

    private fun changePathPoints() {
        // Setting scaleRect to itself changes nothing, so in effect this copies scaleRect into
        // range.
        scaleRect.set(scaleRect)
        range.set(scaleRect)
    }

    val aiText: String
        get() = text

    override fun drawTo(gl10: GL10) {
        super.drawTo(gl10)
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

    override fun clone(): BaseShape {
        // The constructor derives transform from the text again, so the next line restores the
        // original's value.
        val newShape = TextEditShape(aiText, SerRectF().apply { set(range) }, fontSize, cPaint)
        newShape.fontScale = fontScale
        newShape.transform = transform
        newShape.dx = dx
        newShape.dy = dy
        newShape.setId(bulidId())
        // Appends the original's geometry to the path the constructor left empty.
        newShape.mPath.addPath(mPath)

        clone(mPath, newShape.mPath.pathPoints)

        return newShape
    }
}
