/*
 * Draws a cylinder from the rectangle given by createRect. The two vertical sides, the whole top
 * ellipse and the front half of the bottom ellipse go into mPath, and the back half of the bottom
 * ellipse goes into the dotted path. drawLine resets mPath and the later steps only append, so
 * draw must call it first. baleDraw repaints the same two paths, the dotted one with the dashed
 * effect and mPath without it.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF

open class Cylinder3DShape(touchSlop: Float, paint: SerPaint) : Base3DShape(touchSlop, paint) {

    override fun baleDraw(canvas: Canvas, paint: SerPaint) {
        super.baleDraw(canvas, paint)
        // The second call overwrites the first, so range ends up holding the bounds of mPath.
        getDottedPath().computeBounds(range, false)
        mPath.computeBounds(range, false)
        if (comparisonDistance(touchSlop / 2)) {
            // The effect is cleared before mPath is drawn so that the outline stays solid. Nothing
            // is drawn when comparisonDistance returns false.
            paint.pathEffect = getDottedPathEffect()
            canvas.drawPath(getDottedPath(), paint)
            paint.pathEffect = null
            canvas.drawPath(mPath, paint.setStrokeWidth())
        }
    }

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val rect = createRect()
        drawLine(rect)
        val topRect = crateTopDottedRect(rect)
        drawTopCircle(topRect)
        val doughRect = crateBottomDottedRect(rect)
        drawBottomCircle(doughRect)
        drawToCanvas(canvas, paint)
    }

    private fun drawLine(rect: RectF) {
        mPath.reset()
        // The sides run between the centre lines of the two quarter-height ellipses. With height
        // 80 they go from top+10 to top+70.
        val unit = rect.height() / 8
        val start = PointF(rect.left, rect.top + 1 * unit)
        val end = PointF(rect.left, rect.top + 7 * unit)
        val start1 = PointF(rect.right, rect.top + 1 * unit)
        val end1 = PointF(rect.right, rect.top + 7 * unit)
        mPath.moveTo(start.x, start.y)
        mPath.lineTo(end.x, end.y)
        mPath.moveTo(start1.x, start1.y)
        mPath.lineTo(end1.x, end1.y)

    }

    /**
     * 绘制圆柱底部圆
     */
    private fun drawBottomCircle(rect: RectF) {
        getDottedPath().reset()
        // Android arcs start at three o'clock and sweep clockwise on screen. So 180 to 360 is the
        // upper, back half, drawn dotted, and 0 to 180 is the lower, front half, drawn solid.
        getDottedPath().addArc(rect, 180f, 180f)
        mPath.addArc(rect, 0f, 180f)

    }

    private fun drawTopCircle(rect: RectF) {
        mPath.addArc(rect, 0f, 180f)
        mPath.addArc(rect, 180f, 180f)
    }

    private fun crateTopDottedRect(rect: RectF): RectF {
        val lelf = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.top + rect.height() / 4
        return RectF(lelf, top, right, bottom)
    }

    private fun crateBottomDottedRect(rect: RectF): RectF {
        val lelf = rect.left
        val top = rect.bottom - rect.height() / 4
        val right = rect.right
        val bottom = rect.bottom
        return RectF(lelf, top, right, bottom)
    }

    override fun clone(): BaseShape {
        val shape = Cylinder3DShape(2.0f, cPaint)
        val rectF = RectF()
        mPath.computeBounds(rectF, true)
        SerRectF().set(this.range)
        shape.dx = this.dx
        shape.dy = this.dy
        shape.setId(BaseShape.bulidId())
        shape.mPath.addPath(this.mPath)
        shape.getDottedPath().addPath(this.getDottedPath())
        mPath.clone(shape.mPath.pathPoints)
        return shape
    }
}
