/*
 * Opens the main screen's popups and dialogs from their real buttons, then checks what each one
 * changes on the board, in preferences, in process-wide constants and on the test's server, which
 * the base screen provides together with activity, board, click, stroke and idle. The helpers find
 * the latest popup or dialog that Robolectric recorded, tap views only after asserting they are
 * fully visible and labelled, report slider releases and long presses by hand, and poll with until
 * wherever work runs on other threads. keepGlobals snapshots the pen manager and night mode and
 * points the upload constants at the server. restoreGlobals puts those values back and resets the
 * touch and shape flags, so the next test's board starts the same way. The sharing tests act as
 * the phone themselves, talking to the server over real HTTP and a WebSocket.
 */
package com.obnetec.whiteboard.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.entity.UserAction
import com.obnetec.umind.mvvm.common.PenListData
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.shape.Marker
import com.obnetec.umind.shape.Mask
import com.obnetec.umind.util.SharedPreferencesUtil
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.update.UpDateTipsDialog
import com.obnetec.whiteboard.ui.windows.AboutDialog
import com.obnetec.whiteboard.ui.windows.CreateFormPopDialog
import com.obnetec.whiteboard.ui.windows.EraserPopDialog
import com.obnetec.whiteboard.ui.windows.InsertPopDialog
import com.obnetec.whiteboard.ui.windows.MenuPopDialog
import com.obnetec.whiteboard.ui.windows.RqCodeToolsMenuPopDialog
import com.obnetec.whiteboard.ui.windows.SettingPopupDialog
import com.obnetec.whiteboard.ui.windows.ThresholdSettingDialog
import com.obnetec.whiteboard.ui.windows.page.PageAllPopupDialog
import com.obnetec.whiteboard.ui.windows.page.PageMainPopupDialog
import com.obnetec.whiteboard.ui.windows.pen.ColorPalettePopupDialog
import com.obnetec.whiteboard.ui.windows.pen.PenPopupDialog
import com.obnetec.whiteboard.ui.windows.shape.ShapePopDialog
import com.obnetec.whiteboard.ui.windows.tools.ToolsPopDialog
import com.obnetec.whiteboard.ui.widget.RulerView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/** The popups and dialogs of the main screen, opened from its buttons as a person does. */
class PopupJobsTest : BoardScreen() {
    /**
     * The pen manager kept as JSON text, so restoring it builds a fresh object from this snapshot
     * and is unaffected by anything the test changes on the live one.
     */
    private lateinit var pens: String
    /**
     * Overwritten in keepGlobals before any test reads it.
     */
    private var night = 0

    @Before
    fun keepGlobals() {
        pens = Gson().toJson(PenManagerKit.penManager)
        night = AppCompatDelegate.getDefaultNightMode()
        // The upload addresses were read from the server setting when first used; this test's server is another.
        Constant.UPLOAD_PHOTO = server.hostPort()
        Constant.UPLOAD_URL = "http://${server.hostPort()}/upload?mac=%s&appName=UMind"
        Constant.UPLOAD_EXCEPTION = "http://${server.hostPort()}/show-file?mac=%s&fileids=%s"
        // The host hands the board a network with internet access.
        val net = activity.getSystemService(android.net.ConnectivityManager::class.java)
        // The active network is given NET_CAPABILITY_INTERNET, so code that inspects its
        // capabilities finds internet access.
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // Runs the main-thread work queued by the setup above before the test body starts.
        idle()
    }

    @After
    fun restoreGlobals() {
        // Pen state, touch flags and the theme live in process-wide objects other tests' boards read.
        PenManagerKit.penManager = Gson().fromJson(pens, PenListData::class.java)
        // These flags go back to fixed values rather than to what keepGlobals saw:
        // checkWriteWhileErase true, the others false, and shape 0.
        Constant.GlobalConstant.isPressure = false
        Constant.GlobalConstant.fingerSelect = false
        Constant.GlobalConstant.isMistoucch = false
        Constant.GlobalConstant.checkWriteWhileErase = true
        UserAction.shape = 0
        AppCompatDelegate.setDefaultNightMode(night)
    }


    /**
     * The most recent PopupWindow in the whole application, so after a tap that opens a nested
     * popup this returns the inner one; tests compare it with the previous popup to tell whether a
     * new window appeared.
     */
    private fun popup(): PopupWindow = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow

