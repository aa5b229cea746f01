package com.obnetec.umind.shape

import android.graphics.Canvas
import android.graphics.RectF
import com.obnetec.umind.ktx.clone
import com.obnetec.umind.serialization.SerPaint
import kotlin.math.min

/**
 * A hemisphere standing on its base: the dome is the upper half of a circle and the base an
 * ellipse a quarter of the diameter high, front half solid and back half dashed. Dome and base
 * together fit the drag box.
 */
class HalfSphere3DShape(touchSlop: Float, paint: SerPaint) : Base3DShape(touchSlop, paint) {

    override fun draw(canvas: Canvas, paint: SerPaint) {
        super.draw(canvas, paint)
        drawShape(createRect())
        drawToCanvas(canvas, paint)
    }

    private fun drawShape(rect: RectF) {
        // Dome height r plus half the base ellipse (r / 4) must fit: 1.25 r <= height.
        val radius = min(rect.width() / 2, rect.height() / 1.25f)
        val cx = rect.centerX()
        val baseY = rect.bottom - radius / 4
        val dome = RectF(cx - radius, baseY - radius, cx + radius, baseY + radius)
        val base = RectF(cx - radius, baseY - radius / 4, cx + radius, baseY + radius / 4)
        mPath.reset()
        mPath.addArc(dome, 180f, 180f)
        mPath.addArc(base, 0f, 180f)
        getDottedPath().reset()
        getDottedPath().addArc(base, 180f, 180f)
    }

    override fun clone(): BaseShape {
        val shape = HalfSphere3DShape(2f, cPaint)
        shape.dx = dx
        shape.dy = dy
        shape.setId(bulidId())
        shape.mPath.addPath(mPath)
        shape.getDottedPath().addPath(getDottedPath())
        mPath.clone(shape.mPath.pathPoints)
        return shape
    }
}
