/*
 * Turns one touch gesture into one geometric shape on the whiteboard. DOWN may schedule a
 * background hill rebuild, locks the frame buffer, records history and creates a new shape from
 * UserAction.shape through getShape. Each MOVE redraws that shape alone on a private full-screen
 * bitmap and refreshes only the old and new regions through PaintView.handle. UP draws the final
 * shape onto the whiteboard canvas, stores it in shapeManager, repaints the surface and unlocks.
 * The shape, the bitmap, its canvas and preRect carry state between events, so every gesture must
 * begin with DOWN.
 */
package com.obnetec.umind.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.MotionEvent

import com.tallavan.jnidrawfb.DrawFrameBuffer
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.entity.UserAction
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.shape.Arrow
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.CircleShape
import com.obnetec.umind.shape.Cone3DShape
import com.obnetec.umind.shape.Cubic3DShape
import com.obnetec.umind.shape.Cylinder3DShape
import com.obnetec.umind.shape.CylinderTruncated3DShape
import com.obnetec.umind.shape.Dash
import com.obnetec.umind.shape.DiamondShape
import com.obnetec.umind.shape.FourFaceVol3DShape
import com.obnetec.umind.shape.HalfSphere3DShape
import com.obnetec.umind.shape.HexagonShape
import com.obnetec.umind.shape.LineShape
import com.obnetec.umind.shape.Oval
import com.obnetec.umind.shape.ParallelogramsShape
import com.obnetec.umind.shape.Rectangle
import com.obnetec.umind.shape.RectangularPyramid3DShape
import com.obnetec.umind.shape.SemiCircleShape
import com.obnetec.umind.shape.Sphere3DShape
import com.obnetec.umind.shape.TrapezoidalShape
import com.obnetec.umind.shape.TriangleShape
import com.obnetec.umind.util.ThreadUtil
import com.obnetec.umind.view.PaintView
import com.obnetec.umind.view.Whiteboard