    /**
     * Fails with a NullPointerException when no dialog has been created yet.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!

    /**
     * Null both when there is no dialog and when the latest one has been dismissed, which makes it
     * a condition until can poll.
     */
    private fun shown(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * The reified type lets filterIsInstance check at runtime; only the activity's own fragment
     * list is searched, and the first match wins.
     */
    private inline fun <reified T : DialogFragment> fragment(): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /** Taps the view as a person does: it has to be on the screen, whole, and a text button has to say what it does. */
    private fun View.tap(id: Int) {
        val view = findViewById<View>(id)
        val seen = android.graphics.Rect()
        // getGlobalVisibleRect is false for a hidden view, and comparing the visible part with the
        // full size also fails a partly clipped one: a 100-pixel-wide button with only 60 pixels
        // on screen does not pass.
        assertTrue(resources.getResourceEntryName(id) + " is not on the screen",
            view.getGlobalVisibleRect(seen) && seen.width() == view.width && seen.height() == view.height)
        // Views that are not TextViews, and CompoundButtons such as checkboxes, pass without text;
        // any other TextView with blank text fails.
        assertTrue(resources.getResourceEntryName(id) + " has no label", view !is TextView || view is android.widget.CompoundButton || view.text.isNotBlank())
        // idle after the click runs whatever the listener posted, such as opening the next popup,
        // before the caller looks at the screen.
        view.performClick()
        idle()
    }

    /**
     * The visibility check then measures against the popup's own window.
     */
    private fun PopupWindow.tap(id: Int) = contentView.tap(id)

    /** The item view at [i], laying the list's window out first if nothing has yet. */
    private fun RecyclerView.item(i: Int): View {
        // A RecyclerView binds holders only during layout, so a window not yet laid out has none;
        // one pass is forced. A position beyond what fits is still null and the !! below fails.
        if (findViewHolderForAdapterPosition(i) == null) layOut()
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.layOut() {
        val root = rootView
        // AT_MOST lets the root take the size it asks for, up to 1280 by 800 pixels.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST)
        )
        // Laying out at the origin with the measured size gives every child a position, and the
        // list binds its holders.
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }

    private fun RecyclerView.tapItem(i: Int) {
        // The item is clicked directly, without the visibility and label checks that tap makes.
        item(i).performClick()
        idle()
    }

    /** A slider let go at [value]. */
    private fun SeekBar.slide(value: Int) {
        // Setting progress in code reports a change not made by the user, so the private listener
        // is fetched by reflection and told that a drag started and stopped, as a finger would.
        progress = value
        val listener = SeekBar::class.java.getDeclaredField("mOnSeekBarChangeListener")
            .apply { isAccessible = true }.get(this) as SeekBar.OnSeekBarChangeListener
        listener.onStartTrackingTouch(this)
        listener.onStopTrackingTouch(this)
        idle()
    }

    private fun longPress(view: View) {
        // One downTime for both events makes them a single gesture.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // The main looper's clock moves past the long-press timeout, by 100 ms more than it (a 400
        // ms timeout moves it 500 ms), so the view's pending long-press callback runs before the
        // finger lifts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // The up carries the advanced uptime; (5, 5) lies just inside the view's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle()
    }

    /** Runs the main thread until [done] holds (uploads and downloads run on their own threads). */
    private fun until(why: () -> String = { "" }, done: () -> Boolean) {
        // The limit is 20 seconds of wall-clock time, because the other threads run in real time
        // while the loopers' clocks are moved by hand.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // scheduled work runs with the clock; the board draws on its own thread
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            shadowOf(board.mDrawManager.h.looper).idle()
            if (done()) return
            // A real pause gives upload, download and decode threads time to progress between
            // polls.
            Thread.sleep(20)
        }
        // why is called only here, on timeout, so the message can include state read at that
        // moment, such as the latest toast.
        fail("timed out " + why())
    }

    private fun menu(): MenuPopDialog {
        click(R.id.ll_menu)
        return popup() as MenuPopDialog
    }

