package com.obnetec.whiteboard.ui

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.AppOpsManager
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.PointF
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import androidx.lifecycle.LiveData
import com.obnetec.umind.manager.text.ShareTextManger
import com.obnetec.umind.page_manager.PageManager
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.view.Whiteboard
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
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowEnvironment
import standin.server.LocalServer

/**
 * The app as a person starts it on the board it is made for (3840x2160 pixels): the stand-in server
 * on this machine, all-files access granted, and the main screen through onCreate/onStart/onResume;
 * pictures are read from files as on a device ([FileBitmapHost]) and PDFs are written and read by the
 * host's PDF parts ([PdfDocumentHost], [PdfRendererHost]). The app's process starts once the server
 * setting is in place. Job tests start from here.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w3840dp-h2160dp-land-mdpi", shadows = [FileBitmapHost::class, PdfDocumentHost::class, PdfRendererHost::class, PdfRendererHost.PageHost::class])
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        // a new process: no pages and no phone text left from an earlier test
        PageManagerKit.pageManager = PageManager()
        LiveData::class.java.getDeclaredField("mVersion").apply { isAccessible = true }.setInt(ShareTextManger.serverTextState, -1)
        // nor the event bus's main-thread poster left waiting on a test that ended with events queued
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
        // The device's parts Robolectric leaves out: memory to spare for windows, and the board's surface.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 4L shl 30; totalMem = 8L shl 30 })
        app.registerActivityLifecycleCallbacks(surfaceAtFirstLayout)
        launch()
    }

    /** Starts the main screen, cold, with this launch intent. */
    protected fun launch(intent: Intent? = null) {
        controller = Robolectric.buildActivity(UMindMainActivity::class.java, intent).setup()
    }

    /**
     * On a device the first layout pass, and with it the board's surface, comes right after onResume,
     * before the work the start posts runs; so it does here, for every main screen (a rebuilt one too).
     */
    private val laidOut = mutableSetOf<Whiteboard>()
    private val surfaceAtFirstLayout = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPostResumed(a: Activity) {
            val board = (a as? UMindMainActivity)?.binding?.whiteboard ?: return
            if (!laidOut.add(board)) return
            val size = a.resources.displayMetrics
            a.window.decorView.run {
                measure(MeasureSpec.makeMeasureSpec(size.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size.heightPixels, MeasureSpec.EXACTLY))
                layout(0, 0, size.widthPixels, size.heightPixels)
            }
            val holder = shadowOf(board).fakeSurfaceHolder
            holder.callbacks.forEach {
                it.surfaceCreated(holder)
                it.surfaceChanged(holder, PixelFormat.RGBA_8888, board.width, board.height)
            }
        }
        override fun onActivityCreated(a: Activity, b: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    }

    @After
    fun stopApp() {
        if (!activity.isDestroyed) closeScreen()
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(surfaceAtFirstLayout)
        System.clearProperty(LocalServer.SETTING)
        server.stop()
    }

    /** The screen goes as the user leaves it: the board's surface first, then the activity. */
    protected fun closeScreen() {
        shadowOf(activity.binding.whiteboard).fakeSurfaceHolder.let { h -> h.callbacks.forEach { it.surfaceDestroyed(h) } }
        controller.pause().stop().destroy()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The point at ([fx], [fy]) of [v]'s box on the screen, through every turn and move of the views holding it. */
    protected fun at(v: View, fx: Float, fy: Float): PointF {
        val p = floatArrayOf(v.width * fx, v.height * fy)
        Matrix().also { v.transformMatrixToGlobal(it) }.mapPoints(p)
        return PointF(p[0], p[1])
    }

    /**
     * One finger through [points] (screen points) on [v], the screen unless said: down at the first, lifted at the last.
     * Its contact [size] is a palm's, which the board takes for an eraser, unless said.
     */
    protected fun finger(points: List<PointF>, v: View = activity.window.decorView, size: Float = 1f) {
        val t = SystemClock.uptimeMillis()
        fun send(i: Int, action: Int) =
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, points[i].x, points[i].y, 1f, size, 0, 1f, 1f, 0, 0))
        send(0, MotionEvent.ACTION_DOWN)
        for (i in 1..points.lastIndex) send(i, MotionEvent.ACTION_MOVE)
        send(points.lastIndex, MotionEvent.ACTION_UP)
        idle()
    }

    /** Clicks the view with this id on the main screen and lets the main thread run. */
    protected fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }
}
