package com.obnetec.whiteboard.ui

import android.app.ActivityManager
import android.app.AppOpsManager
import android.graphics.PixelFormat
import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import com.obnetec.umind.manager.text.ShareTextManger
import com.obnetec.umind.page_manager.PageManager
import com.obnetec.umind.page_manager.PageManagerKit
import org.greenrobot.eventbus.EventBus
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
 * ([FileBitmapHost]) and PDFs are written and read by the host's PDF parts ([PdfDocumentHost],
 * [PdfRendererHost]). Job tests start from here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = [FileBitmapHost::class, PdfDocumentHost::class, PdfRendererHost::class, PdfRendererHost.PageHost::class])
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
        // nor the event bus's main-thread poster left waiting on a test that ended with events queued
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
        controller = Robolectric.buildActivity(UMindMainActivity::class.java).setup()
        // The device's parts Robolectric leaves out: memory to spare for windows, and the board's surface.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 4L shl 30; totalMem = 8L shl 30 })
        boardSurfaceUp()
    }

    @After
    fun stopApp() {
        if (!activity.isDestroyed) closeScreen()
        System.clearProperty(LocalServer.SETTING)
        server.stop()
    }

    /** The board's surface comes up as the display gives it once the window shows. */
    protected fun boardSurfaceUp() {
        val holder = shadowOf(activity.binding.whiteboard).fakeSurfaceHolder
        holder.callbacks.forEach {
            it.surfaceCreated(holder)
            it.surfaceChanged(holder, PixelFormat.RGBA_8888, activity.binding.whiteboard.width, activity.binding.whiteboard.height)
        }
        idle()
    }

    /** The screen goes as the user leaves it: the board's surface first, then the activity. */
    protected fun closeScreen() {
        shadowOf(activity.binding.whiteboard).fakeSurfaceHolder.let { h -> h.callbacks.forEach { it.surfaceDestroyed(h) } }
        controller.pause().stop().destroy()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks the view with this id on the main screen and lets the main thread run. */
    protected fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }
}
