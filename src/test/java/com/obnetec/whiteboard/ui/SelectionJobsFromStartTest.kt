/*
 * Drives the started board with touch gestures and menu clicks, then checks the shapes' ranges,
 * paints and texts, and the floating windows that open. Most tests follow one order: put shapes on
 * the board with pen strokes or by pushing them to the shape manager, select them with a lasso,
 * tap views inside the selection's popups, and let the main thread settle before asserting.
 * Results that come from background work, the local server or a websocket are awaited with settle
 * or settleClock, each with a condition and a time limit. The private helpers read the selector
 * afresh on every use, so they always see the current selection and menus.
 */
package com.obnetec.whiteboard.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.R
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.actionmenu.TTSManagerPanel
import com.obnetec.umind.manager.select.actionmenu.TranslatePanel
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.TranslationLangAdapter
import com.obnetec.umind.manager.text.ShareTextManger
import com.obnetec.umind.manager.text.TextChange
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.AiTextShape
import com.obnetec.umind.shape.AutoDrawResShape
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.shape.FormulaShape
import com.obnetec.umind.shape.NewCurv
import com.obnetec.umind.shape.Rectangle
import com.obnetec.umind.shape.TableNode
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.umind.translate.LanguageType
import com.obnetec.umind.translate.TranslateViewModel.Language
import com.obnetec.whiteboard.ui.menu.MainMenuType
import com.obnetec.whiteboard.ui.menu.UMindMenu
import com.obnetec.whiteboard.ui.windows.floatingWindow.AbsFloatingBase
import com.obnetec.whiteboard.ui.windows.floatingWindow.AiFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingGroupView
import com.obnetec.whiteboard.ui.windows.floatingWindow.OnlineFormulaFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.WebBrowserFloating
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import standin.server.LocalServer
import java.io.File
import java.time.Duration

/** The selection's jobs from the started main screen: strokes on the board, the select tool, a lasso, the menus. */
class SelectionJobsFromStartTest : BoardScreen() {
    /**
     * Read through the board on each access rather than stored, so every test reaches the manager
     * of the board it runs on.
     */
    private val selector: SelectorShapeManager get() = board.mSelectorManager.selectorShapeManager
    /**
     * A snapshot copy, so a list a test has already compared does not change when the selection
     * changes later.
     */
    private val selected get() = selector.pageShapeSelectedList.toList()

    /** A pen stroke through the points, the pen picked from the tools menu first when another tool is on. */
    private fun pen(vararg xy: Float) {
        // The pen entry is tapped only when another tool is active, so a run of pen strokes stays
        // on the same tool without reopening the menu each time.
        if (UMindMenu.selectMenuType != MainMenuType.Pan) tool(com.obnetec.whiteboard.R.id.ll_pan)
        path(*xy)
    }

    /** Taps [id] in the selection's action menu or the right-hand menu. */
    private fun menu(id: Int) = tap(selector.actionMenu, id)
    private fun rightMenu(id: Int) = tap(selector.rightActionMenu, id)

    /**
     * Finds the view with that id in the popup's content, clicks it and lets the main thread run,
     * so work the click posts is done before the next step; an id the popup lacks fails with a
     * null pointer.
     */
    private fun tap(popup: PopupWindow, id: Int) {
        popup.contentView.findViewById<View>(id).performClick()
        settle()
    }

    /** A text box on the board, as the text tool leaves it. */
    private fun textBox(text: String, l: Float, t: Float): TextEditShape {
        // The box is 140 by 40 px from its top-left corner, with text size 24; at (260, 260) it
        // reaches (400, 300), inside the tests' lasso of 240..460 by 240..340.
        val shape = TextEditShape(text, SerRectF().apply { set(l, t, l + 140f, t + 40f) }, 24f, SerPaint(board.strokePaint))
        // Drawn onto the board's canvas before it is pushed, so the box is in the bitmap and also
        // held by the shape manager.
        shape.draw(board.canvas, shape.cachePaint)
        board.mShapeManager.push(shape)
        return shape
    }

