package com.obnetec.umind.manager.select

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.entity.UserAction
import com.obnetec.umind.page_manager.PageManager
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.view.OpenGLRenderer
import com.obnetec.umind.view.OpenGLSurfaceView
import com.obnetec.umind.view.Whiteboard
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.util.function.Supplier

/** A board in an activity, driven by touches as a user does, for the selection tests. */
class SelectionBoard {
    private val controller: ActivityController<Activity>
    val board: Whiteboard
    private var downTime = 0L

    val selector: SelectorShapeManager get() = board.mSelectorManager.selectorShapeManager

    init {
        GlobalConstant.WIDTH = 400
        GlobalConstant.HEIGHT = 300
        UserAction.shape = 0
        PageManagerKit.pageManager = PageManager()
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val root = FrameLayout(activity)
        GlobalConstant.toolView = FrameLayout(activity)
        GlobalConstant.viewGroup = FrameLayout(activity)
        // The annotation layer the activity starts with; scaled and rotated shapes rebuild their lines on it.
        val gl = OpenGLSurfaceView(activity)
        Constant.OpenGLConstant.openGLSurfaceView = gl
        Constant.OpenGLConstant.openGLRenderer = OpenGLRenderer(activity, gl)
        board = Whiteboard(activity)
        root.addView(board, FrameLayout.LayoutParams(400, 300))
        activity.setContentView(root)
        GlobalConstant.whiteboard = board
        board.floatingsPos = Supplier { ArrayList<Rect>() }
        shadowOf(Looper.getMainLooper()).idle()
        board.surfaceCreated(board.holder)
        settle()
    }

    fun close() {
        board.surfaceDestroyed(board.holder)
        GlobalConstant.whiteboard = null
        Constant.OpenGLConstant.openGLRenderer = null
        Constant.OpenGLConstant.openGLSurfaceView = null
        controller.pause().stop().destroy()
    }

    /** A pen stroke in draw mode. */
    fun stroke(vararg xy: Float) {
        board.setStatus(Whiteboard.EDIT_DRAW)
        path(*xy)
    }

    /** A lasso around (l, t, r, b) with the select tool. */
    fun lasso(l: Float, t: Float, r: Float, b: Float) {
        board.setStatus(Whiteboard.EDIT_SELECT)
        path(l, t, r, t, r, b, l, b, l, t + 1)
    }

    /** One finger down at the first point, through the others, up at the last. */
    fun path(vararg xy: Float) {
        downTime = SystemClock.uptimeMillis()
        val n = xy.size / 2
        for (i in 0 until n) {
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                n - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            board.dispatchTouchEvent(
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xy[2 * i], xy[2 * i + 1], 1f, FINE, 0, 1f, 1f, 0, 0)
            )
        }
        settle()
    }

    /** Two fingers moving from (a, b) to (c, d). */
    fun pinch(a: FloatArray, b: FloatArray, c: FloatArray, d: FloatArray) {
        downTime = SystemClock.uptimeMillis()
        send(MotionEvent.ACTION_DOWN, arrayOf(a))
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), arrayOf(a, b))
        for (i in 1..12) {
            send(MotionEvent.ACTION_MOVE, arrayOf(
                floatArrayOf(a[0] + (c[0] - a[0]) * i / 12, a[1] + (c[1] - a[1]) * i / 12),
                floatArrayOf(b[0] + (d[0] - b[0]) * i / 12, b[1] + (d[1] - b[1]) * i / 12)))
        }
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), arrayOf(c, d))
        send(MotionEvent.ACTION_UP, arrayOf(c))
        settle()
    }

    private fun send(action: Int, xy: Array<FloatArray>) {
        val props = Array(xy.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(xy.size) { MotionEvent.PointerCoords().apply { x = xy[it][0]; y = xy[it][1]; pressure = 1f; size = FINE } }
        board.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xy.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /** Taps the view [id] of the selection's action menu. */
    fun menu(id: Int) = tap(selector.actionMenu, id)

    /** Taps the view [id] of the menu at the selection's right edge. */
    fun rightMenu(id: Int) = tap(selector.rightActionMenu, id)

    /** Taps the view [id] of the popup shown last. */
    fun popup(id: Int) = tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow, id)

    /** The popup shown last. */
    val latestPopup: PopupWindow get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    fun tap(popup: PopupWindow, id: Int) {
        popup.contentView.findViewById<View>(id).performClick()
        settle()
    }

    /** Runs what was posted to the draw, eraser and main threads, waiting up to [ms] for [until]. */
    fun settle(ms: Long = 0, until: () -> Boolean = { true }) {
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
        /** Contact size of a fine pen (size x 1000 classifies the contact). */
        const val FINE = 0.005f
    }
}
