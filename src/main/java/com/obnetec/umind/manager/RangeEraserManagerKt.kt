/*
 * Range eraser for the whiteboard. Each gesture is stored two ways: as a point list used for the
 * hit test and as a Path used for drawing. Each move pushes a copy of the board with the dashed
 * lasso over it to the display through PaintView.handle. On lift or cancel, the lasso is copied
 * and the gesture state cleared, and the erase step runs on eraserHandler if one is set, otherwise
 * at once. That step removes the enclosed shapes after a history snapshot, rebuilds the hills,
 * redraws the board and calls lockSurfaceFlinger(false), pairing the call made on ACTION_DOWN.
 */
package com.obnetec.umind.manager

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.view.MotionEvent
import com.tallavan.jnidrawfb.DrawFrameBuffer
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.view.PaintView
import com.obnetec.umind.view.Whiteboard

/**
 * Range eraser (status EDIT_RANGE_ERASER): the finger draws a lasso; on lift every shape whose
 * range lies wholly inside the lasso is removed (one undo step).
 */
class RangeEraserManagerKt(val whiteboard: Whiteboard) {

    /**
     * When set, the erase, the redraw and the lockSurfaceFlinger(false) call run as a message
     * posted to this handler instead of inside the touch callback.
     */
    var eraserHandler: Handler? = null

    /** The screen as it is without the drawing, shown under the lasso outline. */
    var specialBg: Bitmap? = null

    /**
     * points and lassoPath get the same vertices; points feeds the polygon test, lassoPath only
     * the outline.
     */
    private val points = ArrayList<PointF>()
    private val lassoPath = Path()
    private val lassoPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.RED
        pathEffect = DashPathEffect(floatArrayOf(12f, 8f), 0f)
    }
    /**
     * Reused overlay for showLasso; it is recreated only when the board's size changes.
     */
    private var lassoBitmap: Bitmap? = null

    fun onTouchEvent(event: MotionEvent) {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                DrawFrameBuffer.lockSurfaceFlingerNow(true)
                points.clear()
                points.add(PointF(x, y))
                lassoPath.reset()
                lassoPath.moveTo(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                points.add(PointF(x, y))
                lassoPath.lineTo(x, y)
                showLasso()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                points.add(PointF(x, y))
                // A copy is needed because points is cleared next, and the erase action may run
                // later on the handler.
                val lasso = ArrayList(points)
                points.clear()
                lassoPath.reset()
                val isUp = event.actionMasked == MotionEvent.ACTION_UP
                val eraseAction = action@{
                    // A cancelled gesture only clears the outline. A plain tap adds just two
                    // points (one on down, one on up), so it erases nothing; at least one move is
                    // needed to make a polygon.
                    if (isUp && lasso.size > 2) {
                        eraseInside(lasso)
                    }
                    whiteboard.invalidate_()
                    DrawFrameBuffer.lockSurfaceFlinger(false)
                }
                val handler = eraserHandler
                if (handler != null) handler.post(eraseAction) else eraseAction()
            }
        }
    }

    /** Pushes the board with the lasso outline over it to the display. */
    private fun showLasso() {
        val board = whiteboard.bitmap ?: return
        var overlay = lassoBitmap
        if (overlay == null || overlay.width != board.width || overlay.height != board.height) {
            overlay = Bitmap.createBitmap(board.width, board.height, Bitmap.Config.ARGB_8888)
            lassoBitmap = overlay
        }
        // The board is copied in first on every move, so the previous outline is painted over
        // rather than building up.
        val canvas = Canvas(overlay!!)
        canvas.drawBitmap(board, 0f, 0f, null)
        canvas.drawPath(lassoPath, lassoPaint)
        val bounds = android.graphics.RectF()
        lassoPath.computeBounds(bounds, false)
        val rect = Rect()
        bounds.roundOut(rect)
        // computeBounds leaves out the stroke width, so the dirty rect grows by 10 px on each side
        // to cover the 3 px antialiased outline; for example, bounds 100..200 become 90..210.
        rect.inset(-10, -10)
        PaintView.handle(rect.left, rect.top, rect.right, rect.bottom, overlay, specialBg)
    }

    private fun eraseInside(lasso: List<PointF>) {
        val shapes = whiteboard.shapeManager.allList
        // Shapes that are nodes of a FormShape are skipped, so a form can only be erased as a
        // whole.
        val inForms = shapes.filterIsInstance<FormShape>().flatMap { it.nodeShapes }.toSet()
        val enclosed = shapes.filter { it !in inForms && isEnclosed(it, lasso) }
        if (enclosed.isEmpty()) {
            return
        }
        // The snapshot is taken only when something will be removed, so an empty lasso adds no
        // undo step.
        whiteboard.shapeManager.makeHistory()
        whiteboard.shapeManager.removeAll(enclosed)
        whiteboard.mHillManager.reBuild(whiteboard.shapeManager.allList)
    }

    private fun isEnclosed(shape: BaseShape, lasso: List<PointF>): Boolean {
        // A shape without a range is never erased; otherwise all four corners of its range must
        // test inside the lasso.
        val r = shape.range ?: return false
        return contains(lasso, r.left, r.top) && contains(lasso, r.right, r.top) &&
                contains(lasso, r.left, r.bottom) && contains(lasso, r.right, r.bottom)
    }

    /** Even-odd ray test of the point against the closed lasso polygon. */
    private fun contains(polygon: List<PointF>, x: Float, y: Float): Boolean {
        var inside = false
        // j starts at the last index, so the first edge runs from the last point to the first and
        // closes the polygon without an extra vertex.
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            // An edge counts when exactly one end lies above y, which also ensures b.y != a.y
            // before the division, and when its crossing with the horizontal line lies right of x.
            // For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge at
            // x=10 counts, so the point is inside; for (15,5), no edge counts, so it is outside.
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
