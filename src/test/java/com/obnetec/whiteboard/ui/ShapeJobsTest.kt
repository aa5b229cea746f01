/*
 * Checks shape work on the board from the user's side: palette items dragged out, solids, pressure
 * strokes, tables, inserted pictures and text, fill, and save followed by reopen. Shapes reach the
 * board through posted message events and through synthetic fine-pen or stylus strokes, and checks
 * read the board's shape list and the pixels of its bitmap. reopen saves the first page to a file,
 * clears the scene and opens the file through the activity, so a test can compare what it held
 * before with what comes back. Tests that need a selection lasso the shapes first, then drag,
 * pinch or tap the action menu, settling after each step.
 */
package com.obnetec.whiteboard.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.obnetec.umind.shape.Arrow
import com.obnetec.umind.shape.Base3DShape
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.BitmapShape
import com.obnetec.umind.shape.CircleShape
import com.obnetec.umind.shape.Cone3DShape
import com.obnetec.umind.shape.Cubic3DShape
import com.obnetec.umind.shape.Cylinder3DShape
import com.obnetec.umind.shape.CylinderTruncated3DShape
import com.obnetec.umind.shape.Dash
import com.obnetec.umind.shape.DiamondShape
import com.obnetec.umind.shape.FormShape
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
import com.obnetec.umind.shape.TableNode
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.umind.shape.TrapezoidalShape
import com.obnetec.umind.shape.TriangleShape
import com.obnetec.umind.shape.pressurebrush.PressureBrush
import com.obnetec.umind.ui.file_browser.FileBrowserModel
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.ui.page_menu.PagePresenter
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.documentcamera.DocumentText
import com.obnetec.whiteboard.ui.windows.shape.BaseShapeData
import com.obnetec.whiteboard.ui.windows.shape.ShapeDataManager
import com.obnetec.whiteboard.ui.windows.shape.ShapeType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlin.reflect.KClass

/** The shape jobs from the app's start: shapes chosen in the shape palette and dragged out, tables, pictures, text, fill, save. */
class ShapeJobsTest : BoardScreen() {
    /**
     * One palette for every test; the tests pair getData's items by index with kind lists in that
     * order.
     */
    private val palette = ShapeDataManager()

    /** Picks [item] in the shape palette (what its tap posts) and drags it out, from (300, 250) to (600, 500) unless told. */
    private fun dragShape(item: BaseShapeData, x0: Float = 300f, y0: Float = 250f, x1: Float = 600f, y1: Float = 500f): BaseShape {
        // Posting the event does what a palette tap does; the fine-pen stroke from start to end
        // point sizes the shape, and the newest shape is returned.
        post(MessageEvent.InsertMoreShapeEvent(item))
        stroke(FINE, x0, y0, x1, y1)
        return board.allList.last()
    }

    /**
     * For each palette item of the type, the board is cleared and the item dragged over the
     * default 300 by 250 px box.
     */
    private fun dragsFollowTheDrag(type: Int, kinds: List<KClass<*>>): List<BaseShape> =
        palette.getData(type).mapIndexed { i, item ->
            board.clear()
            val shape = dragShape(item)
            val name = kinds[i].simpleName
            // kinds must list classes in the palette's item order, since they are paired by index.
            assertEquals(kinds[i], shape::class)
            val r = shape.range
            // The range must stay within the drag box widened by 10 px on every side, e.g. left at
            // least 290 for a drag starting at x 300.
            assertTrue("$name $r", r.left >= 290f && r.top >= 240f && r.right <= 610f && r.bottom <= 510f)
            // At least one side must span more than 150 px of the 300 by 250 drag.
            assertTrue("$name $r", r.width() > 150f || r.height() > 150f)
            // More than 100 inked pixels inside the range show the shape was drawn, not only added
            // to the list.
            assertTrue("$name drew nothing", inkedIn(r) > 100)
            shape
        }

    @Test
    fun outlineShapesFollowTheDragOntoTheBoard() {
        dragsFollowTheDrag(ShapeDataManager.TYPE_BASE_SHAPE, listOf(LineShape::class, Arrow::class, Rectangle::class,
            TriangleShape::class, DiamondShape::class, Oval::class, Dash::class, CircleShape::class, HexagonShape::class,
            TrapezoidalShape::class, SemiCircleShape::class, ParallelogramsShape::class))
    }

