/*
 * Runs file jobs end to end through the main screen's menus, popups and dialogs, then checks the
 * outcome on disk, in the board's bitmaps and shape lists, and in floating windows. Before each
 * test a host picker activity is registered, so the app's pick intents resolve, and pick answers
 * whatever the app started for a result with a file Uri. The helpers chain in a fixed order: menu
 * or insert opens a popup and picks an entry, save then fills folder, name and type and waits for
 * a new toast. Every wait goes through waitFor, which idles and sleeps until its condition holds
 * or 30 seconds pass.
 */
package com.obnetec.whiteboard.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.shape.BitmapShape
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingGroupView
import com.obnetec.whiteboard.ui.windows.floatingWindow.PdfFloating
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.ObjectOutputStream
import java.security.Permission

/**
 * Saving, opening, exporting and inserting files, the file browser, quitting and scenes, each
 * started from the main screen as a person starts it. Files live in a temporary folder; the
 * system file picker is a host activity whose answer the test gives.
 */
class FileJobsTest : BoardScreen() {

    /**
     * A fresh folder for each test, removed after it, so saved names like board.dzd never collide
     * across tests.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Registers one picker component in the shadow package manager for both get-content and
     * open-document-tree intents, so the app's file and folder pickers find an activity to start.
     */
    @Before
    fun hostPicker() {
        val pm = shadowOf(app.packageManager)
        val picker = ComponentName("host.files", "host.files.Picker")
        pm.addActivityIfNotPresent(picker)
        // The data type of any kind plus the openable category lets any content pick match this
        // filter.
        pm.addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_OPENABLE); addDataType("*/*")
        })
        pm.addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_OPEN_DOCUMENT_TREE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun savedBoardOpensAgainWithItsPagesShapesAndBackgrounds() {
        // A solid red background on the first page; the pixel at (50, 50) lies away from every
        // stroke, so it later shows the background alone.
        board.setBbBitmap(solid(Color.RED), Color.RED)
        stroke(FINE, 100f, 200f, 600f, 200f)
        stroke(FINE, 100f, 400f, 600f, 400f)
        // A second page, which gets its own blue background and a single stroke.
        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_new_page).performClick()
        settle()
        board.setBbBitmap(solid(Color.BLUE), Color.BLUE)
        stroke(FINE, 100f, 300f, 600f, 300f)
        // Mailing the pages saves them without a notice; the saves after it give theirs.
        menu(R.id.mail)
        // Fills and confirms the mail dialog; the app then starts a chooser, which the next line
        // waits for.
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.email).setText("teacher@example.com")
            findViewById<View>(R.id.confirm).performClick()
        }
        waitFor { shadowOf(activity).nextStartedActivity?.action == Intent.ACTION_CHOOSER }

        // Two saves under one name: the first writes board.dzd, the second must pick board(1).dzd.
        save(tmp.root, "board")
        save(tmp.root, "board")
        assertTrue(File(tmp.root, "board.dzd").isFile)
        // The same name again gets a number.
        assertTrue(File(tmp.root, "board(1).dzd").isFile)

        // A third page exists before opening, so the page count of 2 afterwards shows the file
        // replaced the pages.
        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_new_page).performClick()
        settle()
        menu(R.id.open)
        pick(File(tmp.root, "board.dzd"))
        confirmOpen()
        // Two shapes on the current page means the first page's two strokes came back.
        waitFor { PageManagerKit.pageManager.getPageCount() == 2 && board.allList.size == 2 }
        assertEquals(Color.RED, board.bitmap.getPixel(50, 50))
        // The second page keeps its own background.
        pageButton(R.id.ll_next_page)
        // The second page holds only its one stroke.
        assertEquals(1, board.allList.size)
        assertEquals(Color.BLUE, board.bitmap.getPixel(50, 50))

        // A file holding classes other than a board's is refused before they load, and its progress closes.
        val foreign = tmp.newFile("foreign.dzd").apply { ObjectOutputStream(outputStream()).use { it.writeObject(File("x")) } }
        // This file holds a serialized File object instead of a board.
        menu(R.id.open)
        pick(foreign)
        confirmOpen()
        val progress = ShadowDialog.getLatestDialog()
        // The latest dialog has no confirm button, so it is the progress box rather than the open
        // confirmation.
        assertNull(progress.findViewById<View>(com.obnetec.umind.R.id.pop_exit_yes))
        waitFor { !progress.isShowing }
    }

    @Test
    fun tableOfTheSecondPageStaysOffTheFirstWhenTheFileOpens() {
        stroke(FINE, 100f, 100f, 600f, 100f)
        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_new_page).performClick()
        settle()
        // Copies the table's range before the board changes, so later reads do not follow the live
        // shape.
        val table = RectF(insertTable().range)
        save(tmp.root, "table")

        menu(R.id.open)
        pick(File(tmp.root, "table.dzd"))
        confirmOpen()
        // One shape is the first page's stroke; the table must stay on page two.
        waitFor { PageManagerKit.pageManager.getPageCount() == 2 && board.allList.size == 1 }
        // One more settle so drawing finishes before pixels are counted.
        settle()
        // The page label shows the first of two pages.
        assertEquals("1/2", activity.binding.mainSwitchMenu.findViewById<TextView>(R.id.page_info).text.toString())
        // No ink inside the table's range on page one, counting a 2 pixel margin around it.
        assertEquals(0, inkedIn(table))
    }

    @Test
    fun emptyNameIsRefusedAndAFailedSaveClosesItsProgress() {
        // Confirms the save form with an empty name.
        menu(R.id.save)
        val form = popup()
        form.findViewById<EditText>(R.id.file_name).setText("")
        form.findViewById<View>(R.id.confirm).performClick()
        idle()
        // The form stays open after the refusal.
        assertTrue(shadowOf(app).latestPopupWindow.isShowing)
        val dir = File(form.findViewById<TextView>(R.id.file_dir).text.toString())
        // listFiles gives null for a missing folder, so orEmpty keeps the check from failing on
        // that.
        assertTrue(dir.listFiles().orEmpty().none { it.name.endsWith(".dzd") })

        // A file stands where the folder should be: the save fails and its progress box closes.
        form.findViewById<View>(R.id.file_dir_group).performClick()
        // A plain file chosen as the target folder makes the save fail.
        pick(tmp.newFile("plain"))
        form.findViewById<EditText>(R.id.file_name).setText("board")
        form.findViewById<View>(R.id.confirm).performClick()
        // The progress box shows first and must close by itself after the failure.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        waitFor { !progress.isShowing }
    }

    @Test
    fun boardOpensFromABroadcastAndFromALaunchIntent() {
        stroke(FINE, 100f, 200f, 600f, 200f)
        save(tmp.root, "shared")
        val file = File(tmp.root, "shared.dzd")

        // Clearing the board first means one shape afterwards comes from the file.
        board.clear()
        app.sendBroadcast(Intent("open_dzd").putExtra("evg_filepath", file.path))
        idle()
        confirmOpen()
        waitFor { board.allList.size == 1 }

        // A cold start by a launch intent naming the file.
        restart(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
        // A cold start also asks for confirmation before opening.
        confirmOpen()
        waitFor { board.allList.size == 1 }
    }

    @Test
    fun pagesExportAsPdfThatThePdfWindowShowsAndTheBoardAsPng() {
        stroke(FINE, 100f, 200f, 600f, 200f)
        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_new_page).performClick()
        settle()
        stroke(FINE, 100f, 400f, 600f, 400f)

        // The export entry with no type button clicked writes pages.pdf with one page per board
        // page.
        save(tmp.root, "pages", R.id.export)
        Loader.loadPDF(File(tmp.root, "pages.pdf")).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            // Each page carries its picture as an image XObject; the first named one is read as a
            // raster image.
            val first = pdf.getPage(0).resources.let { it.getXObject(it.xObjectNames.first()) as PDImageXObject }.image
            val second = pdf.getPage(1).resources.let { it.getXObject(it.xObjectNames.first()) as PDImageXObject }.image
            // Each page holds its own stroke only.
            assertNotEquals(first.getRGB(300, 200), first.getRGB(300, 400))
            // The second page has ink at y 400 but not at y 200.
            assertNotEquals(second.getRGB(300, 400), second.getRGB(300, 200))
        }
        // The PDF window shows the exported pages.
        insert(R.id.pdf)
        // The exported PDF goes into a floating PDF window.
        pick(File(tmp.root, "pages.pdf"))
        waitFor { FloatingGroupView.floatingArrayList.any { it is PdfFloating } }
        val window = FloatingGroupView.floatingArrayList.filterIsInstance<PdfFloating>().last()
        // The window starts on page one of two.
        assertEquals("1/2", window.findViewById<TextView>(R.id.page_index).text.toString())
        val pages = window.findViewById<RecyclerView>(R.id.pdfView)
        assertEquals(2, pages.adapter!!.itemCount)
        // Measuring and laying out the list binds its view holders; without it
        // findViewHolderForAdapterPosition gives null.
        pages.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        pages.layout(0, 0, 640, 800)
        val page = ((pages.findViewHolderForAdapterPosition(0)!!.itemView as ImageView).drawable as BitmapDrawable).bitmap
        // the first page's stroke at y 200, nothing at y 400
        val k = page.width / board.width.toFloat()
        // Scales board coordinates to the page picture by k and looks 3 rows either side of y at x
        // 300 for a pixel unlike the corner pixel (2, 2); if the picture were half the board
        // width, k = 0.5 and ink(200) checks rows 97 to 103 at x 150.
        fun ink(y: Int) = ((y * k).toInt() - 3..(y * k).toInt() + 3).any { page.getPixel((300 * k).toInt(), it) != page.getPixel(2, 2) }
        assertTrue(ink(200))
        assertTrue(!ink(400))

        // The PNG export writes the page currently shown, the second one.
        save(tmp.root, "board", R.id.export, R.id.file_type_png)
        val png = File(tmp.root, "board.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The file matches the board's own rendering where the second page's stroke lies, and
        // differs from y 200, where only the first page had ink.
        assertEquals(board.toBitmap().getPixel(300, 400), png.getPixel(300, 400))
        assertNotEquals(png.getPixel(300, 400), png.getPixel(300, 200))
    }

    @Test
    fun imageComesThroughThePickerAndPdfThroughTheFileBrowser() {
        // A solid blue picture saved as a PNG for the image picker.
        val image = File(tmp.root, "photo.png").also { f -> f.outputStream().use { solid(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        insert(R.id.photo)
        pick(image)
        waitFor { board.allList.any { it is BitmapShape } }

        // The file browser's PDF insert.
        val count = FloatingGroupView.floatingArrayList.size
        // 64 zero bytes are enough here, since only the name in the list and the count of floating
        // windows are checked.
        File(com.obnetec.umind.util.FileUtil.getPath(), "lesson.pdf").writeBytes(ByteArray(64))
        // Posts the insert event straight to the bus, as a view would, instead of going through a
        // menu.
        EventBus.getDefault().post(MessageEvent.InsertPdfEvent())
        idle()
        val browser = popup()
        val list = browser.findViewById<RecyclerView>(com.obnetec.umind.R.id.pop_fb_recyclerView)
        waitFor { names(list) == listOf("lesson.pdf") }
        // Selects the only entry before confirming.
        tap(list, 0)
        browser.findViewById<View>(com.obnetec.umind.R.id.pop_fb_confirm).performClick()
        // One more floating window means the PDF was inserted.
        waitFor { FloatingGroupView.floatingArrayList.size == count + 1 }
    }

    @Test
    fun fileBrowserListsSortsSwitchesViewsAndEntersFolders() {
        val root = File(com.obnetec.umind.util.FileUtil.getPath())
        // Sizes 4000 and 10 bytes give a clear order by size.
        File(root, "big.pdf").writeBytes(ByteArray(4000))
        // small.pdf gets a modification time a minute ahead, the latest of all entries.
        File(root, "small.pdf").apply { writeBytes(ByteArray(10)); setLastModified(System.currentTimeMillis() + 60000) }
        File(root, "sub").mkdirs()
        File(root, "sub/inner.pdf").writeBytes(ByteArray(10))

        EventBus.getDefault().post(MessageEvent.InsertPdfEvent())
        idle()
        val browser = popup()
        val list = browser.findViewById<RecyclerView>(com.obnetec.umind.R.id.pop_fb_recyclerView)
        // Initial order: the folder, then the two files; on time-out the current names show in the
        // message.
        waitFor({ names(list) }) { names(list) == listOf("sub", "big.pdf", "small.pdf") }

        browser.findViewById<View>(com.obnetec.umind.R.id.pop_fb_sortBySize).performClick()
        assertTrue(names(list).indexOf("small.pdf") < names(list).indexOf("big.pdf"))
        browser.findViewById<View>(com.obnetec.umind.R.id.pop_fb_sortByTime).performClick()
        // By time, small.pdf, with the latest modification time, heads the list.
        assertEquals("small.pdf", names(list)[0])

        // List view, then back to thumbnails.
        browser.findViewById<View>(com.obnetec.umind.R.id.pop_fb_list).performClick()
        // The list mode leaves the grid layout and still shows all three entries.
        assertTrue(list.layoutManager !is androidx.recyclerview.widget.GridLayoutManager)
        assertEquals(3, names(list).size)
        browser.findViewById<View>(com.obnetec.umind.R.id.pop_fb_list).performClick()
        assertTrue(list.layoutManager is androidx.recyclerview.widget.GridLayoutManager)

        // A double tap enters the folder, back returns to its parent.
        val sub = list.findViewHolderForAdapterPosition(names(list).indexOf("sub"))!!.itemView
        // Two clicks in a row act as the double tap that enters the folder.
        sub.performClick()
        sub.performClick()
        waitFor({ names(list) }) { names(list) == listOf("inner.pdf") }
        // Back returns to the parent's three entries.
        browser.findViewById<View>(com.obnetec.umind.R.id.pop_fb_back).performClick()
        waitFor { names(list).size == 3 }

        // One storage tab: the internal storage (no removable volume here).
        assertEquals(1, browser.findViewById<ListView>(com.obnetec.umind.R.id.pop_fb_tab).adapter.count)
    }

    @Test
    fun backKeyOffersQuitAndMenuQuitOffersSaveThenExit() {
        // The back key raises the quit dialog; its quit button must end the process.
        assertTrue(exits {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(com.obnetec.umind.R.id.pop_exit_quit).performClick()
        })
        assertTrue(activity.isFinishing)

        restart(Intent())
        // A stroke gives the quit-and-save path something to write.
        stroke(FINE, 100f, 200f, 600f, 200f)
        menu(R.id.quit)
        ShadowDialog.getLatestDialog().findViewById<View>(com.obnetec.umind.R.id.pop_exit_save).performClick()
        idle()
        // The exit dialog's save button already opened the save form, so no menu entry is passed;
        // the save must end in System.exit.
        assertTrue(exits { save(tmp.root, "last", null) })
        assertTrue(File(tmp.root, "last.dzd").length() > 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sceneAndSharedImageArriveByLaunchIntent() {
        // Writes two scenes, 7 green and 8 red, each a folder under the scene path with a
        // background picture and a config naming it.
        for ((id, colour) in listOf(7 to Color.GREEN, 8 to Color.RED)) {
            val scene = File(Constant.SCENE_PATH, "$id").apply { mkdirs() }
            File(scene, "sky.png").outputStream().use { solid(colour).compress(Bitmap.CompressFormat.PNG, 100, it) }
            File(scene, Constant.SCENE_CONFIG_NAME).writeText("<scene name=\"sky\"><background>sky.png</background></scene>")
        }
        // A cold start naming scene 7 paints its green background.
        restart(Intent().putExtra("open_scene", 7).putExtra("open_scene_msg_id", 1))
        // The safe call lets the wait run while the board's bitmap is still unset.
        waitFor { board.bitmap?.getPixel(50, 50) == Color.GREEN }
        // A scene sent to the open app shows on the board too.
        controller.newIntent(Intent().putExtra("open_scene", 8).putExtra("open_scene_msg_id", 2))
        // Scene 8 sent to the running activity replaces the background with red.
        waitFor { board.bitmap.getPixel(50, 50) == Color.RED }

        val image = File(tmp.root, "shared.png").also { f -> f.outputStream().use { solid(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // An image shared by a send intent arrives as a picture shape.
        restart(Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)))
        waitFor { board.allList.any { it is BitmapShape } }
    }

    // ---- helpers ----

    private fun solid(color: Int): Bitmap =
        Bitmap.createBitmap(Constant.GlobalConstant.WIDTH, Constant.GlobalConstant.HEIGHT, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Content of the popup window shown last.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.contentView

    /** Opens the main menu and chooses one entry. */
    private fun menu(entry: Int) {
        // Opens the main menu popup; the entry click then acts on that popup.
        activity.binding.mainSwitchMenu.findViewById<View>(R.id.ll_menu).performClick()
        idle()
        popup().findViewById<View>(entry).performClick()
        idle()
    }

    /** Opens the insert popup and chooses one entry. */
    private fun insert(entry: Int) {
        // Opens the insert popup from the tools menu.
        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_insert).performClick()
        idle()
        popup().findViewById<View>(entry).performClick()
        idle()
    }

    /** Answers the picker the app started last with this file or folder. */
    private fun pick(file: File) {
        // Takes the latest intent started for a result; if the app started none, reading its
        // intent fails, so call this only after a picker opened.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /** Saves through the save form the menu entry opens: folder from the picker, name, type. */
    private fun save(dir: File, name: String, entry: Int? = R.id.save, type: Int? = null) {
        // A null entry skips the menu, for when a dialog already opened the form.
        if (entry != null) menu(entry)
        val form = popup()
        form.findViewById<View>(R.id.file_dir_group).performClick()
        pick(dir)
        // The picked folder must show in the form before the name is typed.
        assertEquals(dir.path, form.findViewById<TextView>(R.id.file_dir).text.toString())
        form.findViewById<EditText>(R.id.file_name).setText(name)
        if (type != null) form.findViewById<View>(type).performClick()
        // Counts toasts before confirming; a new one marks the save as finished.
        val toasts = ShadowToast.shownToastCount()
        form.findViewById<View>(R.id.confirm).performClick()
        waitFor { ShadowToast.shownToastCount() > toasts }
    }

    private fun confirmOpen() {
        // Waits for a dialog with a yes button, which tells the open confirmation apart from a
        // progress box.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(com.obnetec.umind.R.id.pop_exit_yes) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(com.obnetec.umind.R.id.pop_exit_yes).performClick()
        idle()
    }

    /** Starts the app again, cold, with this launch intent. */
    private fun restart(intent: Intent) {
        // Closes the current screen before launching again, so the start is cold.
        closeScreen()
        launch(intent)
    }

    /**
     * A SecurityException subclass, so it can be thrown from checkExit and caught by its own type.
     */
    private class ExitCalled : SecurityException()

    /** Runs the block with System.exit held back; true when the app asked to end the process. */
    private fun exits(block: () -> Unit): Boolean {
        /**
         * A security manager that allows every permission but throws on exit, so System.exit
         * unwinds into the catch below instead of ending the JVM.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitCalled()
        })
        try {
            block()
            // Idles until the exit comes; if none comes within 30 seconds, waitFor's
            // AssertionError fails the test.
            waitFor { false }
        } catch (e: ExitCalled) {
            return true
        } finally {
            // Removes the manager so later code runs without it.
            System.setSecurityManager(null)
        }
        return false
    }

    private fun names(list: RecyclerView): List<String> {
        // Lays the list out at 800 by 800 so every item gets a bound view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 800)
        // Reads each item's name from the thumbnail text view or, in list mode, from the list one.
        return (0 until (list.adapter?.itemCount ?: 0)).map { i ->
            val item = list.findViewHolderForAdapterPosition(i)!!.itemView
            (item.findViewById<TextView>(com.obnetec.umind.R.id.adp_fb_filename_thumbnail)
                ?: item.findViewById(com.obnetec.umind.R.id.adp_fb_filename_list)).text.toString()
        }
    }

    private fun tap(list: RecyclerView, position: Int) {
        // Lays the list out first so the holder at that position exists.
        names(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun waitFor(what: () -> Any? = { "" }, done: () -> Boolean) {
        // A 30 second deadline for every wait.
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            // The time-out message carries what() so a failing wait shows the state it saw.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out ${what()}")
            idle()
            // The pause gives background threads time to post their work before the next idle.
            SystemClock.sleep(20)
        }
    }
}
