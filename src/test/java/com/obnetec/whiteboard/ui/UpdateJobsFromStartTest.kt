/*
 * Drives the update and plugin jobs end to end against the local server. Each test publishes
 * package and text files under paths the server serves, then restarts the main screen or taps
 * through its menus. It waits for the updater's dialogs and checks the intent handed to the
 * installer. Publishing has to come before restartApp, because the restarted screen reads what the
 * server offers at start-up. Downloads finish off the main thread, so the tests look dialogs up
 * with latestDialog inside waitUntil rather than after one idle. The installer's intent is taken
 * from the application's queue of started activities.
 */
package com.obnetec.whiteboard.ui

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.EncryptUtils
import com.dorrivan.lib.updater.UpdaterKit
import com.dorrivan.lib.updater.dialog.AppInstallDialog
import com.dorrivan.lib.updater.net.model.AppInfo
import com.obnetec.umind.manager.select.actionmenu.TTSManagerPanel
import com.obnetec.whiteboard.ui.update.plugin.PluginDownLoadTipsDialog
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.update.UpDateTipsDialog
import com.obnetec.whiteboard.ui.update.click
import com.obnetec.whiteboard.ui.update.latestDialog
import com.obnetec.whiteboard.ui.update.plugin.PluginDownLoadDialog
import com.obnetec.whiteboard.ui.update.plugin.PluginInstallTipsDialog
import com.obnetec.whiteboard.ui.update.plugin.PluginManage
import com.obnetec.whiteboard.ui.update.publish
import com.obnetec.whiteboard.ui.update.waitUntil
import com.obnetec.whiteboard.constant.Constant
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.Route
import standin.server.routes.UpdateRoute

