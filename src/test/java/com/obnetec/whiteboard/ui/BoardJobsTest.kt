/*
 * Drives the board through its menus, popups, posted MessageEvents and simulated touch strokes
 * from BoardScreen. Each test checks the shapes in board.allList, pixels on the board bitmap, and
 * the page and zoom labels. Tests cover pens, erasers, undo and redo, zoom, page create and
 * delete, backgrounds, and save and reopen. Page tests depend on PageManagerKit keeping per-page
 * shapes, history, zoom and background. whileThePoolIsBusy holds ThreadManager's shared pool so a
 * page switch or delete runs while background work is stalled.
 */
package com.obnetec.whiteboard.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.manager.ThreadManager
import com.obnetec.umind.mvvm.common.PenType
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.shape.Marker
import com.obnetec.umind.shape.Mask
import com.obnetec.umind.shape.NewCurv
import com.obnetec.umind.shape.Rectangle
import com.obnetec.umind.shape.pressurebrush.PressureBrush
import com.obnetec.umind.ui.file_browser.FileBrowserModel
import com.obnetec.umind.view.Whiteboard
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingPosition
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch

/** The board's jobs from the app's start: pens, erasers, undo, zoom, pages, backgrounds, reload. */
class BoardJobsTest : BoardScreen() {

    private val pageInfo get() = activity.binding.mainSwitchMenu.findViewById<TextView>(R.id.page_info).text.toString()
    private val zoomLabel get() = activity.binding.mainSwitchMenu.findViewById<TextView>(R.id.page_info_scale).text.toString()
    /**
     * The percentage the label should show, truncated by toInt: a totalScale of 2.0 gives "200%",
     * and 1.999 gives "199%".
     */
    private val zoomShown get() = "${(board.mZoomAndRoamManagerMulti.totalScale * 100).toInt()}%"

    @Test
    fun pensFollowTouchSizeAndThePenPopup() {
        // The first argument picks the kind of touch. The asserts below expect FINE to draw with
        // the fine pen size and THICK with the thick one.
        stroke(FINE, 300f, 200f, 900f, 200f)
        stroke(THICK, 300f, 300f, 900f, 300f)
        // The pen is already chosen: a second tap on it opens its popup.
        tool(R.id.ll_pan)
        popup(R.id.view_marker_pan)
        stroke(FINE, 300f, 400f, 900f, 400f)
        popup(R.id.view_marker_pan)
        popup(R.id.view_mask_pan)
        stroke(FINE, 300f, 500f, 900f, 500f)
        popup(R.id.view_mask_pan)
        popup(R.id.iv_pressure)
        stroke(FINE, 300f, 600f, 900f, 600f, 0.6f)
        popup(R.id.iv_pressure)

        val shapes = board.allList
        // One shape per stroke, in drawing order: two plain pen strokes, then marker, mask and
        // pressure brush.
        assertEquals(listOf(NewCurv::class, NewCurv::class, Marker::class, Mask::class, PressureBrush::class), shapes.map { it::class })
        val fine = PenManagerKit.getPenInfo(PenType.TYPE_FINE)
        assertEquals(fine.size, shapes[0].cachePaint.strokeWidth, 0.01f)
        assertEquals(PenManagerKit.getPenInfo(PenType.TYPE_THICK).size, shapes[1].cachePaint.strokeWidth, 0.01f)
        assertTrue(shapes[1].cachePaint.strokeWidth > shapes[0].cachePaint.strokeWidth)
        // Both sides have their alpha forced to 0xFF, so only the RGB at the stroke's middle (600,
        // 200) has to match the pen colour.
        assertEquals(shapes[0].cachePaint.color or 0xFF000000.toInt(), board.bitmap.getPixel(600, 200) or 0xFF000000.toInt())
        // The marker is see-through: the background shows under it.
        assertTrue(Color.alpha(shapes[2].cachePaint.color) < 255)
        assertTrue(inked(600, 400))
        // The marker pixel is blended with the background, so it differs from the marker colour
        // even when made opaque.
        assertNotEquals(shapes[2].cachePaint.color or 0xFF000000.toInt(), board.bitmap.getPixel(600, 400))
        assertTrue(inked(600, 500))
        assertTrue(inked(600, 600))
        assertEquals(false, GlobalConstant.isPressure)
    }

