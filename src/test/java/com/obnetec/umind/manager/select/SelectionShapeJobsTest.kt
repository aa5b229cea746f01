package com.obnetec.umind.manager.select

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.R
import com.obnetec.umind.manager.select.actionmenu.FormulaInfo
import com.obnetec.umind.manager.select.actionmenu.FormulaManager
import com.obnetec.umind.serialization.SerMatrix
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.shape.FormulaShape
import com.obnetec.umind.shape.Rectangle
import com.obnetec.umind.shape.TableNode
import com.obnetec.umind.shape.TextEditShape
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Selection jobs that turn shapes into others: tables, formulas, recognition. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h300dp-land-mdpi")
class SelectionShapeJobsTest {
    private val ui = SelectionBoard()
    private val board get() = ui.board

    @After
    fun tearDown() = ui.close()

    private val events = mutableListOf<AutoDrawEventData>()

    @Subscribe
    fun onAutoDraw(event: AutoDrawEventData) {
        events.add(event)
    }

    private fun TableNode.count(next: (TableNode) -> TableNode?) = generateSequence(this, next).count()

    @Test
    fun tableMenusInsertAndDeleteRowsAndColumns() {
        val form = FormShape(2, 2)
        board.mShapeManager.push(form)
        board.setStatus(com.obnetec.umind.view.Whiteboard.EDIT_SELECT)
        val top = form.offsetTopRect
        ui.path(top.left + 5f, top.centerY(), top.left + 5f, top.centerY())
        ui.popup(R.id.form_add_column)
        assertEquals(3, form.headNode.count { it.right })

        ui.path(top.left + 5f, form.offsetTopRect.centerY(), top.left + 5f, form.offsetTopRect.centerY())
        ui.popup(R.id.form_less_column)
        assertEquals(2, form.headNode.count { it.right })

        val left = form.offsetLeftRect
        ui.path(left.centerX(), left.top + 5f, left.centerX(), left.top + 5f)
        ui.popup(R.id.form_add_row)
        assertEquals(3, form.headNode.count { it.bottom })
    }

    @Test
    fun formulaMenuRecoloursAndEditsTheFormula() {
        FormulaManager.onChangeFormula(FormulaInfo("x+1", null, Color.BLACK, 24f), { info ->
            board.mShapeManager.push(FormulaShape(info, SerMatrix().apply { postTranslate(60f, 60f) }).apply { initLocation(60f, 60f) })
        }) {}
        ui.lasso(40f, 40f, 200f, 120f)
        ui.menu(R.id.btn_color)
        val list = ui.latestPopup.contentView.findViewById<RecyclerView>(R.id.color_palette)
        list.measure(0, 0); list.layout(0, 0, 400, 200)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        ui.settle()
        val red = board.allList.filterIsInstance<FormulaShape>().single()
        assertEquals(Color.RED, red.formula.color)

        ui.menu(R.id.btn_font_edit)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_text).setText("y=2")
        dialog.findViewById<android.view.View>(R.id.btn_insert_text).performClick()
        ui.settle()
        assertEquals("y=2", board.allList.filterIsInstance<FormulaShape>().single().formula.formula)
    }

    @Test
    fun strokeBecomesTheShapeItIsDrawnAs() {
        ui.stroke(80f, 80f, 200f, 80f, 200f, 200f, 80f, 200f, 80f, 81f)
        ui.lasso(60f, 60f, 220f, 220f)
        ui.menu(R.id.btn_to_shape)
        ui.settle(5000) { board.allList.any { it is Rectangle } }
        assertTrue(board.allList.single() is Rectangle)
    }

    @Test
    fun autoDrawSendsWhatTheStrokesLookLike() {
        EventBus.getDefault().register(this)
        ui.stroke(80f, 80f, 200f, 80f, 200f, 200f, 80f, 200f, 80f, 81f)
        ui.lasso(60f, 60f, 220f, 220f)
        ui.menu(R.id.btn_auto_draw)
        ui.settle(5000) { events.isNotEmpty() }
        EventBus.getDefault().unregister(this)
        assertEquals("square", events.single().text)
        assertEquals(board.allList.toList(), events.single().shapes)
    }

    @Test
    fun imageTextBecomesATextBox() {
        val bitmap = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawText("HELLO", 20f, 60f, Paint().apply { textSize = 48f; color = Color.BLACK; isAntiAlias = true })
        }
        board.drawImageToCanvas(bitmap, 60f, 60f)
        ui.settle()
        ui.lasso(40f, 40f, 320f, 160f)
        ui.menu(R.id.btn_text_ocr)
        ui.settle(10000) { board.allList.any { it is TextEditShape } }
        assertEquals("HELLO", board.allList.filterIsInstance<TextEditShape>().single().text.trim())
    }
}
