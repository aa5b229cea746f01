/*
 * Draws a four-faced solid inside the shape's box. Visible edges go in mPath, and edges meant to
 * look hidden go in dottedPath. draw takes the box from createRect, rebuilds both paths through
 * drawShape, and then drawToCanvas paints them, so both paths are replaced on every redraw.
 */
package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF

import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF

class FourFaceVol3DShape(
    touchSlop: Float,
    paint: SerPaint
) : Base3DShape(touchSlop, paint) {


    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        val rect = createRect()
        drawShape(rect)
        drawToCanvas(canvas, paint)
    }

    /**
     * The apex sits at the top center, and the base corners lie in the bottom quarter of the box.
     * For the box (0,0,100,100), the band is (0,75,100,100), giving apex (50,0), left (0,87.5),
     * back (50,75) and front right (100,100).
     */
    private fun drawShape(rect: RectF) {
        val top = PointF(rect.left + rect.width() / 2, rect.top)
        val dottedRect = crateBottomDottedRect(rect)
        val bottomLeft = PointF(dottedRect.left, dottedRect.centerY())
        val bottomMiddle = PointF(dottedRect.centerX(), dottedRect.top)
        val bottomRight = PointF(dottedRect.right, dottedRect.bottom)
        mPath.reset()
        mPath.moveTo(top.x, top.y)
        mPath.lineTo(bottomLeft.x, bottomLeft.y)


        mPath.lineTo(bottomRight.x, bottomRight.y)
        mPath.close()

        mPath.moveTo(top.x, top.y)
        mPath.lineTo(bottomRight.x, bottomRight.y)


        // The back base corner's edges to both other base corners and to the apex go in the dotted
        // path.
        dottedPath.reset()
        dottedPath.moveTo(bottomLeft.x, bottomLeft.y)
        dottedPath.lineTo(bottomMiddle.x, bottomMiddle.y)
        dottedPath.lineTo(bottomRight.x, bottomRight.y)
        dottedPath.moveTo(bottomMiddle.x, bottomMiddle.y)
        dottedPath.lineTo(top.x, top.y)
    }

    /**
     * The band is a quarter of the box's height, so a taller box gives a deeper base.
     */
    private fun crateBottomDottedRect(rect: RectF): RectF {
        return RectF(
            rect.left,
            rect.bottom - rect.height() / 4,
            rect.right,
            rect.bottom
        )
    }

    /**
     * The copy gets touch slop 2, a new id and its own range object holding this range's values,
     * and both paths are appended to its paths.
     */
    override fun clone(): BaseShape {
        val shape = FourFaceVol3DShape(2f, cPaint)
        val bounds = RectF()
        mPath.computeBounds(bounds, true)
        val cloneRange = SerRectF().apply { set(range) }
        shape.dx = dx
        shape.dy = dy
        shape.range = cloneRange
        shape.setId(bulidId())
        shape.mPath.addPath(mPath)
        shape.dottedPath.addPath(dottedPath)
        mPath.clone(shape.mPath.pathPoints)
        return shape
    }


}