/** The updater, plugin and office-preview jobs, started from the main screen. */
class UpdateJobsFromStartTest : StartedMainScreen() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * JUnit runs the superclass's startApp before this method, so the cache is emptied after the
     * first launch. File URIs built from then on, as in restartApp, resolve against this test's
     * own data folder.
     */
    @Before
    fun onlyThisBoard() {
        // FileProvider keeps its roots in a static cache, while every Robolectric test has its own data folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The app started again, now that the server offers what the test published. */
    private fun restartApp() {
        // closeScreen destroys the board's surface and then the activity, and launch builds a
        // fresh main screen cold. The new screen's start-up work, including its check against the
        // server, therefore runs again.
        closeScreen()
        launch()
    }

    /** The package handed to the installer, if any. */
    private fun installedApk(): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.type == "application/vnd.android.package-archive" }

    /**
     * Waits for the install dialog and confirms it. The installer intent must be queued by the
     * time this returns; the !! fails the test with a null error if none was started.
     */
    private fun acceptInstall(): Intent {
        waitUntil { latestDialog<AppInstallDialog>()?.isShowing == true }
        latestDialog<AppInstallDialog>()!!.click(R.id.tv_ok)
        return installedApk()!!
    }

    /**
     * Content of the newest popup window the application shadow recorded; it throws if no popup
     * has been shown yet.
     */
    private fun latestPopup() = shadowOf(app).latestPopupWindow!!.contentView

    /**
     * Publishes the three files the updater reads under the bate channel: the display name, the
     * package named code_name.apk, and its notes in a .txt with the same base name. The default
     * body, e.g. "apk 137", is the text the MD5 checks below hash.
     */
    private fun publishApp(code: Int, name: String, apk: String = "apk $code") {
        server.publish("app/com.obnetec.umind/name.txt", "UMind")
        server.publish("app/com.obnetec.umind/bate/${code}_$name.apk", apk)
        server.publish("app/com.obnetec.umind/bate/${code}_$name.txt", "Faster pens")
    }

    @Test
    fun newerVersionAtStartIsDownloadedCheckedAndInstalled() {
        // Version 137 is offered at start-up; the dialog shows the running version as bate 4.2.2
        // next to the published name, and the notes file as its description.
        publishApp(137, "4.2.3")
        restartApp()
        waitUntil { latestDialog<UpDateTipsDialog>() != null }
        val dialog = latestDialog<UpDateTipsDialog>()!!
        assertEquals("UMind 4.2.3", dialog.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("bate 4.2.2", dialog.findViewById<TextView>(R.id.historical_name).text.toString())
        assertEquals("Faster pens", dialog.findViewById<TextView>(R.id.update_description).text.toString())

        dialog.click(R.id.tv_ok)
        val install = acceptInstall()
        // The install dialog only appears once the download is complete, so the progress bar
        // already reads 100 here.
        assertEquals(100, dialog.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The downloaded file is named after the lowercase MD5 of its content, in an updater
        // folder. The URI's ending therefore shows that the bytes published as "apk 137" are the
        // ones handed to the installer.
        assertTrue(install.data.toString().endsWith("/updater/${EncryptUtils.encryptMD5ToString("apk 137").lowercase()}.apk"))
    }

    @Test
    fun aboutOffersOnlyANewerVersionAndRefusesAWrongMd5() {
        // Counts answers to the update-list request, so the test can tell the check ran even when
        // it leads to no dialog.
        val answered = AtomicInteger()
        // Wraps UpdateRoute and adds only the count; it matches only the /app/update_list path.
        server.add(object : Route {
            val inner = UpdateRoute()
            override fun matches(request: standin.server.Request) = request.path == "/app/update_list"
            override fun handle(request: standin.server.Request, response: standin.server.Response) =
                inner.handle(request, response).also { answered.incrementAndGet() }
        })
        publishApp(136, "4.2.2")
        activity.binding.mainSwitchMenu.findViewById<View>(R.id.ll_menu).performClick()
        idle()
        latestPopup().findViewById<View>(R.id.about).performClick()
        idle()
        val version = latestPopup().findViewById<View>(R.id.version)
        version.performClick()
        // With 4.2.2 published there is nothing newer. Once the server has answered and the main
        // thread has idled, no update dialog may exist.
        waitUntil { answered.get() >= 1 }
        idle()
        assertNull(latestDialog<UpDateTipsDialog>())

        publishApp(137, "4.2.3")
        version.performClick()
        waitUntil { latestDialog<UpDateTipsDialog>() != null }
        val dialog = latestDialog<UpDateTipsDialog>()!!
        // the package changes on the server after the update info was handed out
        server.publish("app/com.obnetec.umind/bate/137_4.2.3.apk", "apk 137, damaged")
        dialog.click(R.id.tv_ok)
        val url = server.baseUrl() + "/update_files/app/com.obnetec.umind/bate/137_4.2.3.apk"
        // Builds AppInfo with the MD5 of the bytes as first published, which gives the path the
        // download is saved at. The damaged bytes fail that hash, so the wait below expects the
        // task gone from UpdaterKit.task and no file left at that path.
        val path = AppInfo(EncryptUtils.encryptMD5ToString("apk 137"), url, "4.2.3", "").path()
        waitUntil { dialog.findViewById<ProgressBar>(R.id.progressBar).progress == 100 && url !in UpdaterKit.task && !File(path).exists() }
        // A failed hash check leads to neither an install dialog nor an installer intent.
        assertNull(latestDialog<AppInstallDialog>())
        assertNull(installedApk())
    }

    @Test
    fun pluginManagerListsPluginsAndInstallsAMissingOne() {
        server.publish("plugin/com.example.clock/name.txt", "Clock")
        server.publish("plugin/com.example.clock/3_1.2.0.apk", "clock plugin")
        server.publish("plugin/com.example.notes/name.txt", "Notes")
        server.publish("plugin/com.example.notes/1_1.0.0.apk", "notes plugin")
        // Notes is marked as installed on the package manager, so its row's install button is
        // disabled while Clock's stays enabled.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.example.notes" })
        activity.binding.mainSwitchMenu.findViewById<View>(R.id.ll_plugin).performClick()
        idle()
        val list = activity.supportFragmentManager.findFragmentByTag("PluginManageDialog")!!.requireView()
            .findViewById<RecyclerView>(R.id.list)
        // The plugin list fills from the server asynchronously, so the test waits for both rows
        // before reading them.
        waitUntil { list.childCount == 2 }
        val clock = list.getChildAt(0)
        assertEquals("Clock", clock.findViewById<TextView>(R.id.name).text.toString())
        assertTrue(clock.findViewById<View>(R.id.install).isEnabled)
        assertFalse(list.getChildAt(1).findViewById<View>(R.id.install).isEnabled)

        clock.findViewById<View>(R.id.install).performClick()
        assertEquals(Intent.ACTION_VIEW, acceptInstall().action)
    }

    @Test
    fun missingBrowserPluginOfAnInsertItemIsOfferedAndDownloaded() {
        server.publish("plugin/${Constant.PLUG_BROWSER}/name.txt", "Web")
        server.publish("plugin/${Constant.PLUG_BROWSER}/2_2.0.apk", "web plugin")
        // The restart comes after publishing, so the main screen starts with the browser plugin
        // already on offer.
        restartApp()
        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_insert).performClick()
        idle()
        // The 3D-model insert item needs the browser plugin. While it is missing, a tips dialog
        // shows the plugin's name as read from its name.txt.
        latestPopup().findViewById<View>(R.id.model_3d).performClick()
        idle()
        val tips = latestDialog<PluginInstallTipsDialog>()!!
        assertEquals("Web", tips.findViewById<TextView>(R.id.name).text.toString())
        tips.click(R.id.tv_ok)
        // Confirming starts the download dialog; acceptInstall then waits for the install dialog
        // that follows the finished download.
        waitUntil { ShadowDialog.getShownDialogs().any { it is PluginDownLoadDialog } }
        assertEquals(Intent.ACTION_VIEW, acceptInstall().action)
    }

    @Test
    fun readAloudWithoutTheSpeechEngineOffersItsPluginAndInstallsIt() {
        server.publish("plugin/${TTSManagerPanel.TTS_PACKAGE}/name.txt", "Speech Services")
        server.publish("plugin/${TTSManagerPanel.TTS_PACKAGE}/5_5.0.apk", "speech plugin")
        restartApp()
        // The speech plugin only becomes known after start-up has fetched the plugin list, so the
        // test waits for it before calling the panel.
        waitUntil { PluginManage.find(TTSManagerPanel.TTS_PACKAGE) != null }
        // what the read-aloud button of a selected text does while the speech engine is missing
        TTSManagerPanel.onDownloadTTS()
        idle()
        latestDialog<PluginDownLoadTipsDialog>()!!.click(R.id.tv_ok)
        waitUntil { ShadowDialog.getShownDialogs().any { it is PluginDownLoadDialog } }
        val install = acceptInstall()
        // The URI ends with the MD5 of "speech plugin", which shows that the speech package's own
        // bytes were installed.
        assertTrue(install.data.toString().endsWith("/updater/${EncryptUtils.encryptMD5ToString("speech plugin").lowercase()}.apk"))
    }
}