class ShapeDrawManager(
        var context: Context,
        val whiteboard: Whiteboard
) {

    /**
     * Starts as a plain BaseShape and is replaced on each DOWN, so a MOVE or UP without a
     * preceding DOWN acts on the previous gesture's shape.
     */
    private var shape = BaseShape()
    /**
     * Margin added on every side of the shape's range when the refresh region is built, so strokes
     * just outside the range are refreshed too.
     */
    private val offset = getDp(100)
    /**
     * Region refreshed by the previous MOVE; it starts empty, so the first MOVE of the first
     * gesture clears nothing.
     */
    private var preRect = Rect()
    /**
     * Preview layer sized to the global WIDTH and HEIGHT; it holds only the in-progress shape,
     * never finished ones.
     */
    private var specialBg = Bitmap.createBitmap(Constant.GlobalConstant.WIDTH, Constant.GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888)
    private var canvas = Canvas(specialBg)
    /**
     * Set from outside; it is read and cleared on the next DOWN.
     */
    var needToRebuildHill = false // 是否需要重建

    fun onTouchEvent(event: MotionEvent) {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The flag is cleared at once while the rebuild runs on another thread, so one
                // request causes exactly one rebuild.
                if (needToRebuildHill) {
                    ThreadUtil.submitThread {
                        whiteboard.mHillManager.reBuild(whiteboard.allList)
                    }
                    needToRebuildHill = false
                }
                // This lock is taken on DOWN and released on UP or CANCEL, so the calls must stay
                // paired.
                DrawFrameBuffer.lockSurfaceFlingerNow(true)
                // History is taken before the new shape exists, so it reflects the board as it was
                // before this gesture.
                whiteboard.shapeManager.makeHistory()
                shape = getShape(UserAction.shape)
                shape.setCurrent(x, y, event.action, event.pressure)
            }
            MotionEvent.ACTION_MOVE -> {
                // The whole preview is wiped each time, so only the latest outline of the shape
                // remains, not a trail of earlier ones.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                shape.setCurrent(x, y, event.action, event.pressure)
                // The preview draws with a SerPaint built from the stroke paint, while UP draws
                // with strokePaint directly.
                shape.draw(canvas, SerPaint(whiteboard.strokePaint))
                val range = shape.range
                //计算出新的区域
                val rect =
                        Rect(range.left.toInt() - offset, range.top.toInt() - offset, range.right.toInt() + offset, range.bottom.toInt() + offset)
                // Clamp to the screen: with the range's left edge at 50 and an offset of 200 px,
                // left becomes -150 and is set to 0.
                if ((rect.left) < 0) {
                    rect.left = 0
                }
                if ((rect.top) < 0) {
                    rect.top = 0
                }
                if ((rect.right) > Constant.GlobalConstant.WIDTH) {
                    rect.right = Constant.GlobalConstant.WIDTH
                }
                if ((rect.bottom) > Constant.GlobalConstant.HEIGHT) {
                    rect.bottom = Constant.GlobalConstant.HEIGHT
                }
                //擦除上次的区域
                PaintView.handle(preRect.left, preRect.top, preRect.right, preRect.bottom, specialBg)
                //更新rect区域为本次的区域
                preRect.set(rect)
                // The old region is refreshed before preRect is replaced, so the area the shape
                // has left is cleared; then the new region is shown.
                PaintView.handle(rect.left, rect.top, rect.right, rect.bottom, specialBg)
            }
            MotionEvent.ACTION_UP -> {
                shape.setCurrent(x, y, event.action, event.pressure)
                // The committed shape is drawn on the whiteboard's own canvas; the preview bitmap
                // is left as it is.
                shape.draw(whiteboard.canvas, whiteboard.strokePaint)
                whiteboard.shapeManager.push(shape)
                whiteboard.drawToSurface(whiteboard.holder)
                DrawFrameBuffer.lockSurfaceFlinger(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture is never pushed to shapeManager; only the lock taken on DOWN
                // is released.
                DrawFrameBuffer.lockSurfaceFlinger(false)
            }
        }
    }

    // type is the shape code held in UserAction.shape
    private fun getShape(type: Int): BaseShape {
        // Each known code builds its shape with the whiteboard's stroke paint; any other code
        // falls back to a LineShape built without a paint.
        val shape: BaseShape = when (type) {
            1 -> {
                LineShape(2f, whiteboard.strokePaint)
            }
            2 -> {
                Rectangle(2f, whiteboard.strokePaint)
            }
            3 -> {
                Oval(2f, whiteboard.strokePaint)
            }
            6 -> {
                TriangleShape(2f, whiteboard.strokePaint)
            }
            7 -> {
                DiamondShape(2f, whiteboard.strokePaint)
            }
            9 -> {
                Arrow(2f, whiteboard.strokePaint)
            }
            11 -> {
                Dash(2f, whiteboard.strokePaint)
            }
            17 -> {
                HexagonShape(2f, whiteboard.strokePaint)
            }
            18 -> {
                TrapezoidalShape(2f, whiteboard.strokePaint)
            }
            19 -> {
                SemiCircleShape(2f, whiteboard.strokePaint)
            }
            20 -> {
                ParallelogramsShape(2f, whiteboard.strokePaint)
            }
            21 -> {
                CircleShape(2f, whiteboard.strokePaint)
            }
            22 -> {
                Sphere3DShape(2f, whiteboard.strokePaint)
            }
            23 -> {
                HalfSphere3DShape(2f, whiteboard.strokePaint)
            }
            24 -> {
                Cylinder3DShape(2f, whiteboard.strokePaint)
            }
            25 -> {
                CylinderTruncated3DShape(2f, whiteboard.strokePaint)
            }
            26 -> {
                Cone3DShape(2f, whiteboard.strokePaint)
            }
            27 -> {
                RectangularPyramid3DShape(2f, whiteboard.strokePaint)
            }
            28 -> {
                FourFaceVol3DShape(2f, whiteboard.strokePaint)
            }
            29 -> {
                Cubic3DShape(2f, whiteboard.strokePaint)
            }
            else -> {
                LineShape(2f)
            }
        }
        // Every new shape gets a fresh id and the current erase group id.
        shape.setId(BaseShape.bulidId())
        shape.groupID = Constant.EraseActionStat.groupID
        return shape
    }

    /**
     * The codes listed here must match getShape's explicit branches, so a new shape type needs to
     * be added in both places.
     */
    fun isDrawShape(): Boolean {
        return when (UserAction.shape) {
            1, 2, 3, 6, 7, 9, 11,
            17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 -> {
                true
            }
            else -> {
                false
            }
        }
    }

}
