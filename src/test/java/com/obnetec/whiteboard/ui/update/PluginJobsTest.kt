package com.obnetec.whiteboard.ui.update

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorrivan.lib.updater.dialog.AppInstallDialog
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.update.plugin.PluginDownLoadDialog
import com.obnetec.whiteboard.ui.update.plugin.PluginInstallTipsDialog
import com.obnetec.whiteboard.ui.update.plugin.PluginManage
import com.obnetec.whiteboard.ui.update.plugin.PluginManageDialog
import com.obnetec.whiteboard.ui.update.plugin.PluginManageViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PluginJobsTest {

    private val server = startServer()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        server.publish("plugin/com.example.clock/name.txt", "Clock")
        server.publish("plugin/com.example.clock/3_1.2.0.apk", "clock plugin")
        server.publish("plugin/com.example.notes/name.txt", "Notes")
        server.publish("plugin/com.example.notes/1_1.0.0.apk", "notes plugin")
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.example.notes"; versionName = "1.0.0" })
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // as the board does at start
        PluginManage.initManage(ViewModelProvider(activity)[PluginManageViewModel::class.java])
        waitUntil { PluginManage.find("com.example.clock") != null }
    }

    @After
    fun tearDown() = stopServer(server)

    @Test
    fun pluginManagerListsPluginsAndInstallsAMissingOne() {
        PluginManageDialog().show(activity.supportFragmentManager, "PluginManageDialog")
        activity.supportFragmentManager.executePendingTransactions()
        val list = activity.supportFragmentManager.findFragmentByTag("PluginManageDialog")!!.requireView()
            .findViewById<RecyclerView>(R.id.list)
        waitUntil { list.childCount == 2 }
        val clock = list.getChildAt(0)
        val notes = list.getChildAt(1)
        assertEquals("Clock", clock.findViewById<TextView>(R.id.name).text.toString())
        assertTrue(clock.findViewById<View>(R.id.install).isEnabled)
        assertFalse(notes.findViewById<View>(R.id.install).isEnabled)

        clock.findViewById<View>(R.id.install).performClick()
        waitUntil { latestDialog<AppInstallDialog>() != null }
        latestDialog<AppInstallDialog>()!!.click(R.id.tv_ok)
        val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun installTipsNameTheMissingPluginAndStartItsDownload() {
        PluginInstallTipsDialog(activity, "com.example.clock").show()
        val tips = latestDialog<PluginInstallTipsDialog>()!!
        assertEquals("Clock", tips.findViewById<TextView>(R.id.name).text.toString())
        tips.click(R.id.tv_ok)
        // the download may already be done and its dialog gone by the time the looper is run
        waitUntil { ShadowDialog.getShownDialogs().any { it is PluginDownLoadDialog } }

        PluginInstallTipsDialog(activity, "com.example.unknown").show()
        assertEquals(View.GONE, latestDialog<PluginInstallTipsDialog>()!!.findViewById<View>(R.id.tv_ok).visibility)
    }
}