    /** Taps the item at [position] of the list [id] in the popup shown last. */
    private fun listItem(popup: PopupWindow, id: Int, position: Int) {
        val list = popup.contentView.findViewById<RecyclerView>(id)
        // A RecyclerView creates view holders only once it has been measured and laid out; without
        // this the lookup below returns null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 400, 400)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    /** The windows the floating layer holds once the main thread has run, waiting up to 5 s. */
    private fun windows(until: (List<AbsFloatingBase>) -> Boolean): List<AbsFloatingBase> {
        // The condition sees the live floating list each round; the list returned is a copy taken
        // after the wait, whether or not the condition came true within 5000 ms.
        settleClock(5000) { until(FloatingGroupView.floatingArrayList) }
        return FloatingGroupView.floatingArrayList.toList()
    }

    /** Like [settle], and also moves the main clock on so delayed posts run. */
    private fun settleClock(ms: Long, until: () -> Boolean) = settle(ms) {
        // Each round moves the main looper's clock on by 200 ms and then tests the condition, so
        // posts delayed by that much or more come due while waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); until()
    }

    /**
     * Collects strings depth-first: a TextView gives its text, a WebView gives the data of its
     * last loadDataWithBaseURL and loadData calls, and a group gives its children's strings in
     * child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is WebView -> listOfNotNull(shadowOf(view).lastLoadDataWithBaseURL?.data, shadowOf(view).lastLoadData?.data)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search returning the first view in child order, the given view included, that is
     * an instance of the type; null when none matches.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun lassoThenMoveScaleCopyTopAndDelete() {
        // The first stroke lies near y 260..280 and the second near y 400..420, so the lasso below
        // encloses only the first.
        pen(260f, 260f, 320f, 280f, 360f, 260f)
        pen(260f, 400f, 360f, 420f)
        val first = board.allList[0]
        lasso(240f, 240f, 380f, 300f)
        assertEquals(listOf(first), selected)
        assertTrue(selector.actionMenu.isShowing)

        val before = SerRectF().apply { set(first.range) }
        // The drag starts inside the selected stroke and ends 60 px right and 30 px lower; the
        // repeated last point holds still before the lift, and the asserts allow 2 px.
        path(310f, 270f, 330f, 280f, 370f, 300f, 370f, 300f)
        assertEquals(before.left + 60f, first.range.left, 2f)
        assertEquals(before.top + 30f, first.range.top, 2f)

        val width = first.range.width()
        val x = first.range.centerX()
        val y = first.range.centerY()
        // Two fingers 40 px apart about the stroke's centre spread to 80 px apart, which must
        // widen the stroke.
        pinch(floatArrayOf(x - 20f, y), floatArrayOf(x + 20f, y), floatArrayOf(x - 40f, y), floatArrayOf(x + 40f, y))
        assertTrue(first.range.width() > width)

        menu(R.id.btn_top)
        // Bringing to the top moves the shape to the end of the board's list, the one drawn last.
        assertEquals(first, board.allList.last())
        menu(R.id.btn_copy)
        // After the copy the selection holds only the new shape, so the delete below removes the
        // copy and leaves both pen strokes.
        val copy = selected.single()
        assertNotEquals(first, copy)
        assertEquals(3, board.allList.size)
        menu(R.id.btn_del)
        assertEquals(2, board.allList.size)
        assertTrue(!selector.actionMenu.isShowing)
    }


    @Test
    fun rotateHandleTurnsAndMirrorFlips() {
        pen(300f, 350f, 500f, 350f)
        val shape = board.allList[0]
        lasso(280f, 330f, 520f, 370f)
        // The handle stands 30 px above the frame (the stroke's bounds padded by 6 px, at least 50 px high).
        val r = shape.range
        // Worked example, supposing the stroke's range has zero height: 0 + 12 px of padding is
        // under 50, so half the 38 px shortfall, 19 px, goes above, and a line at y 350 gives a
        // frame top of 350 - 6 - 19 = 325.
        val frameTop = r.top - 6f - maxOf(0f, (50f - (r.height() + 12f)) / 2)
        val hx = r.centerX()
        // The press lands 8 px below the point 30 px above the frame; in the example above, 325 -
        // 30 + 8 = 303.
        val hy = frameTop - 30f + 8f
        // Dragging from above the centre round to the right, level with the centre, turns the
        // stroke about a quarter, so its range ends taller than wide.
        path(hx, hy, hx + 60f, hy + 20f, hx + 100f, r.centerY())
        assertTrue(shape.range.height() > shape.range.width())

        // A lasso over most of the board selects the turned stroke again wherever it now lies.
        lasso(100f, 100f, 700f, 600f)
        val top = shape.range.top
        val left = shape.range.left
        menu(R.id.btn_mirror)
        popup(R.id.btn_mirror_v)
        // A vertical mirror flips the shape in place, so its top and left stay within 2 px.
        assertEquals(top, shape.range.top, 2f)
        assertEquals(left, shape.range.left, 2f)
    }

    @Test
    fun paletteMoreColoursFillAndBorderSize() {
        pen(260f, 260f, 360f, 280f)
        val shape = board.allList[0]
        lasso(240f, 240f, 380f, 300f)
        menu(R.id.btn_color)
        // Position 2 of the palette list sets red on the selected stroke's paint.
        listItem(latestPopup, R.id.color_palette, 2)
        assertEquals(Color.RED, shape.cachePaint.color)

        menu(R.id.btn_color)
        // Position 11 leads to the further colour view found below, which is laid out at 360 by
        // 120 px so a touch at x 120 meets a swatch, which sets green.
        listItem(latestPopup, R.id.color_palette, 11)
        val more = latestPopup.contentView.findViewById<View>(R.id.color_palette)
        more.measure(0, 0); more.layout(0, 0, 360, 120)
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point and time make a tap at (120, 0) of the laid-out view.
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120f, 0f, 0))
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120f, 0f, 0))
        settle()
        assertEquals(Color.GREEN, shape.cachePaint.color)

        menu(R.id.btn_fill)
        // Fill uses the same palette list: position 7 turns filling on and sets blue.
        listItem(latestPopup, R.id.color_palette, 7)
        assertTrue(shape.isFill)
        assertEquals(Color.BLUE, shape.cachePaint.color)

        menu(R.id.btn_text_size)
        val sizes = latestPopup.contentView as ViewGroup
        // The size popup's last child is expected to give a 16 px stroke width.
        sizes.getChildAt(sizes.childCount - 1).performClick()
        settle()
        assertEquals(16f, shape.cachePaint.strokeWidth)
    }

    @Test
    fun textCaseEditAndTextSentFromAPhone() {
        val text = textBox("hello", 260f, 260f)
        lasso(240f, 240f, 460f, 340f)
        assertEquals(listOf(text), selected)
        menu(R.id.btn_text_transform)
        // The letters now differ from "hello" but lower-case back to it, so only the case changed.
        assertNotEquals("hello", text.text)
        assertEquals("hello", text.text.lowercase())

        menu(R.id.btn_font_size)
        val dialog = ShadowDialog.getLatestDialog()
        // Waits up to 5 s for the text-sharing state to publish server info, whose code names the
        // websocket path a phone joins.
        settle(5000) { ShareTextManger.serverInfoState.value != null }
        val code = ShareTextManger.serverInfoState.value!!.code
        val phone = OkHttpClient().newWebSocket(
            Request.Builder().url("ws://${server.hostPort()}/ws/text-transfer/$code").build(), object : WebSocketListener() {})
        // A JSON message with a text field; the wait below passes once the dialog's edit field
        // shows exactly that text.
        phone.send("""{"text":"x + 1"}""")
        val field = dialog.findViewById<EditText>(R.id.edit_text)
        settle(5000) { field.text.toString() == "x + 1" }
        phone.close(1000, null)
        dialog.findViewById<View>(R.id.btn_insert_text).performClick()
        settle()
        // Inserting gives the selected box the field's content in place of its old text.
        assertEquals("x + 1", text.text)
        // the closed dialog no longer takes text from a phone
        ShareTextManger.serverTextState.value = TextChange("later")
        assertEquals("x + 1", field.text.toString())
    }

    @Test
    fun readAloudWithSpeedAndVoiceAndDictation() {
        val pm = shadowOf(activity.packageManager)
        // An installed package under that name is registered before the speech menu is used.
        pm.installPackage(PackageInfo().apply { packageName = "com.google.android.tts" })
        // The dictation button below is expected to start a speech recognition request, and a
        // resolvable recognition service is registered for it.
        pm.addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "speech.Recognizer" } })
        val text = textBox("hello", 260f, 260f)
        lasso(240f, 240f, 460f, 340f)

        menu(R.id.btn_speech)
        val bar = latestPopup
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The init result is delivered by hand, so the panel sees a ready engine before it is
        // asked to speak.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Picks 1.5 from the speed popup; the voice popup's entry below is expected to leave
        // TTSManagerPanel.isMan true.
        popup(R.id.tv_speech_speed)
        popup(R.id.tv_speed_1_5)
        tap(bar, R.id.tv_voice_type)
        popup(R.id.tv_speech_box)
        tap(bar, R.id.iv_speech)
        // The spoken text is the selected box's, while rate and voice are read from
        // TTSManagerPanel's static state.
        assertEquals("hello", tts.lastSpokenText)
        assertEquals(1.5f, TTSManagerPanel.speechRate)
        assertTrue(TTSManagerPanel.isMan)

        menu(R.id.btn_audio)
        // The recognition request is captured rather than run; the test then hands back "world" as
        // the recognizer's result list.
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.action)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("world")))
        settle()
        // contains rather than equals, since the recognised text may be added to the box's
        // existing text.
        assertTrue(text.text.contains("world"))
    }

    @Test
    fun readAloudSpeaksEachAiTextOnce() {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.tts" })
        // Two AI text shapes 140 px apart vertically, both inside the lasso below.
        for ((text, top) in listOf("one" to 260f, "two" to 400f)) {
            val shape = AiTextShape(text, SerRectF().apply { set(260f, top, 400f, top + 40f) }, SerPaint(board.strokePaint))
            shape.draw(board.canvas, shape.cachePaint)
            board.mShapeManager.push(shape)
        }
        lasso(240f, 240f, 460f, 480f)
        menu(R.id.btn_speech)
        val bar = latestPopup
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        tap(bar, R.id.iv_speech)
        // The exact list shows each text was spoken once, in board order.
        assertEquals(listOf("one", "two"), tts.spokenTextList)
    }

    @Test
    fun translateToChosenLanguageAndBack() {
        val text = textBox("hello", 260f, 260f)
        lasso(240f, 240f, 460f, 340f)
        menu(R.id.btn_translate)
        val panel = latestPopup
        tap(panel, R.id.to_lang)
        val langs = latestPopup
        val list = langs.contentView.findViewById<RecyclerView>(R.id.list_view)
        // The German entry's position is found by its language code, not assumed.
        val de = (list.adapter as TranslationLangAdapter).currentList.indexOfFirst { it.lang.code == "de" }
        listItem(langs, R.id.list_view, de) // the first tap fetches the model
        // The first tap starts a model download; the wait ends once that entry is marked
        // downloaded.
        settle(5000) { (list.adapter as TranslationLangAdapter).currentList[de].type == LanguageType.Downloaded }
        // The second tap picks the now-downloaded language, and the selected box's text changes
        // when the translation arrives.
        listItem(langs, R.id.list_view, de)
        settle(5000) { text.text != "hello" }
        assertNotEquals("hello", text.text)

        // Back on the translate panel restores the original text before the next assert, with no
        // wait.
        tap(panel, R.id.iv_back)
        assertEquals("hello", text.text)
    }

    @Test
    fun searchOpensTheBrowserWindowWithTheText() {
        textBox("salt & vinegar #2 c++", 260f, 260f)
        lasso(240f, 240f, 460f, 340f)
        menu(R.id.btn_search)
        (latestPopup.contentView as ViewGroup).getChildAt(0).performClick()
        // Screens started earlier in this process may answer the event too: any browser window will do.
        val url = "https://www.bing.com/search?q=salt+%26+vinegar+%232+c%2B%2B"
        // Passes if any browser window's WebView last loaded the expected address, in which the
        // ampersand, hash and plus signs are percent-encoded and spaces become plus signs.
        val loaded = { FloatingGroupView.floatingArrayList.filterIsInstance<WebBrowserFloating>()
            .mapNotNull { find(it, WebView::class.java) }.any { shadowOf(it).lastLoadedUrl == url } }
        // The clock is moved on as well, since the window may load only after a delayed post.
        settleClock(5000, loaded)
        assertTrue(loaded())
    }

    @Test
    fun aiAndAiMoreSendTheSelectionToTheAiWindow() {
        textBox("hello", 260f, 260f)
        lasso(240f, 240f, 460f, 340f)
        menu(R.id.btn_ai)
        // Waits for an AI window and requires exactly one of them.
        val ai = windows { w -> w.any { it is AiFloating } }.filterIsInstance<AiFloating>().single()
        assertTrue(texts(ai).any { it.contains("hello") })

        // A tap far from the selection, at (1200, 750), drops it, so the lasso below selects
        // afresh and the menus come back.
        path(1200f, 750f, 1200f, 750f) // the window took the selection's menus away: select again
        lasso(240f, 240f, 460f, 340f)
        rightMenu(R.id.btn_ai)
        // Real time passes here, not only the looper's clock, before the menu list is tapped.
        Thread.sleep(1100)
        // The first entry sends the selection with a fixed prompt, looked for in the window's
        // texts below.
        listItem(latestPopup, R.id.menu_list, 0)
        val asked = { FloatingGroupView.floatingArrayList.filterIsInstance<AiFloating>()
            .any { w -> texts(w).any { it.contains("hello") && it.contains("Please explain what this is.") } } }
        settleClock(5000, asked)
        // The request goes to the window opened earlier; no second AI window is added.
        assertEquals(listOf(ai), FloatingGroupView.floatingArrayList.filterIsInstance<AiFloating>())
        assertTrue(asked())
    }

    @Test
    fun aiMoreOnStrokesSendsAPictureOfThemWhole() {
        // Two horizontal strokes from x 300 to 500, at y 300 and 420, selected together below.
        pen(300f, 300f, 340f, 300f, 380f, 300f, 420f, 300f, 460f, 300f, 500f, 300f)
        pen(300f, 420f, 340f, 420f, 380f, 420f, 420f, 420f, 460f, 420f, 500f, 420f)
        lasso(280f, 280f, 520f, 440f)
        rightMenu(R.id.btn_ai)
        Thread.sleep(1100)
        listItem(latestPopup, R.id.menu_list, 2) // Generate Quiz
        // The picture sent is the first PNG file found under the server's "oss" folder.
        val sent = { File(server.dataDir(), "oss").walk().firstOrNull { it.name.endsWith(".png") } }
        settleClock(10000) { sent() != null }
        val picture = BitmapFactory.decodeFile(sent()!!.path)
        // Each stroke spans the picture: ink in most columns of its upper and of its lower half.
        fun inkedColumns(rows: IntRange) = (0 until picture.width).count { x -> rows.any { picture.getPixel(x, it) != Color.WHITE } }
        // Any pixel not pure white counts as ink; for a 300 px wide picture each half needs more
        // than 200 inked columns, so both strokes must be shown whole.
        assertTrue(inkedColumns(0 until picture.height / 2) > picture.width * 2 / 3)
        assertTrue(inkedColumns(picture.height / 2 until picture.height) > picture.width * 2 / 3)
    }

    @Test
    fun strokesToFormulaThenColourEditAndOpenOnline() {
        // Two verticals at x 300 and 400 with a plus sign between them, built from a horizontal
        // and a vertical stroke.
        pen(300f, 300f, 300f, 360f)
        pen(330f, 330f, 370f, 330f)
        pen(350f, 310f, 350f, 350f)
        pen(400f, 300f, 400f, 360f)
        lasso(280f, 280f, 420f, 380f)
        menu(R.id.btn_formula)
        // Recognition may take up to 15 s of moved-on clock before the formula shape appears.
        settleClock(15000) { board.allList.any { it is FormulaShape } }
        val formula = board.allList.filterIsInstance<FormulaShape>().single()
        // The recognised strokes are replaced, with none left on the board.
        assertTrue(board.allList.none { it is NewCurv })
        assertTrue(formula.formula.formula.isNotBlank())

        path(1200f, 750f, 1200f, 750f) // a tap beside the selection lets it go
        lasso(100f, 100f, 900f, 700f)
        menu(R.id.btn_color)
        listItem(latestPopup, R.id.color_palette, 2)
        // The colour lands in the formula's own colour field, read from the board's current
        // formula shape.
        assertEquals(Color.RED, board.allList.filterIsInstance<FormulaShape>().single().formula.color)

        menu(R.id.btn_font_edit)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_text).setText("y=2")
        dialog.findViewById<View>(R.id.btn_insert_text).performClick()
        settle()
        // The edit dialog's text becomes the formula's source text.
        assertEquals("y=2", board.allList.filterIsInstance<FormulaShape>().single().formula.formula)

        menu(R.id.btn_formula_ocr)
        // The window's WebView address, URL-decoded, must hold the edited formula between markup
        // tags, as ">y=2<".
        val window = windows { w -> w.any { it is OnlineFormulaFloating } }.filterIsInstance<OnlineFormulaFloating>().single()
        // the window shows the formula
        assertTrue(Uri.decode(shadowOf(find(window, WebView::class.java)!!).lastLoadedUrl).contains(">y=2<"))
    }

    @Test
    fun strokesBecomeAShapeAndText() {
        // A square traced clockwise, closing 1 px below its start.
        pen(300f, 300f, 420f, 300f, 420f, 420f, 300f, 420f, 300f, 301f)
        lasso(280f, 280f, 440f, 440f)
        menu(R.id.btn_to_shape)
        // The recognised square replaces the stroke as the board's only shape.
        settle(5000) { board.allList.any { it is Rectangle } }
        assertTrue(board.allList.single() is Rectangle)

        pen(300f, 500f, 300f, 520f, 300f, 540f, 300f, 560f, 300f, 580f) // "HI"
        pen(340f, 500f, 340f, 520f, 340f, 540f, 340f, 560f, 340f, 580f)
        pen(300f, 540f, 310f, 540f, 320f, 540f, 330f, 540f, 340f, 540f)
        pen(370f, 500f, 370f, 520f, 370f, 540f, 370f, 560f, 370f, 580f)
        lasso(280f, 480f, 400f, 600f)
        menu(R.id.btn_to_text)
        val candidates = { latestPopup.contentView as? LinearLayout }
        // Candidate texts arrive later as children of a LinearLayout popup; the wait allows up to
        // 10 s for at least one.
        settle(10000) { (candidates()?.childCount ?: 0) > 0 }
        val first = candidates()!!.getChildAt(0) as TextView
        first.performClick()
        settle()
        // The picked candidate becomes the only AI text shape, and the strokes are taken off the
        // board.
        assertEquals(first.text.toString(), board.allList.filterIsInstance<AiTextShape>().single().text)
        assertTrue(board.allList.none { it is NewCurv })
    }

    @Test
    fun strokesBecomeAnAutoDrawPicture() {
        pen(300f, 300f, 420f, 300f, 420f, 420f, 300f, 420f, 300f, 301f)
        lasso(280f, 280f, 440f, 440f)
        menu(R.id.btn_auto_draw)
        // Waits for the latest popup's result list to fill, then picks its first entry.
        settleClock(10000) { (latestPopup.contentView.findViewById<ViewGroup>(R.id.list)?.childCount ?: 0) > 0 }
        latestPopup.contentView.findViewById<ViewGroup>(R.id.list).getChildAt(0).performClick()
        settleClock(5000) { board.allList.any { it is AutoDrawResShape } }
        assertTrue(board.allList.any { it is AutoDrawResShape })
        assertTrue(board.allList.none { it is NewCurv })
    }

    @Test
    fun formulaFailureGivesTheStrokesTheirColourBack() {
        // Points the local server setting at port 1 of the loopback address, so the formula
        // request cannot connect.
        System.setProperty(LocalServer.SETTING, "127.0.0.1:1")
        pen(300f, 300f, 400f, 320f)
        val shape = board.allList[0]
        val colour = shape.cachePaint.color
        lasso(280f, 280f, 420f, 340f)
        menu(R.id.btn_formula)
        // The failure shows as the popup closing within 3 s.
        settle(3000) { !latestPopup.isShowing }
        // The stroke has the colour it had before the request, and it is still the only shape.
        assertEquals(colour, shape.cachePaint.color)
        assertEquals(listOf(shape), board.allList.toList())
    }

    @Test
    fun translationBackGivesEachTextItsOwnOriginal() {
        val hello = textBox("hello", 260f, 260f)
        val world = textBox("world", 260f, 400f)
        lasso(240f, 240f, 460f, 480f)
        // The target language is set before the panel opens, so translation begins without a
        // language being picked.
        TranslatePanel.vm!!.targetLang.value = Language("fr")
        menu(R.id.btn_translate)
        settle(5000) { hello.text != "hello" && world.text != "world" }
        popup(R.id.iv_back)
        // Each box gets back its own original, not the other box's.
        assertEquals("hello", hello.text)
        assertEquals("world", world.text)
    }

    @Test
    fun imageTextBecomesATextBox() {
        // A 240 by 80 px white bitmap with black "HELLO" at text size 48, baseline at y 60.
        val bitmap = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawText("HELLO", 20f, 60f, Paint().apply { textSize = 48f; color = Color.BLACK; isAntiAlias = true })
        }
        // Placed from (300, 300); the lasso below spans 280 to 560 by 280 to 400 around it.
        board.drawImageToCanvas(bitmap, 300f, 300f)
        settle()
        lasso(280f, 280f, 560f, 400f)
        menu(R.id.btn_text_ocr)
        settle(10000) { board.allList.any { it is TextEditShape } }
        // trim lets the recognised text carry surrounding whitespace.
        assertEquals("HELLO", board.allList.filterIsInstance<TextEditShape>().single().text.trim())
    }

    /**
     * Counts nodes along one link, starting node included; a head whose right neighbour has no
     * right gives 2.
     */
    private fun TableNode.count(next: (TableNode) -> TableNode?) = generateSequence(this, next).count()

    @Test
    fun tableMenusAddAndDeleteRowsAndColumnsAndTakeADroppedStroke() {
        // A 2 by 2 table pushed straight to the shape manager and redrawn before any stroke.
        val form = FormShape(2, 2)
        board.mShapeManager.push(form)
        board.invalidate_()
        pen(700f, 600f, 740f, 620f)
        val line = board.allList.last()
        lasso(680f, 580f, 760f, 640f)
        val cell = form.headNode.rectF
        // Drags the selected stroke's centre to the head cell's centre, holding at the end before
        // the lift; the cell must then hold the stroke.
        path(line.range.centerX(), line.range.centerY(), cell.centerX(), cell.centerY(), cell.centerX(), cell.centerY())
        assertTrue(line in form.headNode.shapes)

        val top = form.offsetTopRect
        // A tap near the left end of the top bar opens the column popup; columns are counted along
        // the head row's right links.
        path(top.left + 5f, top.centerY(), top.left + 5f, top.centerY())
        popup(R.id.form_add_column)
        assertEquals(3, form.headNode.count { it.right })
        // The bar's centre is read again after the add, while the left edge from before is reused.
        path(top.left + 5f, form.offsetTopRect.centerY(), top.left + 5f, form.offsetTopRect.centerY())
        popup(R.id.form_less_column)
        assertEquals(2, form.headNode.count { it.right })

        val left = form.offsetLeftRect
        // A tap near the top of the left bar opens the row popup; rows are counted along the head
        // column's bottom links.
        path(left.centerX(), left.top + 5f, left.centerX(), left.top + 5f)
        popup(R.id.form_add_row)
        assertEquals(3, form.headNode.count { it.bottom })
        path(left.centerX(), form.offsetLeftRect.top + 5f, left.centerX(), form.offsetLeftRect.top + 5f)
        popup(R.id.form_less_row)
        assertEquals(2, form.headNode.count { it.bottom })
    }

    companion object {
        /** Contact size of a fine pen (size x 1000 classifies the contact). */
        const val FINE = 0.005f
    }
}
