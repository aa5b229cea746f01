/*
 * Opens each kind of floating window the way a user or the app's event bus does, then checks where
 * the windows land, how they answer taps, drags and frame buttons, and what they load. Events go
 * through post, and file-opening events start the picker registered in filePicker, which pick
 * answers with a file URI. Every step lets the main looper run on a moving clock with settle or
 * waitFor, so server replies and worker threads can arrive. The tests read the open windows from
 * FloatingGroupView.floatingArrayList. The camera test swaps in shadows for the capture session
 * and the JPEG frames, declared at the bottom.
 */
package com.obnetec.whiteboard.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.StreamConfigurationMap
import android.hardware.usb.UsbManager
import android.media.Image
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.base.OpenBrowser
import com.obnetec.umind.manager.text.ShareTextManger
import com.obnetec.umind.manager.text.TextChange
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.courseware.CoursewarePopupDialog
import com.obnetec.whiteboard.ui.officetool.OfficeType
import com.obnetec.whiteboard.ui.windows.floatingWindow.AbsFloatingBase
import com.obnetec.whiteboard.ui.windows.floatingWindow.AiFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.DocCamFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingGroupView
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingPosition
import com.obnetec.whiteboard.ui.windows.floatingWindow.TvSourceFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.MediaFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.OnlineCoursewareFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.OnlineFormulaFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.OnlinePreViewFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.OnlineSourceFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.PdfJSFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.WebBrowserFloating
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/** The floating windows, opened from the started main screen as a user opens them. */
class WindowJobsTest : StartedMainScreen() {

    /**
     * Read anew on each access, so every check sees the current contents of the list of open
     * floating windows.
     */
    private val windows get() = FloatingGroupView.floatingArrayList
    private val group get() = activity.binding.floatingGroupView

