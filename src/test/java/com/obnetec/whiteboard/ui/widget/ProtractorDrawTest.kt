package com.obnetec.whiteboard.ui.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.page_manager.PageManager
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.shape.ProtractorShape
import com.obnetec.umind.view.OpenGLRenderer
import com.obnetec.umind.view.OpenGLSurfaceView
import com.obnetec.umind.view.Whiteboard
import com.obnetec.whiteboard.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The protractor's draw button puts the measured angle onto the board and closes the protractor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
class ProtractorDrawTest {

    private lateinit var board: Whiteboard

    @After
    fun tearDown() {
        board.surfaceDestroyed(board.holder)
        GlobalConstant.whiteboard = null
    }

    @Test
    fun drawButtonCommitsTheAngleAndExits() {
        GlobalConstant.WIDTH = 800
        GlobalConstant.HEIGHT = 600
        PageManagerKit.pageManager = PageManager()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        GlobalConstant.toolView = FrameLayout(activity)
        GlobalConstant.viewGroup = FrameLayout(activity)
        val glView = OpenGLSurfaceView(activity)
        Constant.OpenGLConstant.openGLSurfaceView = glView
        Constant.OpenGLConstant.openGLRenderer = OpenGLRenderer(activity, glView)
        val root = FrameLayout(activity)
        board = Whiteboard(activity)
        root.addView(board, FrameLayout.LayoutParams(800, 600))
        activity.setContentView(root)
        GlobalConstant.whiteboard = board
        board.floatingsPos = java.util.function.Supplier { ArrayList() }
        shadowOf(Looper.getMainLooper()).idle()
        board.surfaceCreated(board.holder)

        val protractor = ProtractorView(activity)
        var exited = 0
        protractor.onClickExit = {
            root.removeView(it)
            exited++
        }
        root.addView(protractor, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        shadowOf(Looper.getMainLooper()).idle()

        protractor.findViewById<View>(R.id.draw_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(board.allList.last() is ProtractorShape)
        assertEquals(1, exited)
        assertEquals(null, protractor.parent)
    }
}
