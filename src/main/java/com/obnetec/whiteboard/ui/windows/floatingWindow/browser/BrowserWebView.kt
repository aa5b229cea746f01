/*
 * A WebView that, on top of normal browsing, detects a long press on an image and reports the drag
 * and the release through callback. ACTION_DOWN records the position and schedules
 * onLongClickRunnable after responseMs. If the hit test then finds an image, isGetImage turns on.
 * From then on, moves are intercepted and sent as UpdateEvent, and the lift or cancel is sent as
 * ReleaseEvent. A second finger, a move past 5 dp, or a lift before the delay cancels the pending
 * check.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.browser

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.obnetec.umind.base.night.NightLightSet
import com.obnetec.umind.ktx.dp
import com.obnetec.whiteboard.ui.windows.floatingWindow.BrowserActionType
import com.dorrivan.plug.web.data.ImageAction
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class BrowserWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : WebView(context, attrs) {
    /**
     * Gets ImageActionEvent when a long press lands on an image, then UpdateEvent for each move
     * and ReleaseEvent on lift.
     */
    var callback: ((BrowserActionType) -> Unit)? = null
    var clickAction: (() -> Unit)? = null

    /**
     * Time in milliseconds a finger must stay down before the image hit test runs.
     */
    private val responseMs = 800L
    /**
     * Uses the looper of the constructing thread, so the view must be built on a thread that has
     * one or the !! throws.
     */
    private val mainHandler = Handler(Looper.myLooper()!!)
    /**
     * True only between a long press that hit an image and the next lift, cancel or multi-finger
     * touch.
     */
    private val isGetImage: AtomicBoolean = AtomicBoolean(false)
    private var downX = 0F
    private var downY = 0F
    private var moveX = 0F
    private var moveY = 0F

    init {
        init()
    }

    private fun init() {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = true
            useWideViewPort = true
            blockNetworkImage = false
            allowContentAccess = true
            builtInZoomControls = true
            displayZoomControls = false
            loadWithOverviewMode = true
            defaultTextEncodingName = "UTF-8"
            loadsImagesAutomatically = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setSupportZoom(true)
            setSupportMultipleWindows(false)
            setGeolocationEnabled(true)
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                // Third-party cookies are enabled per WebView, which is why this view is passed
                // in.
                setAcceptThirdPartyCookies(this@BrowserWebView, true)
            }
            userAgentString =
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Safari/537.36"
        }
    }

    fun onThemeChanged() {
        // 主题切换时更新 WebView 的夜间模式状态
        val isNightMode = NightLightSet.isNightMode()
        WebViewDarkModeHelper.applyNightMode(this, isNightMode)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                clickAction?.invoke()
                // A new press clears any earlier image state before the check is scheduled.
                isGetImage.set(false)
                mainHandler.postDelayed(onLongClickRunnable, responseMs)
            }

            MotionEvent.ACTION_MOVE -> {
                // While an image press is active, moves are intercepted so they reach this view's
                // onTouchEvent instead of the page content.
                return if (isGetImage.get()) {
                    true
                } else {
                    super.onInterceptTouchEvent(ev)
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A multi-finger gesture such as a pinch cancels long-press detection and goes to the
        // default handler.
        if (event.pointerCount > 1) {
            mainHandler.removeCallbacks(onLongClickRunnable)
            isGetImage.set(false)

            return super.onTouchEvent(event)
        }
        return when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isGetImage.get()) {
                    // The release reports where the finger lifted, while ImageActionEvent carried
                    // the down position.
                    sendImageExtra(hitTestResult, event.rawX, event.rawY)
                }
                isGetImage.set(false)
                mainHandler.removeCallbacks(onLongClickRunnable)
                super.onTouchEvent(event)
            }

            MotionEvent.ACTION_MOVE -> {
                moveX = event.rawX
                moveY = event.rawY
                // 手指移动超出阈值时取消长按检测
                if (!(abs(event.rawX - downX) < 5.dp && abs((event.rawY - downY)) < 5.dp)) {
                    mainHandler.removeCallbacks(onLongClickRunnable)
                }
                if (isGetImage.get()) {
                    callback?.invoke(BrowserActionType.UpdateEvent(event.rawX, event.rawY))
                    true
                } else {

                    super.onTouchEvent(event)
                }
            }

            else -> {
                super.onTouchEvent(event)
            }
        }
    }


    private val onLongClickRunnable = kotlinx.coroutines.Runnable {
        val hitTestResult = hitTestResult
        // Only image and image-link hits start the drag; any other hit leaves isGetImage false.
        when (hitTestResult.type) {
            WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                isGetImage.set(true)
                callback?.invoke(BrowserActionType.ImageActionEvent(getImageAction(hitTestResult)))
            }
        }

    }

    private fun getImageAction(hitTestResult: HitTestResult): ImageAction {
        return ImageAction(hitTestResult.extra, hitTestResult.type, downX, downY)
    }

    private fun sendImageExtra(hitTestResult: HitTestResult, x: Float, y: Float) {
        val imageAction = ImageAction(hitTestResult.extra, hitTestResult.type, x, y)
        callback?.invoke(BrowserActionType.ReleaseEvent(imageAction))
    }


}