    @Test
    fun solidsDrawSolidAndDottedHiddenEdges() {
        val solids = dragsFollowTheDrag(ShapeDataManager.TYPE_3D_SHAPE, listOf(Sphere3DShape::class, HalfSphere3DShape::class,
            Cylinder3DShape::class, CylinderTruncated3DShape::class, Cone3DShape::class, RectangularPyramid3DShape::class,
            FourFaceVol3DShape::class, Cubic3DShape::class))
        for (s in solids.map { it as Base3DShape }) {
            // Each solid must have both its outline path and its dotted path non-empty.
            assertFalse(s.javaClass.simpleName, s.mPath.isEmpty)
            assertFalse(s.javaClass.simpleName, s.dottedPath.isEmpty)
        }
    }

    @Test
    fun pressureBrushWidthFollowsPressure() {
        tool(R.id.ll_pan)
        // The same entry is tapped again after the two strokes below.
        popup(R.id.iv_pressure)
        stylus(300f, 300f, 900f, 0.5f)
        stylus(300f, 400f, 900f, 1f)
        popup(R.id.iv_pressure)
        // Both shapes are pressure brushes: the first drawn at pressure 0.5, the second at 1.
        val (soft, hard) = board.allList.map { it as PressureBrush }
        val softWidth = soft.drawPathList.last().paint.strokeWidth
        val hardWidth = hard.drawPathList.last().paint.strokeWidth
        // Half the pressure gives half the width of the last drawn segment, within 0.01.
        assertEquals(hardWidth / 2, softWidth, 0.01f)
        // Both lines must reach x 600, midway along their 300 to 900 span.
        assertTrue(inked(600, 300) && inked(600, 400))
    }

    /**
     * Count cells from the head along its right and its bottom links.
     */
    private fun FormShape.columns() = generateSequence(headNode) { it.right }.count()
    private fun FormShape.rows() = generateSequence(headNode) { it.bottom }.count()