    private fun decodeQr(dialog: Dialog): String {
        // The QR image must be a BitmapDrawable; any other drawable fails the cast.
        val bitmap = (dialog.findViewById<ImageView>(com.obnetec.umind.R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // PURE_BARCODE tells ZXing that the image holds only the code, so no search for it is
        // made. decode throws when nothing can be read, which fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun aboutShowsTheVersionAndTappingItAsksForAnUpdate() {
        // A name file and an apk are placed under the server's update folder, so the update check
        // that the version tap starts finds something to offer.
        File(server.dir("update"), "app/com.obnetec.umind/name.txt").apply { parentFile!!.mkdirs(); writeText("UMind") }
        File(server.dir("update"), "app/com.obnetec.umind/bate/137_4.2.3.apk").apply { parentFile!!.mkdirs(); writeText("apk 137") }
        menu().tap(R.id.about)
        val about = popup() as AboutDialog
        assertTrue(about.isShowing)
        // endsWith lets any text before the version number pass.
        assertTrue(about.contentView.findViewById<TextView>(R.id.version).text.endsWith("4.2.2"))
        about.tap(R.id.version)
        // The update check runs off the main thread, so the tips dialog is polled for rather than
        // checked once.
        until { shown() is UpDateTipsDialog }
    }

    @Test
    fun mainMenuItemsReachTheirActions() {
        menu().tap(R.id.open)
        // Open has to start some activity for a result; reading nextStartedActivityForResult also
        // takes it off Robolectric's list.
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
        for (item in listOf(R.id.save, R.id.export)) {
            menu().tap(item)
            val saveTip = popup()
            // For save and export, this only requires that a different popup opened and is
            // showing.
            assertTrue(saveTip !is MenuPopDialog && saveTip.isShowing)
            saveTip.dismiss()
        }
        menu().tap(R.id.setting)
        assertTrue(popup() is SettingPopupDialog)
        popup().dismiss()
        val m = menu()
        m.tap(R.id.ll_qr)
        assertTrue(popup() is RqCodeToolsMenuPopDialog)
        // The QR submenu opens over the menu, and the menu stays showing, so both are dismissed.
        assertTrue(m.isShowing)
        popup().dismiss()
        m.dismiss()
        menu().tap(R.id.mail)
        assertNotNull(dialog().findViewById<EditText>(R.id.file_name))
        dialog().dismiss()
        menu().tap(R.id.quit)
        assertTrue(dialog().isShowing)
        // Quit shows a dialog, and the activity does not start finishing on that tap alone.
        assertTrue(activity.isFinishing.not())
    }

    @Test
    fun settingsTogglesPersistTakeEffectAndOpenTheirDialogs() {
        menu().tap(R.id.setting)
        var settings = popup() as SettingPopupDialog
        for ((box, key) in listOf(R.id.cb_draw_01 to Constant.WRITE_WHILE_ERASE, R.id.cb_finger to Constant.FINGER_SELECT, R.id.cb_mistouch to Constant.MISTOUCH_SELECT)) {
            // The default for the read is true for the write-while-erase box and false for the
            // other two, the same values restoreGlobals puts the flags back to.
            val before = SharedPreferencesUtil.get(activity, key, box == R.id.cb_draw_01) as Boolean
            settings.tap(box)
            // before is passed as the default, so if the tap stored nothing, the read returns
            // before and the assertion fails.
            assertEquals(!before, SharedPreferencesUtil.get(activity, key, before))
        }
        // Going from the defaults (true, false, false), one tap each leaves the flags at false,
        // true and true; this holds only when each toggle started at its default.
        assertFalse(Constant.GlobalConstant.checkWriteWhileErase)
        assertTrue(Constant.GlobalConstant.fingerSelect)
        assertTrue(Constant.GlobalConstant.isMistoucch)
        menu().tap(R.id.setting)
        popup().tap(R.id.view_threshold)
        assertTrue(dialog() is ThresholdSettingDialog && dialog().isShowing)
        dialog().dismiss()
        menu().tap(R.id.setting)
        settings = popup() as SettingPopupDialog
        settings.tap(R.id.view_translation)
        assertNotNull(fragment<com.obnetec.umind.translate.TranslateLanguageSettingsFragmentDialog>())
        settings.tap(R.id.view_background)
        assertNotNull(fragment<com.obnetec.whiteboard.ui.windows.background.Background2Dialog>())
        // the dark theme, last: it changes the screen's theme
        menu().tap(R.id.setting)
        settings = popup() as SettingPopupDialog
        // The test compares the mode before and after the tap, because the starting mode depends
        // on what was last set.
        val dark = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
        settings.tap(R.id.cb_light_night)
        assertEquals(!dark, AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
        assertFalse(settings.isShowing)
    }

    @Test
    fun thresholdRefusesAnInvertedRangeSavesAValidOneAndResets() {
        menu().tap(R.id.setting)
        popup().tap(R.id.view_threshold)
        val d = dialog() as ThresholdSettingDialog
        val fineMin = d.findViewById<EditText>(R.id.fine_pen_threshold_min)
        val fineMax = d.findViewById<EditText>(R.id.fine_pen_threshold_max)
        val eraser = d.findViewById<EditText>(R.id.eraser_threshold_min)
        // The saved range as the dialog showed it on opening, kept as text for the reset check.
        val (min, max) = fineMin.text.toString() to fineMax.text.toString()
        // an inverted range is refused and the dialog stays
        fineMin.setText(max)
        fineMax.setText(min)
        d.findViewById<View>(R.id.pop_threshold_confirm).performClick()
        idle()
        assertTrue(d.isShowing)
        // The tip view is shown along with the refusal.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tip).visibility)
        // an emptied maximum counts as zero and is refused the same way
        fineMax.setText("")
        d.findViewById<View>(R.id.pop_threshold_confirm).performClick()
        idle()
        assertTrue(d.isShowing)
        // reset brings back the saved fine range
        d.findViewById<View>(R.id.btn_fine_reset).performClick()
        idle()
        // The values are compared as floats, so "3" and "3.0" count as equal after the reset.
        assertEquals(min.toFloat(), fineMin.text.toString().toFloat())
        assertEquals(max.toFloat(), fineMax.text.toString().toFloat())
        // a larger eraser threshold is measured with a press on the input area, saved and applied to the board
        d.window!!.decorView.tap(R.id.btn_eraser_detection)
        val input = d.findViewById<View>(R.id.touch_input)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            // Down, move and up at one point, each with pressure 1 and touch size 0.06, so the
            // press has no movement.
            input.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, 50f, 1f, 0.06f, 0, 1f, 1f, 0, 0))
        d.window!!.decorView.tap(R.id.confirm)
        val value = 60f
        // The measurement's confirm writes the measured value into the eraser field.
        assertEquals(value, eraser.text.toString().toFloat())
        // The saved value has to reach three places: Constant.JUDGE_AREA, the board's threshold
        // and the pen manager's eraser range.
        d.window!!.decorView.tap(R.id.pop_threshold_confirm)
        assertFalse(d.isShowing)
        assertEquals(value, Constant.JUDGE_AREA)
        assertEquals(value, board.threshold)
        assertEquals(value, PenManagerKit.penManager.touchRange.eraserRange)
    }

    @Test
    fun penPopupChangesReachTheNextStroke() {
        click(R.id.ll_pan)
        val pen = popup() as PenPopupDialog
        assertTrue(pen.isShowing)
        // Position 3 is the fourth colour; the check below expects resource pen_4.
        pen.contentView.findViewById<RecyclerView>(R.id.color_list).tapItem(3)
        pen.contentView.findViewById<SeekBar>(R.id.pop_pen_seekbar).slide(12)
        stroke(FINE, 300f, 300f, 600f, 320f)
        val stroke = board.allList.last()
        val red = ContextCompat.getColor(activity, com.obnetec.umind.R.color.pen_4)
        // OR-ing 0xFF000000 into both sides forces full alpha, so only red, green and blue are
        // compared.
        assertEquals(red or 0xFF000000.toInt(), stroke.cachePaint.color or 0xFF000000.toInt())
        // The width after the slide to 12, kept to compare with the width after the slide to 30.
        val thin = stroke.cachePaint.strokeWidth
        pen.contentView.findViewById<SeekBar>(R.id.pop_pen_seekbar).slide(30)
        // Alpha at 50; the check below only requires that the stroke is no longer opaque.
        pen.contentView.findViewById<SeekBar>(R.id.pop_pen_alpha_seekbar).slide(50)
        stroke(FINE, 300f, 400f, 600f, 420f)
        assertTrue(board.allList.last().cachePaint.strokeWidth > thin)
        assertTrue(Color.alpha(board.allList.last().cachePaint.color) < 255)
        // the custom palette
        pen.tap(R.id.color_palette)
        val palette = popup() as ColorPalettePopupDialog
        palette.contentView.findViewById<RecyclerView>(R.id.color_list).tapItem(0)
        stroke(FINE, 300f, 500f, 600f, 520f)
        // The palette's first colour is HSV (0, 1, 0.35): hue 0, full saturation, value 0.35,
        // about RGB (89, 0, 0). Masking with 0xFFFFFF drops alpha from the comparison.
        assertEquals(Color.HSVToColor(floatArrayOf(0f, 1f, 0.35f)) and 0xFFFFFF, board.allList.last().cachePaint.color and 0xFFFFFF)
        // mask and marker pens
        pen.tap(R.id.view_mask_pan)
        stroke(FINE, 300f, 600f, 600f, 620f)
        assertTrue(board.allList.last() is Mask)
        pen.tap(R.id.view_marker_pan)
        stroke(FINE, 700f, 300f, 900f, 320f)
        assertTrue(board.allList.last() is Marker)
        // pressure and the AI shape pen
        pen.tap(R.id.iv_pressure)
        assertTrue(Constant.GlobalConstant.isPressure)
        pen.tap(R.id.iv_shape)
        assertEquals(36, board.shape)
    }

    @Test
    fun eraserPopupErasesByAreaAndClears() {
        stroke(FINE, 300f, 300f, 600f, 320f)
        val eraser = activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_eraser)
        longPress(eraser) // selects the eraser
        longPress(eraser) // opens its popup
        assertTrue(popup() is EraserPopDialog && popup().isShowing)
        popup().tap(R.id.pop_eraser_area)
        assertEquals(8, board.status)
        longPress(eraser)
        popup().tap(R.id.ll_clear)
        // Clear removes every shape, including the stroke drawn at the start.
        assertTrue(board.allList.isEmpty())
    }

