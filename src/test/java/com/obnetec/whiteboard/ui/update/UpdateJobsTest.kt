package com.obnetec.whiteboard.ui.update

import android.content.Intent
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.EncryptUtils
import com.dorrivan.lib.updater.UpdaterKit
import com.dorrivan.lib.updater.dialog.AppInstallDialog
import com.dorrivan.lib.updater.net.model.AppInfo
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.update.common.data.UpDateApp
import com.obnetec.whiteboard.ui.update.common.data.UpDateInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateJobsTest {

    private val server = startServer()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        server.publish("app/com.obnetec.umind/name.txt", "UMind")
        server.publish("app/com.obnetec.umind/bate/136_4.2.2.apk", "apk 136")
        server.publish("app/com.obnetec.umind/bate/137_4.2.3.apk", "apk 137")
        server.publish("app/com.obnetec.umind/bate/137_4.2.3.txt", "Faster pens")
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = stopServer(server)

    /** The check the board starts with: a newer build on the server opens the update dialog. */
    private fun checkForUpdate(): UpDateTipsDialog {
        val vm = ViewModelProvider(activity)[UpdateViewModel::class.java]
        vm.updateInfo.observe(activity) { UpDateTipsDialog(activity, it).show() }
        vm.updateApp()
        waitUntil { latestDialog<UpDateTipsDialog>() != null }
        return latestDialog()!!
    }

    @Test
    fun newerVersionIsOfferedDownloadedCheckedAndInstalled() {
        val dialog = checkForUpdate()
        assertEquals("UMind 4.2.3", dialog.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("bate 4.2.2", dialog.findViewById<TextView>(R.id.historical_name).text.toString())
        assertEquals("Faster pens", dialog.findViewById<TextView>(R.id.update_description).text.toString())

        dialog.click(R.id.tv_ok)
        waitUntil { latestDialog<AppInstallDialog>() != null }
        assertEquals(100, dialog.findViewById<ProgressBar>(R.id.progressBar).progress)
        latestDialog<AppInstallDialog>()!!.click(R.id.tv_ok)

        val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        val md5 = EncryptUtils.encryptMD5ToString("apk 137").lowercase()
        assertTrue(install.data.toString().endsWith("/updater/$md5.apk"))
    }

    @Test
    fun downloadWithAnotherMd5IsRefused() {
        val dialog = checkForUpdate()
        // the package changes on the server after the update info was handed out
        server.publish("app/com.obnetec.umind/bate/137_4.2.3.apk", "apk 137, damaged")
        dialog.click(R.id.tv_ok)
        val url = server.baseUrl() + "/update_files/app/com.obnetec.umind/bate/137_4.2.3.apk"
        waitUntil { dialog.findViewById<ProgressBar>(R.id.progressBar).progress == 100 && url !in UpdaterKit.task }
        val path = AppInfo(EncryptUtils.encryptMD5ToString("apk 137"), url, "4.2.3", "").path()
        waitUntil { !File(path).exists() }
        assertNull(latestDialog<AppInstallDialog>())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun onlyNewerBuildsOfTheAppsChannelAreOffered() = runBlocking {
        val vm = UpdateViewModel()
        fun build(channel: String, code: Int) = UpDateInfo(channel, "UMind", null, code, "v$code", AppInfo("", "", "v$code", ""))
        UpdateInfoCollector(vm).emit(UpDateApp(listOf(build("bate", 136), build("bate", 100), build("release", 150))))
        assertNull(vm.updateInfo.value)
        UpdateInfoCollector(vm).emit(UpDateApp(listOf(build("bate", 137), build("release", 150))))
        assertEquals(137, vm.updateInfo.value!!.versionCode)
    }
}
