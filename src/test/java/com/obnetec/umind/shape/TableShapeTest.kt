package com.obnetec.umind.shape

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.view.Whiteboard
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TableShapeTest {

    @Test
    fun dragAcrossAColumnReportsThatColumn() {
        GlobalConstant.WIDTH = 1920
        GlobalConstant.HEIGHT = 1080
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val whiteboard = Whiteboard(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(whiteboard, FrameLayout.LayoutParams(1920, 1080)) })
        GlobalConstant.whiteboard = whiteboard
        GlobalConstant.viewGroup = FrameLayout(activity)
        GlobalConstant.toolView = FrameLayout(activity)
        shadowOf(Looper.getMainLooper()).idle()
        whiteboard.surfaceCreated(whiteboard.holder)
        val table = FormShape(2, 3)
        whiteboard.mShapeManager.push(table)

        // A drag across the second column opens that column's menu.
        val second = table.headNode.right!!
        val drag = SerPath().apply {
            moveTo(second.rectF.left + 10, second.rectF.top + 10)
            lineTo(second.rectF.right + 80, second.rectF.top + 30)
        }
        var chosen: TableNode? = null
        var top = false
        table.onCheckChooseNode(drag) { _, node, isTop -> chosen = node; top = isTop }
        assertSame(second, chosen)
        assertTrue(top)

        whiteboard.surfaceDestroyed(whiteboard.holder)
        GlobalConstant.whiteboard = null
    }
}