    @Test
    fun insertPopupEntriesReachTheActivity() {
        val tools = activity.binding.mainToolsMenu
        fun insert(): InsertPopDialog {
            tools.findViewById<View>(R.id.ll_insert).performClick()
            idle()
            return popup() as InsertPopDialog
        }
        // the tool grid: the ruler, second after the AI
        Constant.GlobalConstant.rulerView = null
        insert().contentView.findViewById<RecyclerView>(R.id.recyclerView).tapItem(1)
        assertNotNull(Constant.GlobalConstant.rulerView)
        insert().tap(R.id.shape)
        assertTrue(popup() is ShapePopDialog)
        popup().dismiss()
        insert().tap(R.id.table)
        assertTrue(popup() is CreateFormPopDialog)
        popup().dismiss()
        insert().tap(R.id.photo)
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
        insert().tap(R.id.pdf)
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
        // web_phet and periodic_table each add one child view to the container.
        val views = activity.binding.containerView.childCount
        insert().tap(R.id.web_phet)
        insert().tap(R.id.periodic_table)
        assertEquals(views + 2, activity.binding.containerView.childCount)
        insert().tap(R.id.phone_share)
        assertNotNull(fragment<com.obnetec.whiteboard.ui.share.FromPhonePictureDialog>())
        // the recently used row, shown on the next open, keeps the last five, newest first
        insert().dismiss()
        // More than five entries are used above, so the queue has dropped older ones; the phone
        // share, used last, is first.
        val recent = InsertPopDialog.recentUseQueue.getItems()
        assertEquals(5, recent.size)
        assertEquals("from_phone_share", recent.first().nameStr)
        // a closed popup no longer follows the shared list
        assertFalse(InsertPopDialog.recentUseData.hasObservers())
    }

