package com.obnetec.whiteboard.ui

import android.app.AppOpsManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import com.obnetec.umind.manager.text.ShareTextManger
import com.obnetec.umind.page_manager.PageManager
import com.obnetec.umind.page_manager.PageManagerKit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import standin.server.LocalServer

/**
 * The app as a person starts it: the stand-in server on this machine, all-files access granted,
 * and the main screen through onCreate/onStart/onResume; pictures are read from files as on a device
 * ([FileBitmapHost]). Job tests start from here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = [FileBitmapHost::class])
abstract class StartedMainScreen {
    protected lateinit var server: LocalServer
    protected lateinit var controller: ActivityController<UMindMainActivity>
    protected val activity: UMindMainActivity get() = controller.get()

    @Before
    fun startApp() {
        server = LocalServer().start()
        System.setProperty(LocalServer.SETTING, server.hostPort())
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        // a new process: no pages and no phone text left from an earlier test
        PageManagerKit.pageManager = PageManager()
        LiveData::class.java.getDeclaredField("mVersion").apply { isAccessible = true }.setInt(ShareTextManger.serverTextState, -1)
        controller = Robolectric.buildActivity(UMindMainActivity::class.java).setup()
        idle()
    }

    @After
    fun stopApp() {
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        System.clearProperty(LocalServer.SETTING)
        server.stop()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks the view with this id on the main screen and lets the main thread run. */
    protected fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }
}
