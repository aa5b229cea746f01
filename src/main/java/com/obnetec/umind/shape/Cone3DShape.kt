/*
 * Builds a cone from the rectangle given by createRect. The two slanted sides and the front half
 * of the base ellipse go into mPath, the back half of the base goes into the dotted path, and both
 * are handed to drawToCanvas. drawTopLine resets mPath, so it must run before drawBottomCircle
 * appends to it. clone copies both built paths into a new instance.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF

open class Cone3DShape(touchSlop: Float, paint: SerPaint) : Base3DShape(touchSlop, paint) {

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val rect = createRect()
        drawTopLine(rect)
        val doughRect = crateBottomDottedRect(rect)
        drawBottomCircle(doughRect)
        drawToCanvas(canvas, paint)
    }

    private fun drawTopLine(rect: RectF) {
        mPath.reset()
        // The sides end one eighth of the height above the bottom, which is the centre line of the
        // base ellipse. With height 80, unit is 10 and the ellipse spans bottom-20 to bottom,
        // centred at bottom-10, so the sides meet its left and right extremes.
        val unit = rect.height() / 8
        val start = PointF(rect.left + rect.width() / 2, rect.top)
        val end = PointF(rect.left, rect.bottom - 1 * unit)
        val end1 = PointF(rect.right, rect.bottom - 1 * unit)
        mPath.moveTo(start.x, start.y)
        mPath.lineTo(end.x, end.y)
        mPath.moveTo(start.x, start.y)
        mPath.lineTo(end1.x, end1.y)

    }

    /**
     * 绘制圆锥底部圆
     */
    private fun drawBottomCircle(rect: RectF) {
        getDottedPath().reset()
        getDottedPath().addArc(rect, 180f, 180f)
        mPath.addArc(rect, 0f, 180f)

    }

    private fun crateBottomDottedRect(rect: RectF): RectF {
        val lelf = rect.left
        val top = rect.bottom - rect.height() / 4
        val right = rect.right
        val bottom = rect.bottom
        return RectF(lelf, top, right, bottom)
    }

    override fun clone(): BaseShape {
        val shape = Cone3DShape(2.0f, cPaint)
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
