/*
 * Draws a truncated cone from the rectangle given by createRect. Its top ellipse is narrowed by
 * one eighth of the width on each side, and the sides slope from that ellipse out to the
 * full-width bottom ellipse. The top ellipse is drawn whole in mPath, while the bottom ellipse is
 * split into a solid front half and a dotted back half. drawLine resets mPath, so draw must call
 * it before the ellipse steps append.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF

open class CylinderTruncated3DShape(touchSlop: Float, paint: SerPaint) :
    Base3DShape(touchSlop, paint) {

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
        val uniY = rect.height() / 8
        val unitX = rect.width() / 8
        // Each side starts one eighth of the width inside the rect. With an 80×80 rect at the
        // origin, the left side runs from (10,10) to (0,70) and meets both ellipses at their left
        // extremes.
        val start = PointF(rect.left + unitX, rect.top + 1 * uniY)
        val end = PointF(rect.left, rect.top + 7 * uniY)
        val start1 = PointF(rect.right - unitX, rect.top + 1 * uniY)
        val end1 = PointF(rect.right, rect.top + 7 * uniY)
        mPath.moveTo(start.x, start.y)
        mPath.lineTo(end.x, end.y)
        mPath.moveTo(start1.x, start1.y)
        mPath.lineTo(end1.x, end1.y)

    }

    /**
     * 绘制圆台下经
     */
    private fun drawBottomCircle(rect: RectF) {
        getDottedPath().reset()
        getDottedPath().addArc(rect, 180f, 180f)
        mPath.addArc(rect, 0f, 180f)

    }

    private fun drawTopCircle(rect: RectF) {
        mPath.addArc(rect, 0f, 180f)
        mPath.addArc(rect, 180f, 180f)
    }

    private fun crateTopDottedRect(rect: RectF): RectF {
        val disX = rect.width() / 8
        val lelf = rect.left + disX
        val top = rect.top
        val right = rect.right - disX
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

    /**
     * The copy gets touchSlop 2.0f, cPaint, the same dx and dy, and a new id from
     * BaseShape.bulidId. The paths built so far are appended to its own paths.
     */
    override fun clone(): BaseShape {
        val shape = CylinderTruncated3DShape(2.0f, cPaint)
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
