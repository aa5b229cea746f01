/*
 * Drives the started main screen as a user would and checks the board, menus, overlays and
 * floating windows. Input arrives as taps on menu items, strokes and drags built from raw
 * MotionEvents, EventBus events, launch intents and configuration changes. The view getters read
 * the current activity on each use, so after a recreate or relaunch they reach the new screen.
 * Work the app does off the main thread is awaited with until, which spins loopers and the clock
 * until a condition holds. Overlays are found by tag in the container view, and ink is found by
 * comparing the board's bitmap with its background pixel by pixel.
 */
package com.obnetec.whiteboard.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrivan.plug.web.data.ImageAction
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.shape.BitmapShape
import com.obnetec.umind.shape.CompassesShape
import com.obnetec.umind.shape.LineShape
import com.obnetec.umind.shape.ProtractorShape
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.courseware.CoursewarePopupDialog
import com.obnetec.whiteboard.ui.menu.RecentUseAdapter
import com.obnetec.whiteboard.ui.officetool.OfficeBaseWebView
import com.obnetec.whiteboard.ui.widget.CompassesView
import com.obnetec.whiteboard.ui.windows.InsertPopDialog
import com.obnetec.whiteboard.ui.windows.background.Background2Dialog
import com.obnetec.whiteboard.ui.windows.floatingWindow.AiFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingGroupView
import com.obnetec.whiteboard.ui.windows.floatingWindow.OnlinePreViewFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.OnlineSourceFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.TvSourceFloating
import com.obnetec.whiteboard.ui.windows.pen.PenPopupDialog
import com.obnetec.whiteboard.ui.windows.tools.ToolsPopDialog
import com.tallavan.jnidrawfb.DrawFrameBuffer
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/** Jobs 2-8 of the main screen, each driven from the started app as a person uses it. */
class MainScreenJobsTest : StartedMainScreen() {

    /**
     * These are getters, not stored values. Each read goes through the current activity, so after
     * controller.recreate, closeScreen or launch they point at the new binding and board.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val b get() = activity.binding
    private val board get() = b.whiteboard
    /**
     * The label colour of the selected tool. Tests compare a menu label's currentTextColor with it
     * to tell which tool is chosen.
     */
    private val sel get() = activity.getColor(R.color.font_color_menu_sel)

    /**
     * Posts on the default EventBus, then runs the main looper so that subscribers delivering on
     * the main thread have acted before the next assertion.
     */
    private fun post(event: Any) {
        EventBus.getDefault().post(event)
        idle()
    }

