package com.obnetec.whiteboard.ui

import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.entity.UserAction
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.view.Whiteboard
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.windows.shape.BaseShapeData
import com.obnetec.whiteboard.ui.windows.shape.ShapeType
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The started main screen's board, driven by touches and the app's own buttons and events. */
abstract class BoardScreen : StartedMainScreen() {
    protected val board: Whiteboard get() = activity.binding.whiteboard
    private var downTime = 0L

    /** No tool or pressure pen left on from an earlier test. */
    @Before
    fun penAndNoShape() {
        UserAction.shape = 0
        GlobalConstant.isPressure = false
        settle()
    }

    /** One finger from (x0, y0) to (x1, y1); the contact [size] tells fine pen, thick pen and palm apart. */
    protected fun stroke(size: Float, x0: Float, y0: Float, x1: Float, y1: Float, pressure: Float = 1f, end: Int = MotionEvent.ACTION_UP) {
        downTime = SystemClock.uptimeMillis()
        fun one(action: Int, x: Float, y: Float) = board.dispatchTouchEvent(
            MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, pressure, size, 0, 1f, 1f, 0, 0))
        one(MotionEvent.ACTION_DOWN, x0, y0)
        for (i in 1..10) one(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        one(end, x1, y1)
        settle()
    }

    /** One finger through the points (x, y pairs). */
    protected fun path(vararg xy: Float) {
        downTime = SystemClock.uptimeMillis()
        val n = xy.size / 2
        for (i in 0 until n) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == n - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            board.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xy[2 * i], xy[2 * i + 1], 1f, FINE, 0, 1f, 1f, 0, 0))
        }
        settle()
    }

    /** Clicks the view [id] of the bottom tools menu. */
    protected fun tool(id: Int) {
        activity.binding.mainToolsMenu.findViewById<View>(id).performClick()
        settle()
    }

    /** Clicks the view [id] of the switch menu (pages). */
    protected fun pageButton(id: Int) {
        activity.binding.mainSwitchMenu.findViewById<View>(id).performClick()
        settle()
    }

    /** A lasso around (l, t, r, b) with the select tool of the bottom menu. */
    protected fun lasso(l: Float, t: Float, r: Float, b: Float) {
        tool(R.id.ll_select)
        path(l, t, r, t, r, b, l, b, l, t + 1)
    }

    /** Two fingers moving from (a, b) to (c, d); the second has the pointer id [second]. */
    protected fun pinch(a: FloatArray, b: FloatArray, c: FloatArray, d: FloatArray, second: Int = 1) {
        downTime = SystemClock.uptimeMillis()
        send(MotionEvent.ACTION_DOWN, arrayOf(a), second)
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), arrayOf(a, b), second)
        for (i in 1..8) send(MotionEvent.ACTION_MOVE, arrayOf(
            floatArrayOf(a[0] + (c[0] - a[0]) * i / 8, a[1] + (c[1] - a[1]) * i / 8),
            floatArrayOf(b[0] + (d[0] - b[0]) * i / 8, b[1] + (d[1] - b[1]) * i / 8)), second)
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), arrayOf(c, d), second)
        send(MotionEvent.ACTION_UP, arrayOf(c), second)
        settle()
    }

    private fun send(action: Int, xy: Array<FloatArray>, second: Int) {
        val props = Array(xy.size) { MotionEvent.PointerProperties().apply { id = if (it == 0) 0 else second; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(xy.size) { MotionEvent.PointerCoords().apply { x = xy[it][0]; y = xy[it][1]; pressure = 1f; size = FINE } }
        board.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xy.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /** Posts an event as the app's views do and lets it arrive. */
    protected fun post(event: Any) {
        EventBus.getDefault().post(event)
        settle()
    }

    /** A table of 2 rows and 3 columns, picked in the table grid of the insert popup. */
    protected fun insertTable(): FormShape {
        post(MessageEvent.InsertMoreShapeEvent(BaseShapeData(3, ShapeType.SHAPE_FORM, -1)))
        val grid = latestPopup.contentView.findViewById<ViewGroup>(R.id.container).getChildAt(0)
        grid.layout(0, 0, 192, 192)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 60f, 36f, 0))
        settle()
        return board.allList.last() as FormShape
    }

    protected val latestPopup: PopupWindow get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Clicks the view [id] in the popup shown last. */
    protected fun popup(id: Int) {
        latestPopup.contentView.findViewById<View>(id).performClick()
        settle()
    }

    /** Whether the board shows something other than its background at (x, y). */
    protected fun inked(x: Int, y: Int) = board.bitmap.getPixel(x, y) != board.bgBitmap.getPixel(x, y)

    /** Pixels of [r] where the board shows something other than its background. */
    protected fun inkedIn(r: RectF): Int {
        var n = 0
        for (x in maxOf(0, r.left.toInt() - 2)..minOf(board.bitmap.width - 1, r.right.toInt() + 2))
            for (y in maxOf(0, r.top.toInt() - 2)..minOf(board.bitmap.height - 1, r.bottom.toInt() + 2))
                if (inked(x, y)) n++
        return n
    }

    /** Runs what was posted to the draw, eraser and main threads, waiting up to [ms] for [until]. */
    protected fun settle(ms: Long = 0, until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + ms
        do {
            for (i in 0 until 2) {
                shadowOf(board.mDrawManager.h.looper).idle()
                board.eraserManagerKt.eraserHandler?.let { shadowOf(it.looper).idle() }
                shadowOf(Looper.getMainLooper()).idle()
            }
            if (until()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    companion object {
        /** Contact sizes (size x 1000 classifies the contact): fine pen, thick pen, palm. */
        const val FINE = 0.005f
        const val THICK = 0.025f
        const val PALM = 0.5f
    }
}