    @Test
    fun palmEraserRangeEraserAndClear() {
        stroke(FINE, 300f, 200f, 900f, 200f)
        stroke(PALM, 600f, 150f, 600f, 250f)
        // The palm cut the stroke in two where it crossed.
        assertEquals(2, board.allList.size)
        assertTrue(!inked(600, 200))

        stroke(FINE, 300f, 400f, 500f, 400f)
        activity.binding.mainToolsMenu.selectEraser()
        settle()
        assertEquals(Whiteboard.EDIT_ERASER, board.status)
        stroke(FINE, 400f, 350f, 400f, 450f)
        // The eraser stroke at x = 400 cuts the new line too, so there are 2 earlier pieces plus 2
        // new ones.
        assertEquals(4, board.allList.size)
        assertTrue(!inked(400, 400))

        // The eraser popup's area eraser removes what its lasso encloses.
        post(MessageEvent.EraserEvent(8))
        // Waits 450 ms of real time after the eraser event, then draws a closed lasso from (280,
        // 370) to (520, 430). The lasso encloses both pieces of the line at y = 400, so only the
        // two first pieces remain.
        SystemClock.sleep(450)
        path(280f, 370f, 520f, 370f, 520f, 430f, 280f, 430f, 280f, 371f)
        assertEquals(2, board.allList.size)

        post(MessageEvent.ClearSceneEvent())
        assertTrue(board.allList.isEmpty())
        assertTrue(!inked(400, 200))
        assertEquals(Whiteboard.EDIT_DRAW, board.status)

        // A palm that the system cancels ends its erase, so the next pen stroke draws.
        stroke(PALM, 600f, 500f, 700f, 500f, end = MotionEvent.ACTION_CANCEL)
        stroke(FINE, 300f, 600f, 900f, 600f)
        // A single shape shows that the cancelled palm stroke left nothing behind and did not
        // erase the new stroke.
        assertEquals(1, board.allList.size)
    }

    @Test
    fun palmEraseSwitchedOffInTheSettingsLeavesStrokes() {
        pageButton(R.id.ll_menu)
        popup(R.id.setting)
        popup(R.id.cb_draw_01)
        stroke(FINE, 300f, 200f, 900f, 200f)
        stroke(PALM, 600f, 150f, 600f, 250f)
        // The palm writes instead of cutting the stroke.
        assertTrue(inked(600, 200))
        assertTrue(inked(600, 160))
        assertEquals(NewCurv::class, board.allList.last()::class)
        // With palm erase off, the palm stroke becomes a plain pen stroke with the thick pen's
        // size.
        assertEquals(PenManagerKit.getPenInfo(PenType.TYPE_THICK).size, board.allList.last().cachePaint.strokeWidth, 0.01f)
    }

