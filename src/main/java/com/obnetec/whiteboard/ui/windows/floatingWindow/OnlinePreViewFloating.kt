/*
 * Shows either a web address or a local file inside a floating window that hosts a WebView. load()
 * picks a route from the uri. Web addresses, or a supplied preview address, go straight into the
 * WebView. A local file needs a network connection. It is then shown directly when it is an SVG,
 * opened through the supplied preview address, or uploaded through DorrivanOSS, after which
 * getPreviewUrl wraps the returned address for the onlinePreview endpoint. cut() captures the
 * visible page with PixelCopy and falls back to drawing the view onto a Canvas, while the
 * lifecycle overrides pause, resume and tear down the shared WebView.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.dms.NetUtil
import com.obnetec.umind.ktx.dp
import com.obnetec.umind.ktx.mimeType
import com.obnetec.whiteboard.databinding.DialogBaseProgressBinding
import com.obnetec.whiteboard.databinding.FloatingWebBinding
import com.dorrivan.labapposs.DorrivanOSS
import java.io.File
import java.net.URLEncoder
import java.util.Base64
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The uri is either an http(s) address or a local path; when onLinePreviewURL is given, it
 * replaces the uri as the page to load in both routes, and the uri then only supplies the title.
 */
class OnlinePreViewFloating(
    private val uri: String,
    context: Context,
    private val onLinePreviewURL: String? = null,
) : AbsFloatingBase(context) {
    /**
     * Passed as the third argument of every simpleUploadFile call.
     */
    private val name = "UMind"
    /**
     * Built even for web addresses, in which case file.name is the text after the last slash and
     * serves only as the window title.
     */
    private var file: File = File(uri)
    /**
     * Inflated without attaching, so the spinner stays off screen until showProgress adds it.
     */
    private val pBinding =
        DialogBaseProgressBinding.inflate(LayoutInflater.from(context), this, false)

    private val binding = FloatingWebBinding.inflate(LayoutInflater.from(context), this, false)
    internal var webView = binding.floatingWebview

    /**
     * Runs after the property initializers above, so binding and webView already exist when the
     * chrome client is installed.
     */
    init {
        initWebView()
    }

    override fun initLayout(container: FrameLayout) {
        Log.d("Floating", "OnlinePreview initLayout")
        container.addView(binding.root)

        setLeftBorderFix(5.dp)
        setRightBorderFix(5.dp)
        // Uses the WebView's own history, so at either end of the history the tap does nothing.
        binding.pagePre.setOnClickListener {
            // 向前翻页
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }
        binding.pageNext.setOnClickListener {
            // 向后翻页
            if (webView.canGoForward()) {
                webView.goForward()
            }
        }

        // Only archive MIME types reveal the menu; any other type leaves it with the visibility
        // the layout gives it.
        when(file.mimeType()){
            "application/x-zip-compressed",
            "application/x-rar",
            "application/x-tar",
            "application/rar",
            "application/zip",
            "application/gzip",
            "application/x-rar-compressed",
            "application/x-compressed-tar",
            "application/x-gzip",
            "application/x-7z-compressed" -> {

                binding.menu.visibility = View.VISIBLE
            }
            else -> {

            }
        }
    }

    override fun load() {
        if (uri.startsWith("http", true) || uri.startsWith("https", true)) {
            setTitle(file.name)
            loadHttp(uri)
        } else {
            setTitle(file.name)
            loadToFilePreview(file)
        }
    }




    override suspend fun cut(): Bitmap? {
        return getWebViewBitmap()
    }

    /**
     * Reads the URL inside a post so the WebView is touched on its own thread; resumes with an
     * empty string when no page has loaded.
     */
    override suspend fun onQrcodeLink(): String {
        return suspendCancellableCoroutine { cont ->
            webView.post {
                cont.resume(webView.url ?: "")
            }
        }
    }


    /**
     * Loading about:blank and clearing history before destroy() releases the current page first;
     * the WebView must not be used after this.
     */
    override fun onDestroy() {
        webView.onPause()
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        webView.destroy()
    }

    override fun onPause() {
        webView.onPause()
        webView.pauseTimers()
    }

    override fun onStop() {
        webView.onPause()
        webView.pauseTimers()
    }

    /**
     * Resumes the WebView so a page paused by onPause or onStop runs again once the window is
     * lifted.
     */
    override fun liftMe() {
        super.liftMe()
        onResume()

    }

    override fun onResume() {
        webView.onResume()
        webView.resumeTimers()
    }

    override fun min() {
    }

    override fun max() {
    }

    private fun loadHttp(url: String) {
        // A supplied preview address is loaded as is, unlike in loadToFilePreview, where it is
        // passed through getPreviewUrl first.
        onLinePreviewURL?.let {
            LogUtils.w("网页：加载已有的URl：", it)
            webView.post {
                webView.loadUrl(it)
            }
            return
        }
        LogUtils.w("网页：加载网络URL：", url)
        webView.post {
            webView.loadUrl(url)
        }
        return
    }


    private fun loadToFilePreview(file: File?) {
        if (file == null) return

        // Connectivity is checked before every local route, even the SVG one that needs no upload.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLong("No network exists. Check the network")
            return
        }

        onLinePreviewURL?.let {
            LogUtils.w("加载已有的URl：", it)
            webView.post {
                val url = getPreviewUrl(it)
                webView.loadUrl(url)
            }
            return
        }
        // A missing file ends here with no message to the user.
        if (!file.exists()) return

        // Matches any extension containing "svg" (so "svgz" too) and shows it from disk without
        // uploading.
        if (file.extension.contains("svg")) {
            webView.post {
                webView.loadUrl("file://" + file.path)
            }
            return
        }

        // The spinner stays until one of the two upload callbacks calls dismissProgress.
        showProgress()
        ossServerUpdateFile(context, file,
            { name, url ->
                CoroutineScope(Dispatchers.Main).launch {
                    dismissProgress()
                    webView.loadUrl(getPreviewUrl(url))
                }
            },
            { e ->
                //上传失败
                CoroutineScope(Dispatchers.Main).launch {
                    dismissProgress()
                }
                LogUtils.e("e: $e")
                // Shows the exception's text as a long toast.
                ToastUtils.getDefaultMaker().setDurationIsLong(true)
                    .show(e.toString())
            })

    }


    private fun showProgress() {
        // A 100×110 dp spinner centered over the window content.
        val p = FrameLayout.LayoutParams(100.dp, 110.dp)
        p.gravity = Gravity.CENTER
        super.addView(pBinding.root, p)
    }

    internal fun dismissProgress() {
        // The guard makes a second call harmless, but the three delayed refreshes below are
        // scheduled on every call, at 1 s, 5 s and 10 s.
        if (pBinding.root.isAttachedToWindow) {
            super.removeView(pBinding.root)
        }
        postDelayed({ flushFloatingPreview() }, 1000)
        postDelayed({ flushFloatingPreview() }, 5000)
        postDelayed({ flushFloatingPreview() }, 10000)
    }

    /**
     * OSS 文件上传
     * @param context 上下文
     * @param file 要上传的文件
     * @param onSuccess 上传成功后的回调，返回文件名和文件URL
     * @param onFailure 上传失败时的回调，返回错误信息
     */
    private fun ossServerUpdateFile(
        context: Context, file: File,
        onSuccess: (fileName: String, fileUrl: String) -> Unit,
        onFailure: (Exception) -> Unit,
    ) {
        // A new DorrivanOSS instance is made for each upload, and the device MAC address goes
        // along with the file.
        val dorrivanOSS = DorrivanOSS(context)
        dorrivanOSS.simpleUploadFile(
            file, NetUtil.getMacAddress(), name,
            object : DorrivanOSS.OnSimpleUploadFileCall {
                override fun onSuccess(fileName: String, fileUrl: String) {
                    onSuccess.invoke(fileName, fileUrl)
                }

                override fun onFailure(e: Exception) {
                    onFailure.invoke(e)
                }
            }
        )
    }

    /**
     * The URL is Base64-encoded with the standard alphabet and padding, then URL-escaped.
     * For example, "a.png" becomes "YS5wbmc=", so the result is "...onlinePreview?url=YS5wbmc%3D".
     */
    internal fun getPreviewUrl(url: String): String {
        return com.obnetec.whiteboard.ui.officetool.OfficeToolViewModel.baseUrl() + "onlinePreview?url=" + (
                URLEncoder.encode(Base64.getEncoder().encodeToString(url.toByteArray(Charsets.UTF_8)), "UTF-8")
                )

    }

    /**
     * Draws the view through its normal draw pass; it returns null for a zero-sized view or when
     * drawing throws.
     */
    internal fun getWebViewBitmapDefault(): Bitmap? {
        return try {
            val width = webView.width // 使用WebView视图本身的尺寸
            val height = webView.height // 使用WebView视图本身的高度

            if (width <= 0 || height <= 0) {
                return null
            }

            // 创建一个与WebView大小相等的Bitmap
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            // 创建一个Canvas，并将其绑定到我们的Bitmap
            val canvas = Canvas(bitmap)

            // 将WebView的内容绘制到这个Canvas上
            webView.draw(canvas)
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }


    }

    private suspend fun getWebViewBitmap(): Bitmap? {
        val width = webView.width // 使用WebView视图本身的尺寸
        val height = webView.height // 使用WebView视图本身的高度
        // Checked before createBitmap, which rejects zero or negative sizes.
        if (width <= 0 || height <= 0) {
            return null
        }
        return getWebViewBitmapPixelCopy(width, height)
    }

    private suspend fun getWebViewBitmapPixelCopy(width: Int, height: Int): Bitmap? {
        // The running flag lets each resume happen only while the coroutine is still waiting.
        return suspendCancellableCoroutine { cont ->
            val running = AtomicBoolean(true)
                // 创建一个与WebView大小相等的Bitmap
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // 从Context中取得所在的窗口
                val window = (webView.context as? AppCompatActivity)?.window

                val location = IntArray(2).apply {
                    webView.getLocationInWindow(this)
                }
                // The source rect is the WebView's in-window bounds. Its size always matches the
                // bitmap.
                val windowArea =
                    Rect(location[0], location[1], location[0] + webView.width, location[1] + webView.height)
                if (window == null) {
                    if (running.get()) {
                        cont.resume(null)
                    }
                } else {
                    // The callback runs on the WebView's handler, so the fallback draw also runs
                    // on the view's thread. For example, a failed copy of a 800×600 view gives a
                    // fresh 800×600 bitmap from getWebViewBitmapDefault.
                    PixelCopy.request(
                        window,
                        windowArea,
                        bitmap,
                        { copyResult ->
                            if (running.get()) {
                                if (copyResult == PixelCopy.SUCCESS) {
                                    cont.resume(bitmap)
                                } else {
                                    cont.resume(getWebViewBitmapDefault())
                                }
                            }
                        },
                        webView.handler
                    )
                    // After cancellation, the flag is cleared so a later PixelCopy callback
                    // doesn't resume the coroutine.
                    cont.invokeOnCancellation { running.set(false) }
                }
        }
    }

    private fun initWebView() {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is shown only while progress is below 100 and hides once loading
                // completes.
                binding.progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                binding.progressBar.progress = newProgress
            }

            // Each JavaScript dialog becomes a toast and is confirmed at once; returning true
            // stops WebView from showing its own dialog.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult,
            ): Boolean {
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult,
            ): Boolean {
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }

            // The prompt is confirmed with no value given.
            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult,
            ): Boolean {
                ToastUtils.showLong(message)
                result.confirm()
                return true
            }
        }
        webView.onExit = {
            close()
        }
    }

    override fun onThemeChanged() {
        super.onThemeChanged()
        // Passes the theme change on to the WebView after the base class has handled it.
        webView.onThemeChanged()
    }
}
