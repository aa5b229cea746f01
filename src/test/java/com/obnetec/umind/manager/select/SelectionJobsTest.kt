package com.obnetec.umind.manager.select

import android.graphics.Color
import com.obnetec.umind.R
import com.obnetec.umind.manager.select.actionmenu.menus.DrawLineShapeMenu
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.shape.NewCurv
import com.obnetec.umind.shape.TextEditShape
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Selection jobs as a user does them: lasso with the select tool, then the menus' buttons. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h300dp-land-mdpi")
class SelectionJobsTest {
    private val ui = SelectionBoard()
    private val board get() = ui.board
    private val selected get() = ui.selector.pageShapeSelectedList

    @After
    fun tearDown() = ui.close()

    @Test
    fun lassoSelectsStrokeAndItsMenuCopiesBringsToTopAndDeletes() {
        ui.stroke(60f, 60f, 120f, 80f, 160f, 60f)
        ui.stroke(60f, 200f, 160f, 220f)
        val first = board.allList[0]
        ui.lasso(40f, 40f, 180f, 100f)
        assertEquals(listOf(first), selected.toList())
        assertTrue(ui.selector.actionMenu.isShowing)

        ui.menu(R.id.btn_top)
        assertEquals(first, board.allList.last())

        ui.menu(R.id.btn_copy)
        assertEquals(3, board.allList.size)
        val copy = selected.single()
        assertNotEquals(first, copy)
        assertEquals(first.range.left + SelectorShapeManager.COPY_RANGE, copy.range.left, 1f)

        ui.menu(R.id.btn_del)
        assertEquals(2, board.allList.size)
        assertTrue(copy !in board.allList)
        assertTrue(!ui.selector.actionMenu.isShowing)
    }

    @Test
    fun dragMovesTheSelectionAndPinchScalesIt() {
        ui.stroke(60f, 60f, 160f, 60f, 160f, 120f)
        val shape = board.allList[0]
        ui.lasso(40f, 40f, 180f, 140f)
        val before = SerRectF().apply { set(shape.range) }
        ui.path(110f, 90f, 130f, 100f, 170f, 120f, 170f, 120f)
        assertEquals(before.left + 60f, shape.range.left, 2f)
        assertEquals(before.top + 30f, shape.range.top, 2f)

        val width = shape.range.width()
        val y = shape.range.centerY()
        val x = shape.range.centerX()
        ui.pinch(floatArrayOf(x - 20f, y), floatArrayOf(x + 20f, y), floatArrayOf(x - 40f, y), floatArrayOf(x + 40f, y))
        assertTrue(shape.range.width() > width)
    }

    @Test
    fun rotationHandleTurnsAndMirrorFlipsTheSelection() {
        ui.stroke(100f, 150f, 300f, 150f)
        val shape = board.allList[0] as NewCurv
        ui.lasso(80f, 130f, 320f, 170f)
        // The frame is the stroke's bounds padded by 6 px and grown to 50 px high; the handle
        // stands 30 px above it over its centre. Dragging it a quarter turn round the centre turns
        // the stroke upright.
        val r = shape.range
        val frameTop = r.top - 6f - maxOf(0f, (50f - (r.height() + 12f)) / 2)
        val hx = r.centerX()
        val hy = frameTop - 30f + 8f
        ui.path(hx, hy, hx + 60f, hy + 20f, hx + 100f, r.centerY())
        assertTrue(shape.range.height() > shape.range.width())

        ui.lasso(0f, 0f, 399f, 299f)
        val top = shape.range.top
        ui.menu(R.id.btn_mirror)
        ui.popup(R.id.btn_mirror_v)
        assertEquals(top, shape.range.top, 2f)
    }

    @Test
    fun paletteColoursTheBorderAndSizeSetsTheWidth() {
        ui.stroke(60f, 60f, 160f, 80f)
        val shape = board.allList[0]
        ui.lasso(40f, 40f, 180f, 100f)
        ui.menu(R.id.btn_color)
        val palette = ui.latestPopup
        val list = palette.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.color_palette)
        list.measure(0, 0); list.layout(0, 0, 400, 200)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        ui.settle()
        assertEquals(Color.RED, shape.cachePaint.color)

        ui.menu(R.id.btn_text_size)
        val sizes = ui.latestPopup.contentView as android.view.ViewGroup
        sizes.getChildAt(sizes.childCount - 1).performClick()
        ui.settle()
        assertEquals(16f, shape.cachePaint.strokeWidth)
    }

    @Test
    fun textShapeChangesCaseAndTakesEditedText() {
        val text = TextEditShape("hello", SerRectF().apply { set(60f, 60f, 200f, 100f) }, 24f, SerPaint(board.strokePaint))
        text.draw(board.canvas, text.cachePaint)
        board.mShapeManager.push(text)
        ui.lasso(40f, 40f, 260f, 140f)
        assertEquals(listOf(text), selected.toList())

        ui.menu(R.id.btn_text_transform)
        assertNotEquals("hello", text.text)
        assertEquals("hello", text.text.lowercase())

        ui.menu(R.id.btn_font_size)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.edit_text).setText("x + 1")
        dialog.findViewById<android.view.View>(R.id.btn_insert_text).performClick()
        ui.settle()
        assertEquals("x + 1", text.text)
    }

    @Test
    fun formulaFailureGivesTheStrokesTheirColourBack() {
        System.setProperty("umind.server", "127.0.0.1:1")
        ui.stroke(60f, 60f, 160f, 80f)
        val shape = board.allList[0]
        val colour = shape.cachePaint.color
        ui.lasso(40f, 40f, 180f, 100f)
        ui.menu(R.id.btn_formula)
        ui.settle(3000) { ui.latestPopup.isShowing.not() }
        assertEquals(colour, shape.cachePaint.color)
        assertEquals(listOf(shape), board.allList.toList())
        System.clearProperty("umind.server")
    }
}
