/*
 * Places a formula's rendered bitmap on the canvas as a bitmap shape and keeps the FormulaInfo it
 * came from. initLocation gives the shape its points, outline rectangle and range, and clone
 * carries these over to a copy. openFormulaUrl hands the formula to an event subscriber.
 */
package com.obnetec.umind.shape

import android.graphics.Path

import com.obnetec.umind.base.OpenFormulateOnline
import com.obnetec.umind.manager.select.actionmenu.FormulaInfo
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.serialization.SerRectF

import org.greenrobot.eventbus.EventBus

class FormulaShape : BitmapShape {
    var formula: FormulaInfo

    constructor(formula: FormulaInfo, cacheMatrix: SerMatrix) : super(formula.bitmap, cacheMatrix) {
        this.formula = formula
    }

    /**
     * For a 200 by 80 bitmap at (10, 20), the points and the path span (10, 20) to (210, 100). The
     * range stays (0, 0, 200, 80), the bitmap's own size. A null bitmap leaves the shape
     * unchanged.
     */
    fun initLocation(x: Float, y: Float) {
        val bitmap = formula.bitmap
        if (bitmap != null) {
            val rect = SerRectF()
            rect.left = x
            rect.top = y
            rect.right = x + bitmap.width
            rect.bottom = y + bitmap.height
            setPoints(rect.left, rect.top, rect.right, rect.bottom)
            mPath.addRect(rect, Path.Direction.CW)
            range.set(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        }
    }

    override fun clone(): BaseShape {
        val formula = this.formula
        val cacheMatrix = this.cacheMatrix
        val shape = formula.let { info ->
            cacheMatrix.let { matrix ->
                FormulaShape(info, matrix)
            }
        }
        shape.setId(bulidId())
        shape.setRange(getRange())
        shape.dx = dx
        shape.dy = dy
        // New arrays hold the four corner values, so later writes to one shape's arrays do not
        // reach the other.
        shape.points = arrayOf(points[0], points[1], points[2], points[3])
        shape.rawPoints = arrayOf(rawPoints[0], rawPoints[1], rawPoints[2], rawPoints[3])
        return shape
    }

    fun openFormulaUrl() {
        val formula = this.formula.formula
        // Posts on the default EventBus, and whichever subscriber handles OpenFormulateOnline acts
        // on it.
        EventBus.getDefault().post(OpenFormulateOnline(formula))
    }
}
