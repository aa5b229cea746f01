/*
 * Draws a cube as an oblique box. drawShape derives eight corners from createRect, puts the
 * visible edges in mPath and the three hidden edges meeting at the back bottom-left corner in the
 * dotted path, and draw then passes both paths to drawToCanvas. Both paths are reset on each draw,
 * so no edges from the previous frame remain. clone copies the built paths into a new instance.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF

class Cubic3DShape(touchSlop: Float, paint: SerPaint) : Base3DShape(touchSlop, paint) {

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        drawShape(createRect())
        drawToCanvas(canvas, paint)
    }

    /**
     * 绘制形状
     */
    private fun drawShape(rect: RectF) {
        // The depth offset is one eighth of each side. For an 80×80 rect at the origin the front
        // face spans (0,10) to (70,80), and the back face is shifted by (+10,-10).
        val unitX = rect.width() / 8
        val unitY = rect.height() / 8
        val train1 = PointF(rect.left, rect.top + unitY)
        val train2 = PointF(rect.left + unitX, rect.top)
        val trian3 = PointF(rect.right, rect.top)
        val trian4 = PointF(rect.right - unitX, rect.top + unitY)
        val trian5 = PointF(rect.left, rect.bottom)
        val trian6 = PointF(rect.left + unitX, rect.bottom - unitY)
        val train7 = PointF(rect.right, rect.bottom - unitY)
        val train8 = PointF(rect.right - unitX, rect.bottom)
        mPath.reset()
        // Traces the top face 1-2-3-4, then the front face 4-8-5-1, and returns to 4 to draw the
        // front face's top edge.
        mPath.moveTo(train1.x, train1.y)
        mPath.lineTo(train2.x, train2.y)
        mPath.lineTo(trian3.x, trian3.y)
        mPath.lineTo(trian4.x, trian4.y)
        mPath.lineTo(train8.x, train8.y)
        mPath.lineTo(trian5.x, trian5.y)
        mPath.lineTo(train1.x, train1.y)
        mPath.lineTo(trian4.x, trian4.y)

        // Adds the two visible back edges on the right, running from the top-right corner down to
        // the front bottom-right corner.
        mPath.moveTo(trian3.x, trian3.y)
        mPath.lineTo(train7.x, train7.y)
        mPath.lineTo(train8.x, train8.y)
        getDottedPath().reset()
        getDottedPath().moveTo(trian5.x,trian5.y)
        getDottedPath().lineTo(trian6.x,trian6.y)
        getDottedPath().lineTo(train7.x,train7.y)

        getDottedPath().moveTo(trian6.x,trian6.y)
        getDottedPath().lineTo(train2.x,train2.y)

    }

    override fun clone(): BaseShape {
        val shape = Cubic3DShape(2.0f, cPaint)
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