    @Test
    fun backgroundDialogPreviewsRestoresOnCancelAndAppliesToAllPages() {
        // A second page is made, so the apply-to-all step has more than one page to reach.
        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_new_page).performClick()
        idle()
        // (5, 5) samples the background near the corner, away from any stroke.
        val original = board.bgBitmap.getPixel(5, 5)
        activity.binding.ivBgColor.performClick()
        idle()
        var bg = fragment<com.obnetec.whiteboard.ui.windows.background.Background2Dialog>()!!
        val colors = bg.requireView().findViewById<RecyclerView>(R.id.list_color)
        colors.tapItem(2)
        // The background is redrawn off the main thread, so the preview colour is polled for.
        until { board.bgBitmap.getPixel(5, 5) != original }
        val picked = board.bgBitmap.getPixel(5, 5)
        // Cancel has to bring back the background from before the preview.
        bg.requireView().tap(R.id.cancel)
        until { board.bgBitmap.getPixel(5, 5) == original }

        activity.binding.ivBgColor.performClick()
        idle()
        bg = fragment()!!
        bg.requireView().findViewById<RecyclerView>(R.id.list_color).tapItem(2)
        bg.requireView().tap(R.id.tv_all)
        bg.requireView().tap(R.id.confirm)
        until { board.bgBitmap.getPixel(5, 5) == picked }
        // A page whose bitmap is still null makes the comparison false, so until keeps waiting for
        // it.
        until { PageManagerKit.getPages().all { it.bitmap?.getPixel(0, 0) == picked } }
    }

    @Test
    fun pageListSelectsDeletesAndOpensAllPages() {
        // With no page stored yet, before is 1, and the two new pages make 3.
        val before = maxOf(PageManagerKit.getPages().size, 1) // the page on screen is stored once another comes
        val newPage = activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_new_page)
        newPage.performClick(); idle()
        newPage.performClick(); idle()
        assertEquals(before + 2, PageManagerKit.getPages().size)
        click(R.id.ll_list_page)
        val pages = popup() as PageMainPopupDialog
        val list = pages.contentView.findViewById<RecyclerView>(R.id.list_page)
        assertEquals(before + 2, list.adapter!!.itemCount)
        list.tapItem(0)
        // Choosing a page closes the list popup.
        assertFalse(pages.isShowing)
        assertEquals(1, PageManagerKit.getCurrPageIndex())
        click(R.id.ll_list_page)
        (popup() as PageMainPopupDialog).contentView.findViewById<RecyclerView>(R.id.list_page).item(0)
            .findViewById<View>(R.id.img_del).performClick()
        idle()
        assertEquals(before + 1, PageManagerKit.getPages().size)
        // popup() is still the page list, since the delete opened no other window.
        popup().tap(R.id.tv_all_page)
        val all = fragment<PageAllPopupDialog>()!!
        assertEquals(before + 1, all.requireView().findViewById<RecyclerView>(R.id.list_page).adapter!!.itemCount)
    }

    @Test
    fun pageListShowsEachPageDrawn() {
        stroke(FINE, 300f, 200f, 900f, 200f)
        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_new_page).performClick()
        idle()
        click(R.id.ll_list_page)
        val list = popup().contentView.findViewById<RecyclerView>(R.id.list_page)
        // each thumbnail shows its page: the background, and the first page's stroke
        val pages = PageManagerKit.getPages()
        // (5, 5) is background on every page, so a black pixel there means the thumbnail shows
        // nothing.
        for (page in pages) assertNotEquals(Color.BLACK, page.thumbnail.getPixel(5, 5))
        // The first stroke runs from x 300 to 900 at y 200, so (600, 200) lies on it and has to
        // differ from the background at (5, 5).
        assertNotEquals(pages[0].thumbnail.getPixel(600, 200), pages[0].thumbnail.getPixel(5, 5))
        // each item is as wide as the strip makes it (96 dp), not the strip's width
        assertEquals(96 * activity.resources.displayMetrics.density, list.item(0).width.toFloat(), 10f)
    }

    @Test
    fun toolsShapeAndTablePopupsPutTheirChoiceOnTheBoard() {
        click(R.id.ll_tools)
        (popup() as ToolsPopDialog).contentView.findViewById<RecyclerView>(R.id.recyclerView).tapItem(0)
        // Either a view tagged with RulerView's simple name in the container or a set global ruler
        // counts as the ruler being placed.
        assertTrue(activity.binding.containerView.findViewWithTag<View>(RulerView::class.simpleName) != null || Constant.GlobalConstant.rulerView != null)

        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_insert).performClick()
        idle()
        popup().tap(R.id.shape)
        (popup() as ShapePopDialog).contentView.findViewById<RecyclerView>(R.id.base_shape).tapItem(1)
        // restoreGlobals puts the shape back to 0 after the test.
        assertNotEquals(0, UserAction.shape)

        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_insert).performClick()
        idle()
        popup().tap(R.id.table)
        val table = popup() as CreateFormPopDialog
        val grid = (table.contentView.findViewById<android.view.ViewGroup>(R.id.container)).getChildAt(0)
        // The grid is laid out by hand at 800 by 800, so (250, 250) falls inside it, and the down
        // and up at that point act as one tap.
        grid.layout(0, 0, 800, 800)
        val t = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250f, 250f, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250f, 250f, 0))
        idle()
        assertTrue(board.allList.last() is com.obnetec.umind.shape.FormShape)
    }

    @Test
    fun pagesAreSharedByQrCloudAndMailAndPicturesComeFromAPhone() {
        stroke(FINE, 300f, 300f, 600f, 320f)
        // QR of the current page
        click(R.id.ll_qr)
        popup().tap(R.id.tv_current)
        // The QR needs an upload off the main thread, so it is polled for, and on timeout the
        // latest toast is added to the message to show what the board reported.
        until({ "toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() }) { shown()?.findViewById<View>(com.obnetec.umind.R.id.iv_qr_code) != null }
        val url = decodeQr(dialog())
        // The address in the QR has to point at the test's server, and fetching it has to return
        // HTTP 200, which shows that the upload landed.
        assertTrue(url, url.startsWith(server.baseUrl()))
        assertEquals(200, OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.code })
        dialog().dismiss()

        // cloud
        menu().tap(R.id.cloud)
        until({ "toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() }) { shown()?.findViewById<View>(com.obnetec.umind.R.id.iv_qr_code) != null }
        assertTrue(decodeQr(dialog()).startsWith(server.baseUrl()))
        dialog().dismiss()

        // mail
        menu().tap(R.id.mail)
        val mail = dialog()
        mail.findViewById<EditText>(R.id.email).setText("teacher@example.com")
        mail.findViewById<View>(R.id.confirm).performClick()
        var sent: android.content.Intent? = null
        // generateSequence drains the started activities until none is left and keeps the first
        // chooser; the result is assigned inside the lambda, since until returns no value.
        until { sent = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == android.content.Intent.ACTION_CHOOSER }; sent != null }
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val mailIntent = sent!!.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("teacher@example.com", mailIntent.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)!!.single())

        // a picture from a phone
        click(R.id.ll_insert)
        popup().tap(R.id.phone_share)
        val share = fragment<com.obnetec.whiteboard.ui.share.FromPhonePictureDialog>()!!
        // The code appears only once the board has it, which happens off the main thread.
        until { share.view?.findViewById<TextView>(R.id.scan_code)?.text?.isNotEmpty() == true }
        val code = share.requireView().findViewById<TextView>(R.id.scan_code).text.toString()
        val png = png(Color.BLUE)
        val client = OkHttpClient()
        // The test plays the phone: it posts a PNG to the server's upload address and reads the
        // stored file's url from the JSON reply.
        val uploaded = client.newCall(
            Request.Builder().url("${server.baseUrl()}/upload?mac=phone").post(
                MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", "photo.png", png.toRequestBody("image/png".toMediaType())).build()
            ).build()
        ).execute().use { JSONObject(it.body!!.string()).getString("url") }
        // Connecting at /ws/file-transfer/ followed by the code shown joins the transfer the board
        // is waiting on.
        val phone = client.newWebSocket(Request.Builder().url("ws://${server.hostPort()}/ws/file-transfer/$code").build(), object : WebSocketListener() {})
        // A short real pause before the message is sent.
        Thread.sleep(300)
        phone.send(JSONObject().put("url", uploaded).put("name", "photo.png").toString())
        // the board fetches the picture the phone names and hands it to the insert
        until { File(activity.cacheDir, "phone_share/photo.png").length() == png.size.toLong() }
        // 1000 is the WebSocket code for a normal closure.
        phone.close(1000, null)
        // and inserts it on the board (decoded by Glide on its own threads, handed back to the main one)
        until { board.allList.any { it is com.obnetec.umind.shape.BitmapShape } }
    }

    /**
     * A solid 40 by 40 PNG at quality 100; PNG is lossless, so the decoded pixels equal the colour
     * exactly, which the exact GREEN check below relies on.
     */
    private fun png(color: Int): ByteArray = ByteArrayOutputStream().also {
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
            .apply { eraseColor(color) }.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Test
    fun backgroundDialogAddsAColourTakesAPatternAndImportsAndDeletesAPicture() {
        activity.binding.ivBgColor.performClick()
        idle()
        val bg = fragment<com.obnetec.whiteboard.ui.windows.background.Background2Dialog>()!!
        // a colour added from the palette joins the list before the Add item and can be chosen
        val colors = bg.requireView().findViewById<RecyclerView>(R.id.list_color)
        // The Add item is last, at count - 1, and tapping it opens the palette.
        val count = colors.adapter!!.itemCount
        colors.tapItem(count - 1)
        (popup() as ColorPalettePopupDialog).contentView.findViewById<RecyclerView>(R.id.color_list).tapItem(0)
        // The new colour takes position count - 1 and pushes Add to count, so the next tap at
        // count - 1 chooses the new colour.
        until { colors.adapter!!.itemCount == count + 1 }
        colors.tapItem(count - 1)
        // The same HSV colour that the pen palette test expects from the palette's first item.
        val added = Color.HSVToColor(floatArrayOf(0f, 1f, 0.35f))
        until { board.bgBitmap.getPixel(5, 5) == added }
        // a pattern over it
        bg.requireView().findViewById<RecyclerView>(R.id.list_shape).tapItem(0)
        // The pattern drawn over the colour changes the pixel at (5, 5).
        until { board.bgBitmap.getPixel(5, 5) != added }
        // a picture from the system picker, answered as the picker does: a content address
        val pictures = bg.requireView().findViewById<RecyclerView>(R.id.list_picture)
        val last = pictures.adapter!!.itemCount
        bg.requireView().tap(R.id.iv_add_picture)
        // The add tap started an activity for a result; its intent is answered below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val uri = android.net.Uri.parse("content://com.android.providers.media.documents/document/image%3A7")
        // The content resolver is given the green PNG for this address, so opening an input stream
        // on it returns those bytes.
        shadowOf(activity.contentResolver).registerInputStream(uri, java.io.ByteArrayInputStream(png(Color.GREEN)))
        // RESULT_OK with the address as data is delivered to the activity.
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
        until { pictures.adapter!!.itemCount == last + 1 } // the list takes it after its diff
        pictures.tapItem(last)
        bg.requireView().tap(R.id.confirm)
        until { board.bgBitmap.getPixel(5, 5) == Color.GREEN }
        // kept as the chosen background
        until { SharedPreferencesUtil.get(activity, "select_bg_tab", 0) == com.obnetec.whiteboard.ui.windows.background.BackgroundTabEnum.PicturePath.ordinal }
        // deleted again from a new dialog
        activity.binding.ivBgColor.performClick()
        idle()
        val list = fragment<com.obnetec.whiteboard.ui.windows.background.Background2Dialog>()!!.requireView()
            .findViewById<RecyclerView>(R.id.list_picture)
        assertEquals(last + 1, list.adapter!!.itemCount)
        list.item(last).findViewById<View>(R.id.delete_button).performClick()
        idle()
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        until { list.adapter!!.itemCount == last }
        // The imported copy in the background folder is gone, leaving it empty; if the folder did
        // not exist, list() would return null and !! would fail.
        assertEquals(0, File(activity.filesDir, "background").list()!!.size)
    }

    @Test
    fun allPagesDialogReordersPagesByDrag() {
        val newPage = activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_new_page)
        newPage.performClick(); idle()
        newPage.performClick(); idle()
        click(R.id.ll_list_page)
        popup().tap(R.id.tv_all_page)
        val pages = PageManagerKit.getPages().toList()
        // Three pages: the page on the board plus the two new ones.
        assertEquals(3, pages.size)
        val list = fragment<PageAllPopupDialog>()!!.requireView().findViewById<RecyclerView>(R.id.list_page)
        // the page on the board (the last) is pressed long, then dragged onto the first and let go
        val from = list.item(2)
        val to = list.item(0)
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0))
            // The list is laid out again after each event, so items can move between moves.
            list.layOut()
            idle()
        }
        // The drag starts at the centre of the third item.
        val x0 = from.left + from.width / 2f
        val y0 = from.top + from.height / 2f
        touch(MotionEvent.ACTION_DOWN, x0, y0)
        // The long click is sent straight after the down instead of waiting for the timeout.
        from.performLongClick()
        idle()
        // a little past the first page's place, as a hand overshoots
        val x1 = to.left + to.width / 2f - 20f
        val y1 = to.top + to.height / 2f
        // Ten equal steps: step i lies i/10 of the way, so step 5 is halfway.
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        touch(MotionEvent.ACTION_UP, x1, y1)
        // One second of main-looper time passes, so work posted after the drop runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The dragged third page comes first, and the other two keep their order.
        assertEquals(listOf(pages[2], pages[0], pages[1]), PageManagerKit.getPages())
        // the page on the board is still the current one, now first
        assertEquals(1, PageManagerKit.getCurrPageIndex())
    }
}
