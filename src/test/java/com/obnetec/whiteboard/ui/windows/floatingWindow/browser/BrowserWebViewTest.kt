package com.obnetec.whiteboard.ui.windows.floatingWindow.browser

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import com.obnetec.whiteboard.ui.windows.floatingWindow.BrowserActionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowserWebViewTest {

    @Test
    fun longPressOnAnImageDragsItOutAndReleasesIt() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val web = BrowserWebView(activity)
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://example.org/a.png"))
        val actions = ArrayList<BrowserActionType>()
        var clicks = 0
        web.callback = { actions.add(it) }
        web.clickAction = { clicks++ }
        val t = SystemClock.uptimeMillis()
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals(1, clicks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200f, 120f, 0))
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200f, 120f, 0))
        assertEquals(3, actions.size)
        assertEquals("https://example.org/a.png", (actions[0] as BrowserActionType.ImageActionEvent).action.extra)
        assertTrue(actions[1] is BrowserActionType.UpdateEvent)
        assertEquals("https://example.org/a.png", (actions[2] as BrowserActionType.ReleaseEvent).action.extra)
    }
}