    @Test
    fun tableGrowsTakesShapesMovesCopiesAndReloads() {
        // The insert popup's table entry, then 2 x 3 picked in the grid.
        post(MessageEvent.InsertMoreShapeEvent(BaseShapeData(3, ShapeType.SHAPE_FORM, -1)))
        // The grid picker is the first child of the popup's container, laid out 192 px square.
        val grid = (latestPopup.contentView.findViewById<android.view.ViewGroup>(R.id.container)).getChildAt(0)
        grid.layout(0, 0, 192, 192)
        // With 24 px cells, (60, 36) falls in the third column and second row, which picks 2 rows
        // by 3 columns.
        fun touch(action: Int) = grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 24f * 2.5f, 24f * 1.5f, 0))
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        settle()
        val table = board.allList.single() as FormShape
        assertEquals(2, table.rows())
        assertEquals(3, table.columns())

        // Its "+" buttons, tapped with the pen.
        tap(table.addRightRect.centerX(), table.addRightRect.centerY())
        tap(table.addBottomRect.centerX(), table.addBottomRect.centerY())
        // Each "+" adds one: the right one a fourth column, the bottom one a third row.
        assertEquals(3, table.rows())
        assertEquals(4, table.columns())

        // A rectangle selected and dragged into the first cell goes into the table.
        val cell = RectF(table.headNode.rectF)
        // Palette item 2 is the rectangle, as the outline test pairs index 2 with Rectangle,
        // dragged from (40, 40) to (140, 120), clear of the table.
        val box = dragShape(palette.getData(ShapeDataManager.TYPE_BASE_SHAPE)[2], 40f, 40f, 140f, 120f)
        lasso(20f, 20f, 160f, 140f)
        val from = box.range
        // Through the midpoint to the cell's centre; the drop must leave the box as the table's
        // only node shape.
        path(from.centerX(), from.centerY(), (from.centerX() + cell.centerX()) / 2, (from.centerY() + cell.centerY()) / 2, cell.centerX(), cell.centerY())
        assertSame(box, table.nodeShapes.single())

        // Moved with the select tool, the table takes its content along.
        lasso(table.range.left - 20, table.range.top - 20, table.range.right + 20, table.range.bottom + 20)
        val boxLeft = box.range.left
        val tableLeft = table.range.left
        val c = PointF(table.range.centerX(), table.range.centerY())
        // Moves by (100, 50) from the table's centre, holding at the end before the lift; the box
        // must move the same 100 px.
        path(c.x, c.y, c.x + 50, c.y + 25, c.x + 100, c.y + 50, c.x + 100, c.y + 50)
        assertEquals(tableLeft + 100f, table.range.left, 2f)
        assertEquals(boxLeft + 100f, box.range.left, 2f)

        val copy = table.clone()
        // The clone's content must be a separate object from the box.
        assertNotSame(box, copy.nodeShapes.single())

        // Saved and reopened.
        val saved = RectF(table.range)
        val reopened = reopen().single { it is FormShape } as FormShape
        // Bounds must come back exactly, and the fourth column must survive.
        assertEquals(saved, RectF(reopened.range))
        assertEquals(4, reopened.columns())

        // Deleting the table's content takes its shapes off the board.
        val held = reopened.nodeShapes.single()
        // The held shape is checked by identity against the board's list after deletion.
        reopened.onDel()
        assertTrue(board.allList.none { it === held })
    }

    @Test
    fun pictureAndTextBoxArePlacedMovedMirroredAndCopied() {
        val picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        post(MessageEvent.InsertBitmapEvent(picture))
        val shape = board.allList.single() as BitmapShape
        val r = RectF(shape.range)
        // The red is read from the board's bitmap at the picture's centre.
        assertEquals(Color.RED, board.bitmap.getPixel(r.centerX().toInt(), r.centerY().toInt()))
        // Inserted selected: a drag moves it.
        path(r.centerX(), r.centerY(), r.centerX() + 50, r.centerY() + 20, r.centerX() + 100, r.centerY() + 40, r.centerX() + 100, r.centerY() + 40)
        assertEquals(r.left + 100, shape.range.left, 2f)
        // The red moves with it: the pixel 100 px right and 40 px below the old centre is red.
        assertEquals(Color.RED, board.bitmap.getPixel(r.centerX().toInt() + 100, r.centerY().toInt() + 40))
        val moved = RectF(shape.range)
        menu(com.obnetec.umind.R.id.btn_mirror)
        popup(com.obnetec.umind.R.id.btn_mirror_v)
        // A vertical mirror flips the picture in place, so the range is exactly unchanged.
        assertEquals(moved, RectF(shape.range))
        menu(com.obnetec.umind.R.id.btn_copy)
        // Copy adds a second, separate shape at the end of the list.
        assertEquals(2, board.allList.size)
        assertNotSame(shape, board.allList.last())

        // Text read by the document camera is placed as a text box (at the centre of the app's 3840 x 2160 panel).
        post(MessageEvent.DocumentCameraToText(DocumentText("hello", Rect(0, 0, 300, 40))))
        val text = board.allList.last() as TextEditShape
        assertEquals("hello", text.text)
        // The 40 px high source rectangle must give a box 32 px high, within 1 px.
        assertEquals(32f, text.range.height(), 1f)
    }

    @Test
    fun fillColourFillsTheChosenShape() {
        val rect = dragShape(palette.getData(ShapeDataManager.TYPE_BASE_SHAPE)[2])
        // Before filling, the centre (450, 375) of the 300..600 by 250..500 drag is blank, with
        // only the outline drawn.
        assertFalse(inked(450, 375))
        lasso(280f, 230f, 620f, 520f)
        // What the fill colour of the selection's menu calls.
        board.mSelectorManager.selectorShapeManager.onChangeFillColor(Color.BLUE)
        settle()
        assertTrue(rect.isFill)
        // The fill repaints the interior, so the centre pixel turns blue.
        assertEquals(Color.BLUE, board.bitmap.getPixel(450, 375))
    }

    @Test
    fun everyShapeReopensEqualFromASavedBoard() {
        stroke(FINE, 100f, 100f, 250f, 150f)
        // The stroke turned a quarter with the rotation handle of its selection.
        val line = board.allList.single()
        lasso(80f, 80f, 270f, 170f)
        val r = RectF(line.range)
        // Same handle geometry as the selection tests: the frame top is the range's top less 6 px
        // and half of any shortfall below 50 px, and the press lands 22 px above it, 30 up and 8
        // back.
        val hy = r.top - 6f - maxOf(0f, (50f - (r.height() + 12f)) / 2) - 30f + 8f
        path(r.centerX(), hy, r.centerX() + 60f, hy + 20f, r.centerX() + 100f, r.centerY())
        // Taller than wide shows the quarter turn took effect before saving.
        assertTrue(line.range.height() > line.range.width())
        tool(R.id.ll_pan)
        // All outline and solid items are dragged over the same box without clearing, so the board
        // holds the turned stroke, every palette shape and, after the next line, one picture.
        val items = palette.getData(ShapeDataManager.TYPE_BASE_SHAPE) + palette.getData(ShapeDataManager.TYPE_3D_SHAPE)
        items.forEach { dragShape(it) }
        post(MessageEvent.InsertBitmapEvent(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        // Class, bounds and colour, null when the shape has no cPaint, recorded in list order.
        val before = board.allList.map { Triple(it::class, RectF(it.range), it.cPaint?.color) }

        val after = reopen().map { Triple(it::class, RectF(it.range), it.cPaint?.color) }
        assertEquals(before.map { it.first }, after.map { it.first })
        // Keeps each pair whose colour differs or whose edge moved more than 1 px, so a failure
        // shows exactly the shapes that changed.
        val moved = before.zip(after).filter { (b, a) ->
            b.third != a.third || listOf(b.second.left - a.second.left, b.second.top - a.second.top,
                b.second.right - a.second.right, b.second.bottom - a.second.bottom).any { kotlin.math.abs(it) > 1f }
        }
        assertEquals(emptyList<Any>(), moved)
    }

    @Test
    fun strokeMovedScaledAndTurnedReopensWhereItWasLeft() {
        // Records the single shape's bounds, switches to the pen tool, reopens and requires each
        // edge within 1 px.
        fun reopensInPlace() {
            val left = RectF(board.allList.single().range)
            tool(R.id.ll_pan)
            val reopened = RectF(reopen().single().range)
            assertEquals(left.left, reopened.left, 1f)
            assertEquals(left.top, reopened.top, 1f)
            assertEquals(left.right, reopened.right, 1f)
            assertEquals(left.bottom, reopened.bottom, 1f)
        }
        stroke(FINE, 300f, 260f, 600f, 340f)
        lasso(280f, 240f, 620f, 360f)
        // Starts at the stroke's middle and ends 90 px right and 60 px lower, moving its left from
        // about 300 to about 390.
        path(450f, 300f, 480f, 320f, 510f, 340f, 540f, 360f, 540f, 360f)
        assertTrue(board.allList.single().range.left > 340f)
        reopensInPlace()
        // Scaled by a pinch on the selection, then turned with its rotation handle.
        var r = RectF(board.allList.single().range)
        lasso(r.left - 20f, r.top - 20f, r.right + 20f, r.bottom + 20f)
        val (x, y) = r.centerX() to r.centerY()
        pinch(floatArrayOf(x - 20f, y), floatArrayOf(x + 20f, y), floatArrayOf(x - 40f, y), floatArrayOf(x + 40f, y))
        // Fingers spread from 40 to 80 px apart; the range must grow by more than 20 px.
        assertTrue(board.allList.single().range.width() > r.width() + 20f)
        reopensInPlace()
        r = RectF(board.allList.single().range)
        lasso(r.left - 20f, r.top - 20f, r.right + 20f, r.bottom + 20f)
        val hy = r.top - 6f - maxOf(0f, (50f - (r.height() + 12f)) / 2) - 30f + 8f
        path(r.centerX(), hy, r.centerX() + 60f, hy + 20f, r.centerX() + 100f, r.centerY())
        // After the turn the height must exceed twice the old height, the flat stroke now standing
        // up.
        assertTrue(board.allList.single().range.height() > r.height() * 2)
        reopensInPlace()
    }

    /** A stylus line from (x0, y) to (x1, y) at [pressure]; a stylus reports no contact area. */
    private fun stylus(x0: Float, y: Float, x1: Float, pressure: Float) {
        // One down time is shared by every event of the gesture, as a MotionEvent sequence
        // requires.
        val down = android.os.SystemClock.uptimeMillis()
        val props = arrayOf(MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_STYLUS })
        fun send(action: Int, x: Float) {
            // One stylus pointer carries the pressure and the fine contact size.
            val coords = arrayOf(MotionEvent.PointerCoords().apply { this.x = x; this.y = y; this.pressure = pressure; size = FINE })
            // One pointer, with zero meta state, buttons, device, edge flags, source and flags,
            // and precision 1.
            board.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, 1, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        send(MotionEvent.ACTION_DOWN, x0)
        // Ten moves in even steps; a line from 300 to 900 advances 60 px each.
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10)
        send(MotionEvent.ACTION_UP, x1)
        settle()
    }

    /** A pen tap at (x, y). */
    private fun tap(x: Float, y: Float) = path(x, y, x, y)

    /** Taps the view [id] of the selection's action menu. */
    private fun menu(id: Int) {
        board.mSelectorManager.selectorShapeManager.actionMenu.contentView.findViewById<android.view.View>(id).performClick()
        settle()
    }

    /** Saves the board as the file menu does, clears it and opens the file as the file browser does: the first page's shapes. */
    private fun reopen(): List<BaseShape> {
        // Any earlier file is deleted first, so the open reads only this save.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "shapes.dzd").apply { delete() }
        val presenter = PagePresenter()
        // The presenter is handed to PageManagerKit before it is saved.
        PageManagerKit.getPagePresenter(presenter)
        FileBrowserModel().saveDZD(file.path, presenter) {}
        // Clearing the scene makes the returned shapes come only from the opened file.
        post(MessageEvent.ClearSceneEvent())
        activity.handleOpenSuccess(FileBrowserModel().openDZD(file.path))
        settle()
        // The board's list once the open has been handled and the main thread has run.
        return board.allList
    }
}
