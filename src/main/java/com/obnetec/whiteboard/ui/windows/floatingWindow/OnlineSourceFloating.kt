/*
 * Shows a web page inside a floating whiteboard window: the URI, or the optional preview URL when
 * one is given, is loaded into a FloatingWebView, and the window title comes from the floating
 * type. Construction inflates the layout and sets up the WebView's chrome client, initLayout
 * attaches the inflated root to the container, and load starts navigation through the view's
 * message queue. cut captures the page as a bitmap by pixel copy from the activity window, falling
 * back to drawing the view, and onDestroy tears the WebView down.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.ktx.dp
import com.obnetec.whiteboard.databinding.FloatingWebBinding
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class OnlineSourceFloating(
    private val uri: Uri,
    context: Context,
    private val floatingType:FloatingType,
    private val onLinePreviewURL:String? = null,
) : AbsFloatingBase(context) {
    /**
     * Inflated without attaching; the root joins the container only in initLayout.
     */
    private val previewBinding: FloatingWebBinding =
        FloatingWebBinding.inflate(LayoutInflater.from(context), this, false)
    var webView: FloatingWebView = previewBinding.floatingWebview


    /**
     * Runs after previewBinding and webView are set, because Kotlin runs property initializers and
     * init blocks in declaration order.
     */
    init {
        initWebView()
    }

    override fun initLayout(container: FrameLayout) {
        Log.d("Floating", "OnlinePreview initLayout")
        container.addView(previewBinding.root)
        setLeftBorderFix(5.dp)
        setRightBorderFix(5.dp)
    }


    override fun load() {
        val website = uri.toString()
        // The case-insensitive "http" prefix also accepts https; without a preview URL, any other
        // scheme leaves the window untitled and empty.
        if (onLinePreviewURL == null && !website.startsWith("http", true)) return
        setTitle(
            when (floatingType) {
                FloatingType.PHET_SOURCE -> "PHET"
                FloatingType.THREE_D_SOURCE -> "3D"
                FloatingType.WEB_LINK -> "Web"
                FloatingType.PERIODIC_TABLE -> "Periodic Table"
                else -> ""
            }
        )
        // Passes the original uri; loadHttp itself prefers onLinePreviewURL when one is set.
        loadHttp(uri)
    }

    override fun min() {

    }

    override fun max() {

    }

    override suspend fun cut(): Bitmap? {
        return getWebViewBitmap()
    }

    /**
     * Suspends until the posted block runs, so the URL is read on the view's thread; a null URL
     * yields an empty string.
     */
    override suspend fun onQrcodeLink(): String =
        suspendCancellableCoroutine<String> { cont ->
            webView.post { cont.resume(webView.url.orEmpty()) }
        }


    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onResume() {

    }

    /**
     * A blank page replaces the loaded content and history is cleared before destroy; after
     * destroy the WebView must not be used again.
     */
    override fun onDestroy() {
        webView.onPause()
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        webView.destroy()
    }


    private fun loadHttp(website: Uri) {
        if (onLinePreviewURL != null) {
            webView.post {
                webView.loadUrl(onLinePreviewURL)
            }
        } else {
            // URIs containing this fixed path resize the window before loading: width 80 * 14 =
            // 1120 px, height 1730 plus twice the title height, e.g. 1730 + 2 * 48 = 1826 for a 48
            // px title.
            if (website.toString().contains("tv.answer-board.example/#/tv/answer/t_qrcode")) {
                val params = this.layoutParams
                params.width = 80 * 14
                params.height = 1730 + getTitleHeight() * 2
                this.layoutParams = params
            }
            // Posted to the view's message queue, the same as the preview branch.
            webView.post {
                webView.loadUrl(website.toString())
            }
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; returns null for a
     * zero-sized view or when drawing throws.
     */
    internal fun getWebViewBitmapDefault(): Bitmap? {
        try {
            val width = webView.width
            val height = webView.height
            if (width <= 0 || height <= 0) {
                return null
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            webView.draw(canvas)
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private suspend fun getWebViewBitmap(): Bitmap? {
        val width = webView.width
        val height = webView.height

        // Checked first because Bitmap.createBitmap throws for zero or negative sizes, as happens
        // before the view is laid out.
        if (width <= 0 || height <= 0) {
            return null
        }

        return getWebViewBitmapPixelCopy(width, height)
    }

    /**
     * Suspends until PixelCopy reports back; isActive stops the callback from resuming a
     * continuation that was already cancelled.
     */
    private suspend fun getWebViewBitmapPixelCopy(width: Int, height: Int): Bitmap? =
        suspendCancellableCoroutine { continuation ->
            val isActive = AtomicBoolean(true)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            val context = webView.context
            // Only an AppCompatActivity context yields a window; any other context, such as a
            // wrapper, makes the capture return null.
            val activity = context as? AppCompatActivity
            val window = activity?.window

            val location = IntArray(2)
            webView.getLocationInWindow(location)
            val x = location[0]
            val y = location[1]
            // Window coordinates: a 800x600 view at (100, 200) gives Rect(100, 200, 900, 800).
            val rect = Rect(x, y, x + webView.width, y + webView.height)
            if (window == null) {
                if (isActive.get()) {
                    continuation.resume(null)
                }
                return@suspendCancellableCoroutine
            }
            // The callback is delivered on the webView's handler, so the draw fallback also runs
            // on that thread.
            PixelCopy.request(
                window,
                rect, bitmap,
                { copyResult ->
                    if (isActive.get()) {
                        // Falls back to drawing the view when the pixel copy fails
                        continuation.resume(
                            if (copyResult == PixelCopy.SUCCESS) bitmap else getWebViewBitmapDefault()
                        )
                    }
                },
                webView.handler
            )

            continuation.invokeOnCancellation { isActive.set(false) }
        }


    private fun initWebView() {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                previewBinding.progressBar.visibility =
                    if (newProgress < 100) View.VISIBLE else View.GONE
                previewBinding.progressBar.progress = newProgress
            }

            // Alerts become long toasts and are confirmed at once, so page scripts never wait on a
            // dialog.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult
            ): Boolean {
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }

            // Confirm dialogs are always answered as accepted, whatever the message.
            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult
            ): Boolean {
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }

            // Prompts are confirmed without any entered text being supplied.
            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult
            ): Boolean {
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }
        }

        // The initial scale is in percent; 1 overrides the WebView's default starting zoom.
        webView.setInitialScale(1)

        // When the web view reports an exit, this floating window closes.
        webView.onExit = {
            close()
        }
    }
}