    private fun tap(parent: View, id: Int) {
        parent.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Moves the paused main looper's clock on by ms and runs whatever falls due, so delayed posts
     * can fire.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the main thread and the app's worker threads run until [done] holds. */
    private fun until(done: () -> Boolean) {
        // At most 300 rounds. Each round idles the looper of board.mDrawManager.h, moves the main
        // clock on 50 ms and sleeps 20 ms of real time for other threads. The wait therefore gives
        // up after 15 s of looper time and about 6 s of real sleep.
        repeat(300) {
            if (done()) return
            shadowOf(board.mDrawManager.h.looper).idle()
            later(50)
            Thread.sleep(20)
        }
        // Reached only if done stayed false through all 300 rounds.
        fail("not reached")
    }

    /** A pen stroke across the board, with the small contact of a fine pen tip. */
    private fun stroke() {
        // All eleven events share the down time t and are 10 ms apart. The stroke lasts 100 ms of
        // event time without moving the clock.
        val t = SystemClock.uptimeMillis()
        for (i in 0..10) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Event i sits at (300 + 30i, 300 + 10i), running from (300, 300) on ACTION_DOWN to
            // (600, 400) on ACTION_UP. Pressure is 1 and size 0.005; meta state, device id and
            // edge flags are 0.
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 300f + 30f * i, 300f + 10f * i, 1f, 0.005f, 0, 1f, 1f, 0, 0))
        }
    }

    /**
     * A one-point event where only the down time, event time and action are chosen; it lands at
     * (5, 5) unless a point is given.
     */
    private fun touch(v: View, down: Long, at: Long, action: Int, x: Float = 5f, y: Float = 5f) =
        v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0))

    /**
     * Overlays are told apart by view tag; the result is null when no view in the container
     * carries that tag.
     */
    private fun overlay(tag: String?): View? = b.containerView.findViewWithTag(tag)

    private fun picture(name: String, color: Int): File {
        val file = File(app.cacheDir, name)
        // A 60 by 40 bitmap in one colour, saved as PNG. PNG is lossless, so a reader of the file
        // gets exactly that colour back.
        val bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun install(pkg: String, launcher: Boolean = false) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; enabled = true }
        })
        // Only with launcher is a MAIN activity with the LAUNCHER category added, so a launch
        // intent for the package can resolve. Without it the package is installed but has nothing
        // to start.
        if (launcher) {
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /**
     * Counts bitmap shapes on whatever board the current activity holds.
     */
    private fun bitmaps() = board.allList.count { it is BitmapShape }

    /** Points on the circle round [c] through [from], [deg] degrees on (clockwise on the screen). */
    private fun round(c: PointF, from: PointF, deg: Double, steps: Int = 10): List<PointF> {
        // Radius and start angle come from the offset of from to c, and point it adds deg * it /
        // steps degrees. Screen y grows downward, so a rising angle turns clockwise. For example,
        // c = (0, 0), from = (100, 0) and deg = 90 end at (0, 100), 9 degrees per step for the
        // default 10 steps.
        val r = hypot(from.x - c.x, from.y - c.y)
        val a0 = atan2(from.y - c.y, from.x - c.x).toDouble()
        return (0..steps).map { val a = a0 + Math.toRadians(deg * it / steps); PointF(c.x + r * cos(a).toFloat(), c.y + r * sin(a).toFloat()) }
    }

    /** Whether the board shows ink within 3 px of the screen point [p]. */
    private fun inkedNear(p: PointF): Boolean {
        // The board's own screen position turns the screen point into bitmap coordinates before
        // the 7 by 7 window of 49 pixels is searched.
        val o = IntArray(2).also { board.getLocationOnScreen(it) }
        return (-3..3).any { dx -> (-3..3).any { dy ->
            val x = p.x.toInt() - o[0] + dx
            val y = p.y.toInt() - o[1] + dy
            // Ink means the drawn bitmap differs from the background bitmap at the same pixel.
            board.bitmap.getPixel(x, y) != board.bgBitmap.getPixel(x, y)
        } }
    }

    /**
     * Collects image views depth first but stops at RecyclerViews, so recycled or unbound list
     * rows never count.
     */
    private fun images(v: View): List<ImageView> = when (v) {
        is ImageView -> listOf(v)
        is RecyclerView -> emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { images(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun toolBarMovesLeftRightAndBottomAndKeepsItsPlaceOnRotation() {
        // Each side button shows its own menu and hides the one it replaces. The right menu keeps
        // the pen label in the selected colour.
        b.mainLeft.performClick()
        idle()
        assertEquals(View.VISIBLE, b.mainToolsLeftMenu.visibility)
        assertEquals(View.INVISIBLE, b.mainToolsMenu.visibility)

        b.mainRight.performClick()
        idle()
        assertEquals(View.VISIBLE, b.mainToolsRightMenu.visibility)
        assertEquals(View.INVISIBLE, b.mainToolsLeftMenu.visibility)
        assertEquals(sel, b.mainToolsRightMenu.findViewById<TextView>(R.id.tv_pen).currentTextColor)

        // A rotation to portrait. After 300 ms of looper time the right menu must still be the one
        // shown, so the chosen side survives the change.
        controller.configurationChange(Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_PORTRAIT
        })
        later(300)
        assertEquals(View.VISIBLE, b.mainToolsRightMenu.visibility)
        assertEquals(View.INVISIBLE, b.mainToolsMenu.visibility)

        b.mainMenu.performClick()
        idle()
        assertEquals(View.VISIBLE, b.mainToolsMenu.visibility)
        assertEquals(View.INVISIBLE, b.mainToolsRightMenu.visibility)
    }

    @Test
    fun everyMenuShowsItsArtFromTheStart() {
        // Every menu must hold at least ten images, and each needs a drawable. The view's resource
        // entry name is the failure message, so a failure names the empty image.
        for (menu in listOf(b.mainSwitchMenu, b.mainToolsMenu, b.mainToolsLeftMenu, b.mainToolsRightMenu)) {
            val art = images(menu)
            assertTrue(art.size >= 10)
            art.forEach { assertNotNull(activity.resources.getResourceEntryName(it.id), it.drawable) }
        }
    }

    @Test
    fun penEraserSelectAndADoubleTapOnTheEraserClearsTheBoard() {
        val menu = b.mainToolsMenu
        tap(menu, R.id.ll_pan)
        // The pen popup is read back as the latest popup window the shadow application saw.
        val pen = shadowOf(app).latestPopupWindow
        assertTrue(pen is PenPopupDialog && pen.isShowing)
        pen.dismiss()

        val eraser = menu.findViewById<View>(R.id.ll_eraser)
        val t = SystemClock.uptimeMillis()
        touch(eraser, t, t, MotionEvent.ACTION_DOWN)
        // Holding 100 ms past the long-press timeout makes this a long press on the eraser rather
        // than a tap.
        later(ViewConfiguration.getLongPressTimeout() + 100L)
        touch(eraser, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP)
        idle()
        assertEquals(2, board.status)
        assertEquals(sel, menu.findViewById<TextView>(R.id.tv_eraser).currentTextColor)

        // Select and pen each set their own board status. The pen is chosen again before the
        // stroke so that the stroke draws.
        tap(menu, R.id.ll_select)
        assertEquals(5, board.status)

        tap(menu, R.id.ll_pan)
        assertEquals(1, board.status)
        stroke()
        // Shapes reach allList off the main thread, hence the wait.
        until { board.allList.isNotEmpty() }

        // Two taps 100 ms apart, each held 20 ms, are timed only by their event times. They form
        // the double tap that empties the board, after which the pen label is selected again.
        val d = SystemClock.uptimeMillis()
        touch(eraser, d, d, MotionEvent.ACTION_DOWN)
        touch(eraser, d, d + 20, MotionEvent.ACTION_UP)
        touch(eraser, d + 100, d + 100, MotionEvent.ACTION_DOWN)
        touch(eraser, d + 100, d + 120, MotionEvent.ACTION_UP)
        until { board.allList.isEmpty() }
        assertEquals(sel, menu.findViewById<TextView>(R.id.tv_pen).currentTextColor)
    }

    @Test
    fun undoRedoPagesAndRoamFromTheMenus() {
        val menu = b.mainToolsMenu
        stroke()
        until { board.allList.isNotEmpty() }
        // Undo must take exactly one shape off and redo must put it back, judged by allList's size
        // against n.
        val n = board.allList.size
        tap(menu, R.id.ll_undo)
        until { board.allList.size == n - 1 }
        tap(menu, R.id.ll_redo)
        until { board.allList.size == n }

        val pages = b.mainSwitchMenu
        val info = pages.findViewById<TextView>(R.id.page_info)
        // A new page becomes the current page, so the label reads count/count. The back and
        // forward buttons then move the index, and the label follows as index/count.
        tap(pages, R.id.ll_new_page)
        val count = PageManagerKit.pageManager.pageCount
        assertTrue(count >= 2)
        assertEquals("$count/$count", info.text.toString())
        tap(pages, R.id.ll_prev_page)
        val back = PageManagerKit.getCurrPageIndex()
        assertTrue(back < count)
        assertEquals("$back/$count", info.text.toString())
        tap(pages, R.id.ll_next_page)
        assertTrue(PageManagerKit.getCurrPageIndex() > back)
        assertEquals("${PageManagerKit.getCurrPageIndex()}/$count", info.text.toString())

        // The multi item toggles the status. The change arrives asynchronously, hence until
        // instead of a direct check.
        tap(menu, R.id.ll_multi)
        until { board.status == 4 }
        tap(menu, R.id.ll_multi)
        until { board.status == 1 }
    }

    @Test
    fun insertFillsTheRecentRowAndTheBackgroundButtonOpensItsDialog() {
        val menu = b.mainToolsMenu
        // Choosing PDF in the insert popup puts a PDF entry at the head of the recent-use list,
        // which its adapter fills asynchronously.
        tap(menu, R.id.ll_insert)
        val insert = shadowOf(app).latestPopupWindow
        assertTrue(insert is InsertPopDialog && insert.isShowing)
        insert.contentView.findViewById<View>(R.id.pdf).performClick()
        idle()
        val recent = menu.findViewById<RecyclerView>(R.id.recent_use_list).adapter as RecentUseAdapter
        until { recent.currentList.firstOrNull()?.nameStr == "PDF" }

        tap(menu, R.id.ll_bg)
        // The background button opens a fragment dialog, so it is found by its tag rather than as
        // a popup window.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(Background2Dialog.TAG))
    }

    @Test
    fun rulerCompassesSetSquareAndProtractorDrawAndExit() {
        // The event's number picks the tool overlay. Here 0 brings the ruler, which is also held
        // in GlobalConstant.rulerView until its exit clears both.
        post(MessageEvent.ToolsItemEvent(0))
        val ruler = overlay("RulerView")!!
        assertSame(ruler, GlobalConstant.rulerView)
        tap(ruler, R.id.exit)
        assertNull(overlay("RulerView"))
        assertNull(GlobalConstant.rulerView)

        post(MessageEvent.ToolsItemEvent(2))
        tap(overlay("TriangularView")!!, R.id.exit)
        assertNull(overlay("TriangularView"))

        post(MessageEvent.ToolsItemEvent(3))
        // Tapping the protractor's drawing area adds a protractor shape and closes the overlay in
        // one step.
        tap(overlay("ProtractorView")!!, R.id.draw_view)
        assertTrue(board.allList.last() is ProtractorShape)
        assertNull(overlay("ProtractorView"))

        post(MessageEvent.ToolsItemEvent(1))
        val compasses = overlay("CompassesDrawView")!!
        val legs = compasses.findViewById<CompassesView>(R.id.compasses_view)
        // The handle is swung along a 150 px circle round the pivot, from 0 to 90 degrees in 9
        // degree steps. It is then lifted at the 90 degree point straight below the pivot, which
        // must leave a compasses shape last on the board.
        val pivot: PointF = legs.getScreenRotationPivotPoint()
        val handle = legs.findViewById<View>(R.id.rotate)
        val t = SystemClock.uptimeMillis()
        for (i in 0..10) {
            val a = Math.toRadians(9.0 * i)
            val x = pivot.x + 150f * cos(a).toFloat()
            val y = pivot.y + 150f * sin(a).toFloat()
            handle.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
        }
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, pivot.x, pivot.y + 150f, 0))
        idle()
        assertTrue(board.allList.last() is CompassesShape)
        finger(listOf(at(compasses.findViewById(R.id.exit), .25f, .5f))) // a tap on the exit's left part
        assertNull(overlay("CompassesDrawView"))
    }

    @Test
    fun setSquareDrawsALineAlongEachOfItsEdges() {
        post(MessageEvent.ToolsItemEvent(2))
        val square = overlay("TriangularView")!!
        for (edge in listOf(R.id.top_view, R.id.end_view, R.id.bias_view)) {
            // the finger runs along the edge line the square shows
            val v = square.findViewById<View>(edge)
            val pic = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
            // Opaque pixels of the edge's drawing are coded as x * height + y. The smallest code
            // is therefore the leftmost line pixel, topmost in its column, and the largest is the
            // rightmost, bottommost one. With height 20, pixel (3, 7) codes to 67, and 67 / 20 and
            // 67 % 20 give it back; the added .5 takes the pixel centre.
            val line = (0 until v.width).flatMap { x -> (0 until v.height).filter { y -> Color.alpha(pic.getPixel(x, y)) > 128 }.map { y -> x * v.height + y } }
            val (p, q) = listOf(line.min(), line.max()).map { PointF(it / v.height + .5f, it % v.height + .5f) }
            // Lines are counted afresh before each edge, so each edge must add exactly one.
            val lines = board.allList.count { it is LineShape }
            // The finger runs from 20% to 80% of the way from p to q, passed as fractions of the
            // view's size, which keeps it clear of the line's ends.
            val a = at(v, (.8f * p.x + .2f * q.x) / v.width, (.8f * p.y + .2f * q.y) / v.height)
            val z = at(v, (.2f * p.x + .8f * q.x) / v.width, (.2f * p.y + .8f * q.y) / v.height)
            finger(listOf(a, PointF((a.x + z.x) / 2, (a.y + z.y) / 2), z))
            assertEquals(lines + 1, board.allList.count { it is LineShape })
            assertTrue(inkedNear(PointF((a.x + z.x) / 2, (a.y + z.y) / 2)))
        }
    }

    @Test
    fun compassesAreOpenedThenWiderDraggedAndTurnedAboutTheirRightLeg() {
        post(MessageEvent.ToolsItemEvent(1))
        val legs = overlay("CompassesDrawView")!!.findViewById<CompassesView>(R.id.compasses_view)
        val head = legs.findViewById<View>(R.id.head)
        // The distance between the two leg tips after the last opening. It starts at 0, and each
        // opening must beat it by more than 60 px.
        var spread = 0f
        for ((i, drag) in listOf(PointF(-150f, -100f), PointF(300f, -150f)).withIndex()) {
            // the radius handle, drawn round the head, opens the legs where they stand, the second time wider
            finger(round(at(head, .5f, .5f), at(legs.findViewById(R.id.adjust_radius), .5f, .5f), 30.0))
            // dragged by the head
            val from = at(head, .5f, .5f)
            // Five points, each one drag further on, so the head must end 4 * drag from where it
            // began, within 1 px. The second pass moves it 1200 right and 600 up.
            finger((0..4).map { PointF(from.x + drag.x * it, from.y + drag.y * it) })
            assertEquals(from.x + 4 * drag.x, at(head, .5f, .5f).x, 1f)
            assertEquals(from.y + 4 * drag.y, at(head, .5f, .5f).y, 1f)
            // a quarter turn with the handle beside the body, about the right leg's tip, draws the arc the left leg runs along
            val pivot = at(legs.findViewById(R.id.compasses_right), .5f, 1f)
            val tip = at(legs.findViewById(R.id.compasses_left), 1f, 1f)
            assertTrue(hypot(tip.x - pivot.x, tip.y - pivot.y) > spread + 60f)
            spread = hypot(tip.x - pivot.x, tip.y - pivot.y)
            finger(round(pivot, at(legs.findViewById(R.id.rotate), .5f, .5f), 90.0))
            assertEquals(i + 1, board.allList.count { it is CompassesShape })
            // With four steps the check points lie 22.5 degrees apart along the arc. drop(1) skips
            // the starting point, so only points the tip swept to are checked.
            round(pivot, tip, 90.0, 4).drop(1).forEach { assertTrue(it.toString(), inkedNear(it)) }
            val turned = at(legs.findViewById(R.id.compasses_left), 1f, 1f)
            // A clockwise quarter turn on screen maps an offset (dx, dy) from the pivot to (-dy,
            // dx). For example, a tip 100 px right of the pivot ends 100 px below it, within 2 px.
            assertEquals(pivot.x - (tip.y - pivot.y), turned.x, 2f)
            assertEquals(pivot.y + (tip.x - pivot.x), turned.y, 2f)
        }
    }

    @Test
    fun magnifierOpensFromTheToolsPopup() {
        // The popup's list is searched for the row whose name matches the magnifying-glass string.
        // Rows not laid out have no view holder and are dropped, and single demands exactly one
        // match.
        tap(b.mainSwitchMenu, R.id.ll_tools)
        val tools = shadowOf(app).latestPopupWindow as ToolsPopDialog
        val list = tools.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        val name = activity.getString(com.obnetec.umind.R.string.magnifying_glass)
        val item = (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .single { it.findViewById<TextView>(R.id.tv_name).text == name }
        item.performClick()
        idle()
        assertNotNull(overlay("ZoomView"))
        assertFalse(tools.isShowing)
    }

    @Test
    fun overlaysAndCoursewareOpenAndExit() {
        // Event 11 opens the zoom view directly, without the tools popup.
        post(MessageEvent.ToolsItemEvent(11))
        finger(listOf(at((overlay("ZoomView") as ViewGroup).getChildAt(0), .5f, .5f))) // a tap on the exit's centre
        assertNull(overlay("ZoomView"))

        post(MessageEvent.MindToolsEvent())
        tap(overlay("MindManageView")!!, R.id.exit)
        assertNull(overlay("MindManageView"))

        // With the extra argument 1, the signal source overlay's label must read HDMI_1.
        post(MessageEvent.ToolsItemEvent(14, 1))
        val source = overlay("SignalSourceView")!!
        assertEquals("HDMI_1", source.findViewById<TextView>(R.id.tv_signal_source).text.toString())
        tap(source, R.id.exit)
        assertNull(overlay("SignalSourceView"))

        post(MessageEvent.PhetAction(true))
        tap(overlay("PhetBaseView")!!, R.id.exit)
        assertNull(overlay("PhetBaseView"))

        post(MessageEvent.PeriodicTable())
        // The periodic table view is found as the one child of type OfficeBaseWebView, and after
        // its exit the container must hold no children at all.
        val table = (0 until b.containerView.childCount).map { b.containerView.getChildAt(it) }.single { it is OfficeBaseWebView }
        tap(table, R.id.exit)
        assertEquals(0, b.containerView.childCount)

        // The green picture's path opens in the image reader overlay.
        post(MessageEvent.OpenCoursewareImageEvent(picture("page.png", Color.GREEN).path))
        tap(overlay("ImageReaderView")!!, R.id.exit)
        assertNull(overlay("ImageReaderView"))

        post(MessageEvent.OpenCoursewareDialogEvent())
        val list = shadowOf(app).latestPopupWindow
        assertTrue(list is CoursewarePopupDialog && list.isShowing)
        // A courseware entry of type link_url, pointing at the lesson path on server, must show up
        // as an online-source window in FloatingGroupView.floatingArrayList.
        post(MessageEvent.OpenCoursewareEvent("""{"type":"link_url","scaling":1,"url":"http://${server.hostPort()}/lesson"}"""))
        until { FloatingGroupView.floatingArrayList.any { it is OnlineSourceFloating } }
    }

    @Test
    fun companionAppsStartOnlyWhenInstalled() {
        val host = shadowOf(app)
        // Drains the queue of started activities, since generateSequence stops at the first null
        // nextStartedActivity. The first call throws away starts left over from launching the
        // screen.
        fun started() = generateSequence { host.nextStartedActivity }.toList()
        started()
        post(MessageEvent.ToolsItemEvent(19))
        post(MessageEvent.FastFileTransferEvent())
        // Neither event starts anything while its package is absent.
        assertEquals(emptyList<Intent>(), started())

        install("com.dorrivan.annotation.v100")
        post(MessageEvent.ToolsItemEvent(19))
        val comment = started().first()
        // Once its package is installed, event 19 starts a fixed MainActivity there, carrying a
        // parcelable extra under FROMOUTSIDESTART.
        assertEquals(ComponentName("com.dorrivan.annotation.v100", "com.dorrivan.annotation.MainActivity"), comment.component)
        assertNotNull(comment.extras!!.getParcelable<android.os.Parcelable>("FROMOUTSIDESTART"))

        // The file-transfer package gets a launcher activity, and its event then starts a
        // component in that package.
        install("com.dorrivan.filetransfer", launcher = true)
        post(MessageEvent.FastFileTransferEvent())
        assertEquals("com.dorrivan.filetransfer", started().first().component!!.packageName)

        // With this package present, the same signal source event as before opens a TV source
        // floating window in place of the SignalSourceView overlay.
        install("com.dorrivan.ufile.v311d2")
        post(MessageEvent.ToolsItemEvent(14, 1))
        until { FloatingGroupView.floatingArrayList.any { it is TvSourceFloating } }
        assertNull(overlay("SignalSourceView"))
    }

    @Test
    fun launchIntentsAskTheAiAndWriteTextAndOpenFiles() {
        // Plain input_text must end in an AI floating window.
        controller.newIntent(Intent().putExtra("input_text", "hello"))
        until { FloatingGroupView.floatingArrayList.any { it is AiFloating } }

        // An input_text holding JSON with the CHAT_MESSAGE command writes its message as a text
        // shape instead.
        controller.newIntent(Intent().putExtra("input_text", """{"command":"CHAT_MESSAGE","message":"note"}"""))
        until { board.allList.any { it is TextEditShape && it.text == "note" } }

        // Each pair becomes one line of the form expression = result, with lines joined by a
        // newline, all in one text shape.
        controller.newIntent(Intent().putExtra("insert_cal_string", arrayOf(arrayOf("1+1", "2"), arrayOf("2*3", "6"))))
        until { board.allList.any { it is TextEditShape && it.text == "1+1 = 2\n2*3 = 6" } }

        val doc = File(app.cacheDir, "plan.docx").apply { writeText("plan") }
        // A local document path plus a cache URL on server must open an online preview floating
        // window.
        controller.newIntent(Intent().putExtra("insert_online_support_file", doc.path)
            .putExtra("insert_online_support_file_cache", "http://${server.hostPort()}/plan"))
        until { FloatingGroupView.floatingArrayList.any { it is OnlinePreViewFloating } }
    }

    @Test
    fun launchIntentsAndADraggedImagePutPicturesOnTheBoard() {
        // The same picture goes in three ways, each adding one bitmap shape. The dragged one also
        // leaves status 5, the value the select tool set in the eraser test.
        val red = picture("red.png", Color.RED)
        controller.newIntent(Intent().putExtra("open_image", red.path))
        until { bitmaps() == 1 }
        controller.newIntent(Intent().putExtra("insert_image_path", red.path))
        until { bitmaps() == 2 }
        activity.doMessageEvent(MessageEvent.DragImage(ImageAction(red.path, 0, 10f, 20f))) // as the bus hands it on
        until { bitmaps() == 3 }
        assertEquals(5, board.status)

        // The pixel at (5, 5) of the background must turn to the blue picture's colour once the
        // file has been read.
        controller.newIntent(Intent().putExtra("set_as_background", picture("blue.png", Color.BLUE).path))
        until { board.bgBitmap.getPixel(5, 5) == Color.BLUE }
    }

    @Test
    fun aColdStartWithAnImageToOpenPutsItOnTheBoard() {
        val red = picture("red.png", Color.RED)
        // After closeScreen, each launch builds a new screen that the board getters follow. Each
        // start must therefore show exactly one bitmap, whichever extra carried the path.
        closeScreen()
        launch(Intent().putExtra("open_image", red.path))
        until { bitmaps() == 1 }
        closeScreen()
        launch(Intent().putExtra("insert_image_path", red.path))
        until { bitmaps() == 1 }
    }

    @Test
    fun aRebuiltScreenShowsThePageItWasOn() {
        // One stroke on a second page. After recreate, the board must come back with that one
        // shape and the label still 2/2.
        tap(b.mainSwitchMenu, R.id.ll_new_page)
        stroke()
        until { board.allList.size == 1 }
        controller.recreate()
        until { board.allList.size == 1 }
        assertEquals("2/2", b.mainSwitchMenu.findViewById<TextView>(R.id.page_info).text.toString())
    }

    @Test
    fun mediaReceiversFramebufferAndPageIndexThroughAThemeChange() {
        // The mount and unmount broadcasts flip isUsbMounted.
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")))
        idle()
        assertTrue(activity.isUsbMounted)
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/usb")))
        idle()
        assertFalse(activity.isUsbMounted)

        assertFalse(DrawFrameBuffer.isClose)
        // Pausing closes the frame buffer and broadcasts the Init_DrawFrame action; resuming opens
        // the frame buffer again.
        controller.pause()
        assertTrue(DrawFrameBuffer.isClose)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.dorrivan.annotation.Init_DrawFrame" })
        controller.resume()
        assertFalse(DrawFrameBuffer.isClose)

        val pages = b.mainSwitchMenu
        tap(pages, R.id.ll_new_page)
        val count = PageManagerKit.pageManager.pageCount
        tap(pages, R.id.ll_prev_page)
        val page = PageManagerKit.getCurrPageIndex()
        val before = activity
        // A switch to night mode must keep the same activity instance. The page index and the pen
        // selection therefore have to outlast the theme change without a rebuild.
        controller.configurationChange(Configuration(activity.resources.configuration).apply {
            uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        })
        later(300) // the screen takes the new theme itself
        assertSame(before, activity)
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertEquals("$page/$count", b.mainSwitchMenu.findViewById<TextView>(R.id.page_info).text.toString())
        assertEquals(sel, b.mainToolsMenu.findViewById<TextView>(R.id.tv_pen).currentTextColor)
    }
}
