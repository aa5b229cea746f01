/*
 * Builds a rectangular pyramid in oblique view inside the rectangle from createRect. The apex sits
 * at the top centre and the base is a skewed quadrilateral in the bottom quarter. draw rebuilds
 * mPath with the visible edges and dottedPath with the hidden ones, then passes both to
 * drawToCanvas.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF

class RectangularPyramid3DShape(touchSlop: Float, paint: SerPaint):Base3DShape(touchSlop,paint) {


    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val rect = createRect()
        drawShape(rect)
        drawToCanvas(canvas,paint)
    }

    private fun  drawShape(rect: RectF){
        // 计算顶点与底面的四个点
        val apex = PointF(rect.left + rect.width() / 2, rect.top)
        val basePoints = crateBottomDottedRect(rect)


        // The base corners are offset by an eighth of the base rectangle's size to suggest depth.
        // E.g. rect (0, 0, 400, 400) gives base (0, 300, 400, 400), dx 50 and dy 12.5, so left (0,
        // 362.5), right (400, 337.5), front (250, 400) and back (150, 300).
        val dx = basePoints.width()/8
        val dy=basePoints.height()/8
        val leftPoint = PointF(basePoints.left, basePoints.centerY()+dy)
        val rightPoint = PointF(basePoints.right, basePoints.centerY()-dy)
        val bottomPoint = PointF(basePoints.centerX()+dx, basePoints.bottom)
        val topPoint = PointF(basePoints.centerX()-dx, basePoints.top)

        // 绘制金字塔的实线部分
        mPath.reset()
        // Outline apex, left, front, right, closed back to the apex, plus the front edge from the
        // apex to the front corner.
        mPath.moveTo(apex.x, apex.y)
        mPath.lineTo(leftPoint.x, leftPoint.y)
        mPath.lineTo(bottomPoint.x, bottomPoint.y)
        mPath.lineTo(rightPoint.x, rightPoint.y)
        mPath.close()
        mPath.moveTo(apex.x,apex.y)
        mPath.lineTo(bottomPoint.x, bottomPoint.y)
        // 绘制虚线部分
        dottedPath.reset()
        // The two back base edges and the back corner's edge up to the apex are hidden, so they go
        // into dottedPath.
        dottedPath.moveTo(leftPoint.x, leftPoint.y)
        dottedPath.lineTo(topPoint.x, topPoint.y)
        dottedPath.lineTo(rightPoint.x, rightPoint.y)

        dottedPath.moveTo(topPoint.x, topPoint.y)
        dottedPath.lineTo(apex.x, apex.y)
    }

    private fun crateBottomDottedRect(rect: RectF):RectF{
        // 底面所在矩形：取下方四分之一高度
        val dy = rect.height() / 4
        val left = RectF(rect.left, rect.bottom -dy, rect.right, rect.bottom )
        return left
    }

    override fun clone(): BaseShape {
            val copy = RectangularPyramid3DShape(touchSlop = 2f, this.cPaint)

            val copyRange = RectF()

            mPath.computeBounds(copyRange,true)
            val copyRect = SerRectF()
            copyRect.set(range)
            copy.dx = dx
            copy.dy = dy
            copy.setId(bulidId())
            copy.mPath.addPath(mPath)
            // Both the solid and the dotted geometry are copied into the clone.
            copy.dottedPath.addPath(dottedPath)
            clone(mPath,copy.mPath.pathPoints)

            return copy
    }
}
