package com.obnetec.umind.shape

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.MotionEvent
import android.widget.FrameLayout
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import com.obnetec.umind.serialization.SerPointF
import com.obnetec.umind.view.Whiteboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TableShapeTest {

    private fun columns(table: FormShape): Int = generateSequence(table.headNode) { it.right }.count()
    private fun rows(table: FormShape): Int = generateSequence(table.headNode) { it.bottom }.count()

    @Test
    fun tableGrowsHoldsShapesMovesCopiesAndReloads() {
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
        assertEquals(3, columns(table))
        assertEquals(2, rows(table))

        // The "+" buttons add a column on the right and a row at the bottom.
        table.onClickAddButton(table.addRightRect.centerX(), table.addRightRect.centerY()) {}
        table.onClickAddButton(table.addBottomRect.centerX(), table.addBottomRect.centerY()) {}
        assertEquals(4, columns(table))
        assertEquals(3, rows(table))

        // A shape dropped into the first cell is held by the table and moves with it.
        val cell = table.headNode.rectF
        val box = Rectangle(2f, SerPaint().apply { color = Color.RED; strokeWidth = 4f; style = Paint.Style.STROKE })
        box.setCurrent(cell.left + 20, cell.top + 20, MotionEvent.ACTION_DOWN, 1f)
        box.setCurrent(cell.left + 120, cell.top + 100, MotionEvent.ACTION_UP, 1f)
        box.draw(whiteboard.canvas, whiteboard.strokePaint)
        whiteboard.mShapeManager.push(box)
        table.addBaseShapes(listOf(box), table.headNode)
        assertSame(box, table.nodeShapes.single())
        val boxLeft = box.getRange().left
        val tableLeft = table.getRange().left
        table.translate(100f, 50f)
        assertEquals(boxLeft + 100f, box.getRange().left, 0.5f)
        assertEquals(tableLeft + 100f, table.getRange().left, 0.5f)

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

        val copy = table.clone()
        assertEquals(1, copy.nodeShapes.size)
        assertNotSame(box, copy.nodeShapes.single())

        // Saved and reloaded as the shape manager does it.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(table) }.toByteArray()
        val loaded = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as FormShape
        loaded.headNode.rectF.reRectF()
        loaded.headNode.reNodeRectF()
        loaded.setBitmap()
        val range = loaded.getRange()
        loaded.setStart(SerPointF().apply { x = range.left; y = range.top })
        loaded.draw(whiteboard.canvas, loaded.cPaint)
        assertEquals(table.getRange().left, loaded.getRange().left, 0.5f)
        assertEquals(table.getRange().bottom, loaded.getRange().bottom, 0.5f)
        assertEquals(range.left, loaded.start.x, 0f)

        table.onDel()
        assertTrue(whiteboard.mShapeManager.getAllList().none { it === box })
        whiteboard.surfaceDestroyed(whiteboard.holder)
        GlobalConstant.whiteboard = null
    }
}
