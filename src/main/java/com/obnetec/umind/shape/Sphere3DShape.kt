package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerPaint
import kotlin.math.min

/**
 * A sphere: the outline circle fits the drag box, and the equator is an ellipse a quarter of the
 * diameter high whose front (lower) half is solid and back (upper) half dashed.
 */
class Sphere3DShape(touchSlop: Float, paint: SerPaint) : Base3DShape(touchSlop, paint) {

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        drawShape(createRect())
        drawToCanvas(canvas, paint)
    }

    private fun drawShape(rect: RectF) {
        val radius = min(rect.width(), rect.height()) / 2
        val cx = rect.centerX()
        val cy = rect.centerY()
        val equator = RectF(cx - radius, cy - radius / 4, cx + radius, cy + radius / 4)
        mPath.reset()
        mPath.addCircle(cx, cy, radius, Path.Direction.CW)
        mPath.addArc(equator, 0f, 180f)
        getDottedPath().reset()
        getDottedPath().addArc(equator, 180f, 180f)
    }

    override fun clone(): BaseShape {
        val shape = Sphere3DShape(2f, cPaint)
        shape.dx = dx
        shape.dy = dy
        shape.setId(bulidId())
        shape.mPath.addPath(mPath)
        shape.getDottedPath().addPath(getDottedPath())
        mPath.clone(shape.mPath.pathPoints)
        return shape
    }
}