    /**
     * Registers a handler for the openable GET_CONTENT intent of any type, so the app finds a file
     * picker to start when a file-opening event arrives, as on a device.
     */
    @Before
    fun filePicker() {
        // the system's file picker
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.documentsui"; name = "Picker" }
            })
    }

    /** Runs the main thread on a moving clock until [done], letting the server and worker threads answer. */
    private fun waitFor(done: () -> Boolean) {
        // A 15-second wall-clock deadline. Each pass advances the main looper's clock by 100 ms
        // and sleeps 10 ms of real time, so server and background threads get to run between
        // checks.
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Advances the looper in 100 ms steps: the default 1500 gives 15 steps, 650 gives 6 because
     * the remainder is dropped, and anything under 100 gives none.
     */
    private fun settle(ms: Long = 1500) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }

    /**
     * Posts on the default EventBus and then settles, so subscribers that hand their work to the
     * main thread have run before the test looks.
     */
    private fun post(event: Any) {
        EventBus.getDefault().post(event)
        settle()
    }

    /** Picks [file] in the file picker the activity started. */
    private fun pick(file: File) {
        // Pops the picker request the activity started and answers it with RESULT_OK and a file
        // URI, which reaches the app's result handling under the request's own code.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
    }

    /**
     * Writes 64 zero bytes unless given other bytes; the office preview test passes text so that
     * the server's page can name the file.
     */
    private fun file(name: String, bytes: ByteArray = ByteArray(64)) =
        File(activity.cacheDir, name).apply { writeBytes(bytes) }

    /**
     * The newest open window of type T. It throws NoSuchElementException when none is open, which
     * fails the test at that line.
     */
    private inline fun <reified T : AbsFloatingBase> last(): T = windows.filterIsInstance<T>().last()

    /**
     * Shadow of the window's floating_webview. Its lastLoadedUrl records the address the window
     * asked for, without loading it.
     */
    private fun web(w: View): ShadowWebView = shadowOf(w.findViewById<WebView>(R.id.floating_webview))

    /**
     * Unlike StartedMainScreen.click, this looks the id up inside window w, then runs the looper
     * 600 ms on.
     */
    private fun click(w: View, id: Int) {
        w.findViewById<View>(id).performClick()
        settle(600)
    }

    /** A finger down and up at the centre of [w]'s button [id], on whatever the screen shows there. */
    private fun tapWhereShown(w: View, id: Int) {
        // Sends a real down and up through the activity's decor view at the button's screen
        // centre, with the default palm-sized contact. The tap reaches the button only if the
        // window is drawn where its views say and nothing covers it.
        finger(listOf(at(w.findViewById(id), .5f, .5f)))
        settle(600)
    }

    /** The page the list view [w] shows, as the server gives it. */
    private fun page(w: WebView) = OkHttpClient().newCall(Request.Builder().url(shadowOf(w).lastLoadedUrl).build())
        .execute().use { it.body!!.string() }

    /** Taps the first item of the list page [w] shows: its onclick hands the item to the app's `courseware` object. */
    private fun tapFirstItem(w: WebView) {
        // Finds the first onclick that calls a courseware method on the page. An argument such as
        // JSON.stringify("x") loses the prefix, the closing bracket and then its quotes, leaving
        // x.
        val (method, arg) = Regex("onclick='courseware\\.(\\w+)\\((.*?)\\)'").find(page(w))!!.destructured
        // The page's JavaScript bridge registered under the name courseware. The shadow WebView
        // runs no script, so calling the bridge's method by reflection does what the page's click
        // would do.
        val hook = shadowOf(w).getJavascriptInterface("courseware")
        // The bridge method must take one String, or getMethod throws and the test fails.
        hook.javaClass.getMethod(method, String::class.java)
            .invoke(hook, arg.removePrefix("JSON.stringify(").removeSuffix(")").removeSurrounding("\""))
        settle()
    }

    /** A tap on a link to [url] in a page. */
    private fun linkTap(url: Uri) = object : WebResourceRequest {
        // Only the URL varies. The request is for the main frame, with a gesture and no redirect,
        // as a user's tap on a link would be.
        override fun getUrl() = url
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun caption(w: View) = w.findViewById<TextView>(R.id.caption).text.toString()

    @Test
    fun coursewareButtonOpensTheListWhoseCoursewareAnd3DModelOpenInWindows() {
        // Found on the activity; the click opens the courseware list popup, and choosing an item
        // dismisses it and opens an online courseware window.
        click(R.id.ll_courseware_3d)
        val list = shadowOf(activity.application).latestPopupWindow
        assertTrue(list is CoursewarePopupDialog && list.isShowing)
        tapFirstItem(list.contentView.findViewById(R.id.web_view))
        assertFalse(list.isShowing)
        // The window loads item 1 of the v2 list from the local server.
        assertEquals("http://${server.hostPort()}/courseware/item/v2/1", web(last<OnlineCoursewareFloating>()).lastLoadedUrl)

        // the list's 3D section: a model opens in a 3D window
        click(R.id.ll_courseware_3d)
        val models = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<WebView>(R.id.web_view)
        // Takes the first href ending in 3d/ on the list page and puts it in as the path of the
        // list's current address, keeping its scheme, host and port, so the 3D section comes from
        // the same server.
        val link = Regex("href=\"([^\"]*3d/)\"").find(page(models))!!.groupValues[1]
        models.loadUrl(Uri.parse(shadowOf(models).lastLoadedUrl).buildUpon().path(link).toString())
        tapFirstItem(models)
        assertEquals("3D", caption(last<OnlineSourceFloating>()))
        assertEquals("http://${server.hostPort()}/courseware/item/3d/1", web(last<OnlineSourceFloating>()).lastLoadedUrl)
    }

    @Test
    fun phetSimulationAndPeriodicTableElementPickedOpenTheirWindows() {
        // Opens the insert popup from the main screen, then clicks the item with this id in it.
        fun insert(id: Int) {
            click(R.id.ll_insert)
            shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(id).performClick()
            settle()
        }
        insert(R.id.web_phet)
        // The PhET picker is a view tagged PhetBaseView in the container. Its phet_view is the
        // list page that tapFirstItem reads.
        tapFirstItem(activity.binding.containerView.findViewWithTag<View>("PhetBaseView").findViewById(R.id.phet_view))
        assertEquals("PHET", caption(last<OnlineSourceFloating>()))
        assertEquals("http://${server.hostPort()}/courseware/item/phet/1", web(last<OnlineSourceFloating>()).lastLoadedUrl)

        insert(R.id.periodic_table)
        // The periodic table is taken as the container's last child, the view the insert just
        // above has added.
        val table = activity.binding.containerView.let { it.getChildAt(it.childCount - 1) }.findViewById<WebView>(R.id.web_view)
        // Adds one path segment to the table's address, so that a base ending in /table becomes
        // /table/26.
        val iron = Uri.parse(shadowOf(table).lastLoadedUrl).buildUpon().appendPath("26").build()
        // The table's client returns true, taking the link over instead of letting its own WebView
        // navigate, and opens the address in a new source window.
        assertTrue(shadowOf(table).webViewClient.shouldOverrideUrlLoading(table, linkTap(iron)))
        settle()
        assertEquals("Periodic Table", caption(last<OnlineSourceFloating>()))
        assertEquals(iron.toString(), web(last<OnlineSourceFloating>()).lastLoadedUrl)
    }

    @Test
    fun windowManagerOpensEachKindCascadesLimitsAndCleans() {
        // Each post opens at most one window. The second camera event adds none, so the view
        // intent below brings the count to four.
        post(OpenBrowser("https://example.org/"))
        post(MessageEvent.ToolsItemEvent(6))
        post(MessageEvent.ToolsItemEvent(6)) // the document camera opens once
        post(MessageEvent.OpenOfficeFileData(OfficeType.PDF))
        pick(file("notes.pdf"))
        // A new ACTION_VIEW intent with a web address, sent to the running activity, opens an
        // online preview window.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/slides")))
        settle()
        assertEquals(
            listOf("WebBrowserFloating", "DocCamFloating", "PdfJSFloating", "OnlinePreViewFloating"),
            windows.map { it.javaClass.simpleName })
        windows.forEach { assertTrue(it.isAttachedToWindow) }
        // file windows cascade from one another: the camera's corner, then 100 px on each time
        assertEquals(100f to 70f, windows[2].x to windows[2].y)
        assertEquals(200f, windows[3].x)
        // the drawer lists each window
        val drawer = group.findViewById<RecyclerView>(R.id.floating_list)
        assertEquals(4, drawer.adapter!!.itemCount)

        // at most 6 file windows
        repeat(4) { post(MessageEvent.OpenOfficeFileData(OfficeType.VIDEO)); pick(file("clip$it.mp4")) }
        // Four more videos on top of the four windows would make eight, yet the list holds six.
        assertEquals(6, windows.size)

        // a new page minimises the windows; clean-all closes them
        post(MessageEvent.PageNewEvent())
        // A new page hides the windows as INVISIBLE but keeps them listed. The drawer's clean
        // button then removes them all and empties its adapter.
        windows.forEach { assertEquals(View.INVISIBLE, it.visibility) }
        group.findViewById<View>(R.id.drawer_button_clean).performClick()
        settle()
        assertEquals(0, windows.size)
        assertEquals(0, drawer.adapter!!.itemCount)

        // a lesson video stays on the page it was made for
        post(AiLessonContent.AiLessonVideoEvent("waves", Uri.fromFile(file("waves.mp4")), FloatingPosition(10, 10, 640, 360)))
        // The lesson video is the only window. Going back a page hides it, and going forward to
        // its page shows it again.
        val video = windows.single()
        post(MessageEvent.PageNextOrPrevEvent(R.id.ll_prev_page))
        assertEquals(View.INVISIBLE, video.visibility)
        post(MessageEvent.PageNextOrPrevEvent(R.id.ll_next_page))
        assertEquals(View.VISIBLE, video.visibility)
    }

    @Test
    fun aVideoOpensWithItsTitleBarOnTheBoardKeepsAFingerMinimisesAndComesBackFromTheDrawer() {
        post(MessageEvent.OpenOfficeFileData(OfficeType.VIDEO))
        pick(file("waves.mp4"))
        val video = last<MediaFloating>()
        val bar = video.findViewById<View>(R.id.title_top)
        val at = IntArray(2).also { bar.getLocationOnScreen(it) }
        val screen = activity.binding.root
        // The title bar's screen box must lie wholly inside the root view, so that it can be
        // grabbed.
        assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + bar.width <= screen.width && at[1] + bar.height <= screen.height)
        // a pen's tap on its picture stays in the window
        val shapes = activity.binding.whiteboard.allList.size
        // FINE gives a small contact instead of the default palm, which the board would take as an
        // eraser. An unchanged shape count and the window still listed show that the window kept
        // the touch.
        finger(listOf(at(video.findViewById(R.id.action_video), .5f, .5f)), size = BoardScreen.FINE)
        settle(600)
        assertEquals(shapes, activity.binding.whiteboard.allList.size)
        assertTrue(video in windows)

        click(video, R.id.minimize)
        assertEquals(View.INVISIBLE, video.visibility)
        // The drawer's row uses the window's snapshot, which appears some time after minimising,
        // hence the wait.
        waitFor { video.mBitmap != null } // its picture for the drawer
        group.findViewById<View>(R.id.drawer_button).performClick()
        settle()
        // Row 0 is the only window; clicking it restores the video to VISIBLE.
        group.findViewById<RecyclerView>(R.id.floating_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        assertEquals(View.VISIBLE, video.visibility)
    }

    @Test
    fun windowFrameMovesResizesSplitsMinimisesMaximisesClosesAndShares() {
        post(com.obnetec.umind.base.OpenFormulateOnline("x+1=2"))
        val w = last<OnlineFormulaFloating>()
        settle()
        // The screen width as the app records it. The positions below are fractions of it, e.g.
        // with a width of 3840 the middle button puts x at 960.
        val screenW = com.obnetec.umind.constant.Constant.GlobalConstant.WIDTH
        // drag the title bar
        val title = w.findViewById<View>(R.id.title_top)
        val x0 = w.x
        val t = SystemClock.uptimeMillis()
        // The events are in the title bar's own coordinates: 50 to 130 across, an 80 px drag that
        // the window's x must follow within 1 px.
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 10f, 0))
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 90f, 40f, 0))
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130f, 70f, 0))
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 130f, 70f, 0))
        assertEquals(x0 + 80f, w.x, 1f)
        // pull the bottom border up
        val h0 = w.height
        val border = w.findViewById<View>(R.id.border_bottom)
        // The border is dragged from y 2 to -58, 60 px up, which after layout makes the window
        // exactly 60 px shorter.
        border.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 2f, 0))
        border.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5f, -58f, 0))
        border.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5f, -58f, 0))
        settle(300)
        assertEquals(h0 - 60, w.height)
        // half screen on the left, in the middle, on the right
        click(w, R.id.left)
        // left puts the window at x 0, half a screen wide; middle centres that half at a quarter
        // of the width; right starts it at half.
        assertEquals(0f, w.x)
        assertEquals(screenW / 2, w.width)
        click(w, R.id.middle)
        assertEquals(screenW / 4f, w.x)
        click(w, R.id.right)
        assertEquals(screenW / 2f, w.x)
        // maximise and back
        click(w, R.id.maximize)
        assertEquals(screenW, w.width)
        // Real time passes between the two taps, since settle only moves the looper's clock. The
        // second tap restores the half-screen width.
        Thread.sleep(600)
        click(w, R.id.maximize)
        assertEquals(screenW / 2, w.width)
        // QR of the window's link
        click(w, R.id.qr_code)
        // The QR view is added to the container, so it then holds more than one child.
        assertTrue(w.findViewById<View>(R.id.container).let { it as android.view.ViewGroup }.childCount > 1)
        // cut: the window's picture goes to the AI window
        click(w, R.id.cut)
        // The cut hands the window's picture to an AI window, which opens asynchronously.
        waitFor { windows.any { it is AiFloating } }
        // minimise, then close
        click(w, R.id.minimize)
        assertEquals(View.INVISIBLE, w.visibility)
        click(w, R.id.close_title)
        // Closing removes the window from the list and detaches it from the screen, minimised or
        // not.
        assertFalse(windows.contains(w))
        assertFalse(w.isAttachedToWindow)
    }

    @Test
    fun titleButtonsAnswerTapsWhereTheWindowsOpen() {
        // the document camera from the switch menu, at the top left under the menu's row
        activity.binding.mainSwitchMenu.findViewById<View>(R.id.ll_camera).performClick()
        settle()
        val camera = last<DocCamFloating>()
        tapWhereShown(camera, R.id.close_title)
        assertFalse(windows.contains(camera))
        // a browser sent to the left half, then minimised
        post(MessageEvent.ToolsItemEvent(4))
        val browser = last<WebBrowserFloating>()
        tapWhereShown(browser, R.id.left)
        assertEquals(0f, browser.x)
        tapWhereShown(browser, R.id.minimize)
        assertEquals(View.INVISIBLE, browser.visibility)
        // A minimised window stays listed, and the closed camera is gone, leaving only the
        // browser.
        assertEquals(listOf<View>(browser), windows.toList())
        // the small audio window
        post(MessageEvent.OpenOfficeFileData(OfficeType.AUDIO))
        pick(file("song.mp3"))
        val audio = last<MediaFloating>()
        // The smaller audio window's close button must also be reachable by a real tap where it is
        // drawn.
        tapWhereShown(audio, R.id.close_title)
        assertFalse(windows.contains(audio))
    }

    @Test
    fun nightSwitchInTheSettingsKeepsTheAiAndBrowserWindowsAndTheToolBarInPlace() {
        post(MessageEvent.ToolsItemEvent(102))
        post(MessageEvent.ToolsItemEvent(4))
        val b = activity.binding
        // The tool bar is moved to the left first, so the check below can see that it stays there.
        b.mainLeft.performClick()
        settle()
        // Kept to assert that the theme switch does not recreate the activity, so the same window
        // objects stay attached.
        val screen = activity
        val open = windows.toList()
        assertEquals(listOf("AiFloating", "WebBrowserFloating"), open.map { it.javaClass.simpleName })
        // Each call flips the night checkbox in settings. The loop's first pass therefore expects
        // night mode on, and the second expects it off.
        fun darkTheme() {
            click(R.id.ll_menu)
            shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(R.id.setting).performClick()
            settle(300)
            shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(R.id.cb_light_night).performClick()
            settle()
        }
        for (night in listOf(true, false)) {
            darkTheme()
            assertSame(screen, activity)
            assertEquals(night, activity.resources.configuration.isNightModeActive)
            assertEquals(open, windows.toList())
            open.forEach {
                assertTrue(it.isAttachedToWindow)
                // The title colour is read from the resources for the current theme, so each
                // window must have taken the new colour without being rebuilt.
                assertEquals(activity.getColor(R.color.floating_title), (it.findViewById<View>(R.id.title_top).background as ColorDrawable).color)
            }
            // the tool bar stays on the left, the pen shown chosen again
            assertEquals(View.VISIBLE, b.mainToolsLeftMenu.visibility)
            assertTrue(b.mainToolsLeftMenu.findViewById<ImageView>(R.id.img_pen).drawable is BitmapDrawable)
        }
    }

    @Test
    fun browserSearchesEntersGoesBackTakesPhoneTextAndDropsAnImageOnTheBoard() {
        post(MessageEvent.ToolsItemEvent(4))
        val w = last<WebBrowserFloating>()
        val webView = w.findViewById<WebView>(R.id.browser_webview)
        val shadow = shadowOf(webView)
        // The browser opens on its default search page.
        assertTrue(shadow.lastLoadedUrl, shadow.lastLoadedUrl.contains("bing.com/"))
        val url = w.findViewById<EditText>(R.id.et_url)

        // search with the Google engine from the list, then with Bing: the query reaches each once encoded
        url.setText("salt & vinegar #2 c++")
        val list = w.findViewById<RecyclerView>(R.id.engin_list)
        // Pairs of list position and address prefix: position 0 is checked against Google's search
        // address and 1 against Bing's.
        for ((engine, address) in listOf(0 to "https://www.google.com/search?q=", 1 to "https://www.bing.com/search?q=")) {
            click(w, R.id.engin_ic)
            list.findViewHolderForAdapterPosition(engine)!!.itemView.performClick()
            settle(300)
            assertTrue(shadow.lastLoadedUrl, shadow.lastLoadedUrl.startsWith(address))
            assertEquals("salt & vinegar #2 c++", Uri.parse(shadow.lastLoadedUrl).getQueryParameter("q"))
        }
        // an engine's address with a bare % entered, then Google: the query is taken as it stands
        url.setText("https://www.bing.com/search?q=100% cotton")
        click(w, R.id.enter)
        click(w, R.id.engin_ic)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(300)
        assertEquals("100% cotton", Uri.parse(shadow.lastLoadedUrl).getQueryParameter("q"))
        // an address as typed
        url.setText("https://example.org/page")
        click(w, R.id.enter)
        assertEquals("https://example.org/page", shadow.lastLoadedUrl)
        // With setCanGoBack the back button calls goBack. The shadow counts goBack and reload
        // calls instead of navigating.
        shadow.setCanGoBack(true)
        click(w, R.id.page_pre)
        assertEquals(1, shadow.goBackInvocations)
        click(w, R.id.refresh_btn)
        assertEquals(1, shadow.reloadInvocations)

        // text typed on a phone lands in the address bar
        click(w, R.id.input_from_phone)
        // The phone-input button starts the app's text server, and its info, including the code
        // used below, appears on serverInfoState.
        waitFor { ShareTextManger.serverInfoState.value != null }
        // A WebSocket client on the local server's text-transfer path with that code plays the
        // phone. Its JSON text must show up in the address bar.
        val phone = OkHttpClient().newWebSocket(
            Request.Builder().url("ws://${server.hostPort()}/ws/text-transfer/${ShareTextManger.serverInfoState.value!!.code}").build(),
            object : WebSocketListener() {})
        phone.send("""{"text":"https://example.org/from-phone"}""")
        waitFor { url.text.toString() == "https://example.org/from-phone" }
        phone.close(1000, null)

        // long-press an image and drag it onto the board
        val png = file("dot.png").apply {
            // A 40x30 red PNG in the cache folder. The hit-test result points the long press at
            // its file path as an image.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, png.absolutePath))
        val before = activity.binding.whiteboard.shapeManager.allList.size
        val t = SystemClock.uptimeMillis()
        // A DOWN followed by 900 ms of looper time makes a long press. MOVE and UP then go
        // straight to onTouchEvent as the drag that drops the picture on the board as a
        // BitmapShape.
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        settle(900)
        webView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300f, 200f, 0))
        webView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300f, 200f, 0))
        waitFor { activity.binding.whiteboard.shapeManager.allList.size > before }
        assertEquals("BitmapShape", activity.binding.whiteboard.shapeManager.allList.last().javaClass.simpleName)

        // once the window is closed, text from a phone no longer reaches it
        val address = url.text.toString()
        click(w, R.id.close_title)
        assertFalse(w.isAttachedToWindow)
        // A phone text set straight on serverTextState after the close must leave the closed
        // window's address unchanged.
        ShareTextManger.serverTextState.value = TextChange("https://example.org/later")
        assertEquals(address, url.text.toString())
    }

    @Test
    @Config(shadows = [DocumentCamera::class, ShadowImageReader::class, JpegFrame::class])
    fun documentCameraListsAPluggedCameraFocusesCapturesScansMirrorsRotatesAndAnnotates() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        post(MessageEvent.ToolsItemEvent(6))
        val w = last<DocCamFloating>()
        // a camera is plugged in: it is listed, labelled by its id plus one, and opened
        shadowOf(activity.getSystemService(CameraManager::class.java)).addCamera("0", camera1080p())
        settle(3000)
        // the hardware-accelerated draw gives the preview its surface
        val texture = w.binding.textureView
        // The TextureView gets no surface from drawing here, so a SurfaceTexture is placed in its
        // private mSurface field and the listener is told by hand.
        val surface = SurfaceTexture(false)
        ReflectionHelpers.setField(texture, "mSurface", surface)
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(surface, texture.width, texture.height)
        settle(3000)
        val cams = w.binding.camsList
        assertEquals(1, cams.childCount)
        click(w, R.id.iv_cam_switch_container)
        assertEquals(View.VISIBLE, cams.visibility)
        // Picking the one listed camera hides the list again.
        cams.getChildAt(0).performClick()
        settle(3000)
        assertEquals(View.INVISIBLE, cams.visibility)

        // a tap on the preview shows the focus ring, then asks the camera to focus there
        val t = SystemClock.uptimeMillis()
        // A tap on the focus view starts the ring's animation at once. After 1500 ms the ring is
        // hidden and a focus request has been sent.
        w.binding.focusView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 80f, 0))
        assertTrue(w.binding.ivFocus.animation != null)
        settle(1500)
        assertEquals(View.INVISIBLE, w.binding.ivFocus.visibility)
        // The newest request the session recorded carries the autofocus start trigger and a
        // non-empty focus region.
        assertEquals(CameraMetadata.CONTROL_AF_TRIGGER_START, DocumentCamera.requests.last().get(CaptureRequest.CONTROL_AF_TRIGGER))
        assertTrue(DocumentCamera.requests.last().get(CaptureRequest.CONTROL_AF_REGIONS)!!.isNotEmpty())

        // capture: the camera's JPEG frame lands on the board as a picture
        val shapes = activity.binding.whiteboard.shapeManager.allList
        val before = shapes.size
        click(w, R.id.iv_camera)
        // The capture request is answered by hand with a JPEG frame, which must land on the board
        // as a BitmapShape.
        shoot()
        waitFor { shapes.size > before }
        assertEquals("BitmapShape", shapes.last().javaClass.simpleName)
        // text scan: the frame's words land on the board as a text box
        click(w, R.id.iv_scan_text)
        // The same frame sent for a text scan must give a text box whose text contains HELLO.
        shoot()
        waitFor { shapes.last() is TextEditShape }
        assertTrue((shapes.last() as TextEditShape).text, (shapes.last() as TextEditShape).text.contains("HELLO"))

        // mirror turns the picture over, rotating by 90 degrees fits its turned height in the window
        click(w, R.id.iv_mirror)
        click(w, R.id.iv_mirror_h)
        // Value 0 of the transform matrix is its x scale. A negative value means the preview is
        // mirrored left to right.
        assertTrue(FloatArray(9).also { w.binding.textureView.getTransform(null).getValues(it) }[0] < 0)
        click(w, R.id.iv_rotate)
        // After a 90° turn the width is the window height divided by the 1920:1080 ratio, e.g. a
        // 540 px tall window gives 303.
        assertEquals((w.height / (1920f / 1080f)).toInt(), w.binding.textureView.layoutParams.width)
        // the annotation overlay comes and goes
        click(w, R.id.iv_commit)
        // The first commit adds the annotation view and the second removes it.
        assertEquals(1, w.binding.noteView.childCount)
        click(w, R.id.iv_commit)
        assertEquals(0, w.binding.noteView.childCount)
    }

    /** The camera answers the still capture just sent: a JPEG frame of a printed page reaches its target. */
    private fun shoot() {
        // A 960x540 white frame with HELLO BOARD in black, compressed as JPEG at quality 95.
        // JpegFrame hands out these bytes.
        JpegFrame.jpeg = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888).apply {
                eraseColor(Color.WHITE)
                Canvas(this).drawText("HELLO BOARD", 120f, 300f, Paint().apply { textSize = 110f; color = Color.BLACK; isAntiAlias = true })
            }.compress(Bitmap.CompressFormat.JPEG, 95, it)
        }.toByteArray()
        // Locking and posting the canvas of the capture's one target surface queues a frame on the
        // ImageReader behind it. That is the frame whose plane JpegFrame serves.
        DocumentCamera.requests.last().targets.single().let { it.unlockCanvasAndPost(it.lockCanvas(null)) }
    }

    /** The camera's capture session, keeping the requests the app sends it. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    class DocumentCamera : ShadowCameraCaptureSessionImpl() {
        /**
         * Kept in the companion; the checks read only requests.last(), the newest request sent.
         */
        companion object { val requests = mutableListOf<CaptureRequest>() }

        @Implementation
        override fun capture(request: CaptureRequest, listener: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
            // Records the request and returns a sequence number. The listener is never called, so
            // the app sees the capture only through the frame that shoot produces.
            requests += request
            return 1
        }
    }

    /**
     * The camera's JPEG encoder: a frame in a JPEG ImageReader holds [jpeg] in its one plane. (The native
     * ImageReader's surface takes only RGBA frames, so the test uses Robolectric's Java one.)
     */
    @Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
    class JpegFrame : ShadowImageReader.ShadowSurfaceImage() {
        /**
         * Set by shoot before each frame is posted.
         */
        companion object { var jpeg = ByteArray(0) }

        @Implementation
        protected fun getPlanes(): Array<Image.Plane> = arrayOf(object : Image.Plane() {
            // Both strides are 0: the plane is one compressed run of bytes, not rows of pixels.
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })
    }

    /** A back camera offering a 1920x1080 preview. */
    private fun camera1080p(): CameraCharacteristics {
        // A back camera whose active array is 1920x1080 pixels.
        val c = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, android.graphics.Rect(0, 0, 1920, 1080))
        val config = android.hardware.camera2.params.StreamConfiguration(0x22, 1920, 1080, false)
        // StreamConfigurationMap is built through its 18-parameter constructor by reflection.
        // Argument 0 lists the one 1920x1080 configuration, 1 and 2 are empty duration arrays, 17
        // is false, and the rest are null.
        val ctor = StreamConfigurationMap::class.java.constructors.first { it.parameterCount == 18 }
        val args = arrayOfNulls<Any>(18)
        args[0] = arrayOf(config)
        args[1] = arrayOf<android.hardware.camera2.params.StreamConfigurationDuration>()
        args[2] = arrayOf<android.hardware.camera2.params.StreamConfigurationDuration>()
        args[17] = false
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, ctor.newInstance(*args) as StreamConfigurationMap)
        return c
    }

    @Test
    fun officeFileIsUploadedAndShownThroughThePreviewServerSetting() {
        post(MessageEvent.OpenOfficeFileData(OfficeType.PPT))
        // The bytes "slides" make lesson.pptx a non-empty file to upload.
        pick(file("lesson.pptx", "slides".toByteArray()))
        waitFor { windows.any { it is OnlinePreViewFloating } }
        val w = last<OnlinePreViewFloating>()
        waitFor { web(w).lastLoadedUrl != null }
        val preview = web(w).lastLoadedUrl
        // The window loads the server's onlinePreview page with the uploaded file's address as the
        // url parameter, and that page names lesson.pptx.
        assertTrue(preview, preview.startsWith("http://${server.hostPort()}/onlinePreview?url="))
        OkHttpClient().newCall(Request.Builder().url(preview).build()).execute().use {
            assertTrue(it.body!!.string().contains("lesson.pptx"))
        }
        // back and forward through the preview's pages
        web(w).setCanGoBack(true)
        // With setCanGoBack the preview's back button calls goBack once.
        click(w, R.id.page_pre)
        assertEquals(1, web(w).goBackInvocations)
    }

    @Test
    fun sourceCoursewarePdfAndMediaWindowsLoadAndUsbEjectClosesMedia() {
        post(MessageEvent.OpenPHETItemEvent(Uri.parse("https://example.org/phet")))
        post(MessageEvent.OpenCoursewareEvent("""{"type":"ppt","scaling":0,"width":16,"height":9,"url":"https://example.org/c"}"""))
        post(MessageEvent.OpenOfficeFileData(OfficeType.PDF))
        pick(file("book.pdf"))
        // Each of the three events opens one window loading its own content: the given PhET
        // address, a courseware page and the PDF captioned with its file name.
        assertEquals("https://example.org/phet", web(last<OnlineSourceFloating>()).lastLoadedUrl)
        assertTrue(web(last<OnlineCoursewareFloating>()).lastLoadedUrl != null)
        assertEquals("book.pdf", last<PdfJSFloating>().findViewById<TextView>(R.id.caption).text)

        // a clip opened from a USB stick closes when the stick is ejected, unmounted or pulled out
        val stick = File(activity.cacheDir, "usb").apply { mkdirs() }
        val onStick = Uri.fromFile(stick)
        // Each pass opens a clip from the folder used as the stick, deletes the file, and then
        // sends one of the three removal broadcasts. The clip's window must close each time.
        for (gone in listOf(Intent(Intent.ACTION_MEDIA_EJECT, onStick), Intent(Intent.ACTION_MEDIA_UNMOUNTED, onStick), Intent(UsbManager.ACTION_USB_DEVICE_DETACHED))) {
            post(MessageEvent.OpenOfficeFileData(OfficeType.VIDEO))
            val clip = File(stick, "clip.mp4").apply { writeBytes(ByteArray(64)) }
            pick(clip)
            val media = last<MediaFloating>()
            assertEquals("clip.mp4", media.findViewById<TextView>(R.id.caption).text)
            clip.delete()
            activity.sendBroadcast(gone)
            settle()
            assertFalse(gone.action, windows.contains(media))
        }
        // Only the source, courseware and PDF windows remain.
        assertEquals(3, windows.size)

        // with the device's file app present the HDMI source opens in a window, only once
        shadowOf(activity.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.dorrivan.ufile.v311d2"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.dorrivan.ufile.v311d2" }
        })
        post(MessageEvent.ToolsItemEvent(14, com.obnetec.whiteboard.common.SignalSource.HDMI_1.source))
        post(MessageEvent.ToolsItemEvent(14, com.obnetec.whiteboard.common.SignalSource.HDMI_1.source))
        assertEquals(1, windows.count { it is TvSourceFloating })
    }
}