    @Test
    fun shapeFromTheInsertPopupIsDrawnByDrag() {
        tool(R.id.ll_insert)
        popup(R.id.shape)
        val palette = latestPopup.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.base_shape)
        // The palette is measured and laid out by hand, so findViewHolderForAdapterPosition finds
        // bound rows.
        palette.measure(0, 0)
        palette.layout(0, 0, 600, 400)
        // The third flat shape is the rectangle.
        palette.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        settle()
        // The drag from (300, 200) to (600, 400) should give a rectangle spanning x 300 to 600 and
        // y 200 to 400. (450, 200) is the middle of its top edge.
        stroke(FINE, 300f, 200f, 600f, 400f)
        val rect = board.allList.single()
        assertTrue(rect is Rectangle)
        assertEquals(300f, rect.range.left, 3f)
        assertEquals(400f, rect.range.bottom, 3f)
        assertTrue(inked(450, 200))
    }

    @Test
    fun undoAndRedoAcrossStrokesAnEraseAndPages() {
        stroke(FINE, 300f, 200f, 900f, 200f)
        stroke(FINE, 300f, 400f, 900f, 400f)
        stroke(PALM, 600f, 150f, 600f, 450f)
        // The palm cuts both lines, so each of the two lines becomes two pieces: 4 shapes.
        assertEquals(4, board.allList.size)
        tool(R.id.ll_undo)
        // The first undo reverts the erase, back to the 2 whole lines. The second undo removes the
        // second line. Redo replays them in the same order.
        assertEquals(2, board.allList.size)
        tool(R.id.ll_undo)
        assertEquals(1, board.allList.size)
        tool(R.id.ll_redo)
        assertEquals(2, board.allList.size)
        tool(R.id.ll_redo)
        assertEquals(4, board.allList.size)

        // History stays with its page.
        tool(R.id.ll_new_page)
        stroke(FINE, 300f, 300f, 900f, 300f)
        pageButton(R.id.ll_prev_page)
        tool(R.id.ll_undo)
        // The first page's history still holds the erase, so undo brings back its 2 lines. The new
        // page's undo removes its only stroke.
        assertEquals(2, board.allList.size)
        pageButton(R.id.ll_next_page)
        tool(R.id.ll_undo)
        assertTrue(board.allList.isEmpty())
        // Undone to an empty page, the eraser has nothing to bring back.
        activity.binding.mainToolsMenu.selectEraser()
        settle()
        stroke(FINE, 600f, 250f, 600f, 350f)
        // On an empty page the eraser must neither remove nor restore anything.
        assertTrue(board.allList.isEmpty())
    }

    @Test
    fun twoFingersDrawTwoStrokesAndAStrokeStopsAtAWindow() {
        // The second finger's pointer id (3) is not its index (1).
        pinch(floatArrayOf(300f, 200f), floatArrayOf(300f, 400f), floatArrayOf(900f, 200f), floatArrayOf(900f, 400f), second = 3)
        // Each finger draws its own line, giving 2 shapes. The check at (600, 400) is on the
        // second finger's line.
        assertEquals(2, board.allList.size)
        assertTrue(inked(600, 400))

        // A lesson video's window at (100, 100), 400 x 300: a stroke from the right ends at its edge.
        val clip = File(RuntimeEnvironment.getApplication().cacheDir, "waves.mp4").apply { writeBytes(ByteArray(64)) }
        // A 64-byte file named waves.mp4 in the cache dir is given as the lesson video. Its window
        // spans x 100 to 500 and y 100 to 400.
        post(AiLessonContent.AiLessonVideoEvent("waves", Uri.fromFile(clip), FloatingPosition(100, 100, 400, 300)))
        stroke(FINE, 900f, 250f, 300f, 250f)
        assertTrue(inked(700, 250))
        // The stroke runs right to left along y = 250. Pixels right of x = 500 are inked, and
        // (400, 250) inside the window is not.
        assertTrue(!inked(400, 250))
    }

    @Test
    fun pinchZoomsTheBoardPerPageAndTheSwitchTakesItBack() {
        stroke(FINE, 500f, 300f, 700f, 300f)
        val before = RectF(board.allList[0].range)
        tool(R.id.ll_multi)
        // Waits up to 5 s for the board to enter roaming mode before pinching.
        settle(5000) { board.status == Whiteboard.EDIT_ROAMING }
        // The fingers move from 200 px apart to 400 px apart about x = 600, so the scale should be
        // 2.
        pinch(floatArrayOf(500f, 300f), floatArrayOf(700f, 300f), floatArrayOf(400f, 300f), floatArrayOf(800f, 300f))
        board.mZoomAndRoamManagerMulti.lastUpTime = 0
        assertEquals(2f, board.mZoomAndRoamManagerMulti.totalScale, 0.05f)
        // The stroke's width on screen doubles with the zoom, within 4 px.
        assertEquals(before.width() * 2, board.allList[0].range.width(), 4f)
        assertEquals(zoomShown, zoomLabel)
        assertEquals(zoomShown, activity.binding.mainPageMenu.findViewById<TextView>(R.id.page_info_scale).text.toString())

        // The zoom is kept with its page, and the switch menu's label follows it.
        post(MessageEvent.PageNewEvent())
        // A new page starts at scale 1 ("100%"). Going back restores the first page's scale of 2.
        assertEquals(1f, board.mZoomAndRoamManagerMulti.totalScale, 0.001f)
        assertEquals("100%", zoomLabel)
        pageButton(R.id.ll_prev_page)
        assertEquals(2f, board.mZoomAndRoamManagerMulti.totalScale, 0.05f)
        assertEquals(zoomShown, zoomLabel)

        tool(R.id.ll_multi)
        settle(5000) { board.status == Whiteboard.EDIT_DRAW }
        // Leaving roaming mode resets the scale to 1, and the stroke returns to its first left and
        // right within 1 px.
        assertEquals(1f, board.mZoomAndRoamManagerMulti.totalScale, 0.001f)
        assertEquals("100%", zoomLabel)
        assertEquals(before.left, board.allList[0].range.left, 1f)
        assertEquals(before.right, board.allList[0].range.right, 1f)
    }

    @Test
    fun deletingAPageKeepsTheStrokesJustDrawnAndUndoWithItsPage() {
        stroke(FINE, 300f, 200f, 900f, 200f)
        tool(R.id.ll_new_page)
        stroke(FINE, 300f, 300f, 900f, 300f)
        tool(R.id.ll_new_page)
        stroke(FINE, 300f, 400f, 900f, 400f)
        pageButton(R.id.ll_prev_page)
        // Pages now hold: page 1 the line at y 200, page 2 the lines at y 300 and 500, page 3 the
        // line at y 400. Page 2 is on screen.
        stroke(FINE, 300f, 500f, 900f, 500f)

        deletePage(0)
        // After the first page is deleted, page 2 becomes "1/2" and keeps both strokes, including
        // the one just drawn.
        assertEquals("1/2", pageInfo)
        assertEquals(2, board.allList.size)
        assertTrue(inked(600, 500))
        tool(R.id.ll_undo)
        // Undo still works on this page's history: the y 500 stroke goes first, then page 3's
        // stroke on its own page.
        assertEquals(1, board.allList.size)
        pageButton(R.id.ll_next_page)
        assertEquals(1, board.allList.size)
        tool(R.id.ll_undo)
        assertTrue(board.allList.isEmpty())
    }

    @Test
    fun deletingThePageOnScreenShowsTheNextOneWhoseStrokesErase() {
        stroke(FINE, 300f, 200f, 900f, 200f)
        tool(R.id.ll_new_page)
        stroke(FINE, 300f, 300f, 900f, 300f)
        stroke(FINE, 300f, 500f, 900f, 500f)
        pageButton(R.id.ll_prev_page)
        deletePage(0)
        // The page on screen is deleted, so the one left shows the second page's strokes at y 300
        // and 500. The board list and the stored page must hold the same shapes.
        assertEquals("1/1", pageInfo)
        val stored = PageManagerKit.getPages().single().shapeList.filterIsInstance<NewCurv>()
        assertEquals(listOf(300f, 500f), stored.map { it.range.centerY() }.sorted())
        assertEquals(stored.toSet(), board.allList.toSet())
        activity.binding.mainToolsMenu.selectEraser()
        settle()
        stroke(FINE, 600f, 250f, 600f, 350f)
        // Erasing at x = 600 across y 250 to 350 cuts only the y 300 line, giving 3 shapes, while
        // y 500 stays.
        assertEquals(3, board.allList.size)
        assertTrue(!inked(600, 300))
        assertTrue(inked(600, 500))
    }

    @Test
    fun strokesOnTheRightEraseAtOnceAfterAPageSwitchAndAPageDelete() {
        stroke(FINE, 2400f, 200f, 3000f, 200f)
        tool(R.id.ll_new_page)
        stroke(FINE, 2400f, 300f, 3000f, 300f)
        stroke(FINE, 2400f, 500f, 3000f, 500f)
        activity.binding.mainToolsMenu.selectEraser()
        settle()
        whileThePoolIsBusy { pageButton(R.id.ll_prev_page) }
        stroke(FINE, 2700f, 150f, 2700f, 250f)
        assertEquals(2, board.allList.size)
        // Strokes far to the right (x 2400 to 3000). The erase at x 2700 must cut right after the
        // page switch: 2700 is cleared, while 2450 and 2950 on either side stay inked.
        assertEquals(listOf(false, true, true), listOf(2700, 2450, 2950).map { inked(it, 200) })
        whileThePoolIsBusy { deletePage(0) }
        stroke(FINE, 2700f, 250f, 2700f, 350f)
        // After the delete, the remaining page's y 300 line is cut into two, giving 3 shapes with
        // y 500 untouched.
        assertEquals(3, board.allList.size)
        assertEquals(listOf(false, true, true), listOf(2700, 2450, 2950).map { inked(it, 300) })
        assertTrue(inked(2700, 500))
    }

    /** Runs [block] while other work holds every thread of the app's shared pool, then lets that work and what queued behind it finish. */
    private fun whileThePoolIsBusy(block: () -> Unit) {
        val pool = ThreadManager.getThreadPoolProxy()
        // At least 2 holding tasks, or one per processor. held.await returns only once every one
        // of them has started running.
        val threads = maxOf(2, Runtime.getRuntime().availableProcessors())
        val held = CountDownLatch(threads)
        val release = CountDownLatch(1)
        repeat(threads) { pool.exeute { held.countDown(); release.await() } }
        held.await()
        // The block runs while those tasks still block their workers, so any pool work it queues
        // has to wait.
        block()
        release.countDown()
        val drained = CountDownLatch(threads)
        // Each drain task waits until all of them have counted down, so they can only finish once
        // that many run at the same time. That needs every worker free again, after the work
        // queued during the block.
        repeat(threads) { pool.exeute { drained.countDown(); drained.await() } }
        drained.await()
        settle()
    }

    /** Deletes the page at [position] in the page list of the switch menu. */
    private fun deletePage(position: Int) {
        pageButton(R.id.ll_list_page)
        val list = latestPopup.contentView.findViewById<RecyclerView>(R.id.list_page)
        // The page list is laid out by hand so the row at the position has a bound view holder
        // with its delete icon.
        list.measure(0, 0); list.layout(0, 0, 1200, 200)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.img_del).performClick()
        settle()
    }

    @Test
    fun tableGridAndProtractorAngleShowOnTheDefaultBoard() {
        // White (the table grid's and the protractor's colour) and the default pen both stand out.
        val boardColour = board.bgBitmap.getPixel(5, 5)
        // The contrast ratios from ColorUtils must exceed 4 against the board colour sampled at
        // (5, 5) of its background bitmap.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, boardColour) > 4)
        assertTrue(ColorUtils.calculateContrast(board.strokePaint.color, boardColour) > 4)
        val table = insertTable()
        // More than 100 inked pixels inside the table's head cell mean the grid was drawn.
        assertTrue(inkedIn(RectF(table.headNode.rectF)) > 100)

        post(MessageEvent.ToolsItemEvent(3))
        // Depends on the tools event having set protractorView. Clicking its draw view adds a
        // shape whose range must show more than 100 inked pixels.
        com.obnetec.umind.constant.Constant.GlobalConstant.protractorView!!.findViewById<View>(R.id.draw_view).performClick()
        settle()
        assertTrue(inkedIn(RectF(board.allList.last().range)) > 100)
    }

    @Test
    fun pagesKeepTheirShapesAndBackgroundsAndReportTheirCount() {
        stroke(FINE, 300f, 200f, 900f, 200f)
        tool(R.id.ll_new_page)
        assertEquals("2/2", pageInfo)
        assertTrue(board.allList.isEmpty())
        stroke(FINE, 300f, 300f, 900f, 300f)
        stroke(FINE, 300f, 400f, 900f, 400f)
        val red = Bitmap.createBitmap(board.bitmap.width, board.bitmap.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The red background goes to the second page only. The first page's pixel must not be red.
        post(MessageEvent.BackgroundEvent(red))

        pageButton(R.id.ll_prev_page)
        assertEquals("1/2", pageInfo)
        assertEquals(1, board.allList.size)
        assertNotEquals(Color.RED, board.bitmap.getPixel(5, 5))
        post(MessageEvent.PageSelectIndexEvent(2))
        // The page selected by this event shows as "2/2", with its 2 strokes and red background.
        assertEquals("2/2", pageInfo)
        assertEquals(2, board.allList.size)
        assertEquals(Color.RED, board.bitmap.getPixel(5, 5))
        assertEquals(2, PageManagerKit.pageManager.getPageCount())
    }

    @Test
    fun backgroundForCurrentNewAndAllPagesAndColourPick() {
        val size = board.bitmap
        fun filled(c: Int) = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
        post(MessageEvent.BackgroundEvent(filled(Color.RED)))
        assertEquals(Color.RED, board.bitmap.getPixel(5, 5))
        // APPLY_NEW adds a page ("2/2") and gives it the green background.
        post(MessageEvent.BackgroundEvent(filled(Color.GREEN), applyRadius = com.obnetec.whiteboard.ui.windows.background.BackgroundRadius.APPLY_NEW))
        assertEquals("2/2", pageInfo)
        assertEquals(Color.GREEN, board.bitmap.getPixel(5, 5))
        post(MessageEvent.BackgroundEvent(filled(Color.BLUE), applyRadius = com.obnetec.whiteboard.ui.windows.background.BackgroundRadius.APPLY_ALL))
        // A condition that never holds makes settle wait the full 3 s, so the APPLY_ALL work can
        // reach every page.
        settle(3000) { false }
        pageButton(R.id.ll_prev_page)
        assertEquals(Color.BLUE, board.bitmap.getPixel(5, 5))

        // The colour pick takes the colour under the finger for the background.
        stroke(THICK, 300f, 300f, 900f, 300f)
        val under = board.bitmap.getPixel(600, 300)
        // The background event with click = true puts the board into colour-pick mode. The next
        // single-point touch at (600, 300) takes the colour under it, as sampled from the thick
        // stroke.
        post(MessageEvent.BackgroundEvent(null, click = true))
        assertEquals(Whiteboard.EDIT_BACKGROUND_COLOR, board.status)
        stroke(FINE, 600f, 300f, 600f, 300f)
        assertEquals(under, board.bitmap.getPixel(5, 5))
        assertEquals(under, board.bgColor)
    }

    @Test
    fun savedBoardReopensWithItsPagesAndShapes() {
        stroke(FINE, 300f, 200f, 900f, 200f)
        tool(R.id.ll_new_page)
        post(MessageEvent.InsertMoreShapeEvent(
            com.obnetec.whiteboard.ui.windows.shape.ShapeDataManager().getData(0)[2]))
        stroke(FINE, 300f, 300f, 600f, 500f)
        val rect = RectF(board.allList.single().range)

        // Saved as the file menu saves a board, then opened as the file browser opens it.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "board.dzd")
        val presenter = com.obnetec.umind.ui.page_menu.PagePresenter()
        PageManagerKit.getPagePresenter(presenter)
        // Saves through the page presenter, clears the board, then opens the file through the
        // activity's open handler.
        FileBrowserModel().saveDZD(file.path, presenter) {}
        post(MessageEvent.ClearSceneEvent())
        activity.handleOpenSuccess(FileBrowserModel().openDZD(file.path))
        settle()

        // The first page reopens with its pen stroke. The next page holds a Rectangle whose range
        // must equal the one saved.
        assertEquals("1/2", pageInfo)
        assertEquals(NewCurv::class, board.allList.single()::class)
        assertTrue(inked(600, 200))
        pageButton(R.id.ll_next_page)
        val loaded = board.allList.single()
        assertTrue(loaded is Rectangle)
        assertEquals(rect, RectF(loaded.range))
        assertTrue(inked(450, 300))
    }
}
