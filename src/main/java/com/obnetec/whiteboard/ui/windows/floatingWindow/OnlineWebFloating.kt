/*
 * Subclasses supply only page(); load reads its title and address, sets the title and loads the
 * address. initLayout runs first. It adds the web layout, keeps navigation inside the view with a
 * plain WebViewClient, drives the progress line from load progress, and turns the web view's back
 * past its start into close(). Lifecycle calls are passed on to the web view, and theme changes
 * reach both the title bar and the page.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.obnetec.whiteboard.databinding.FloatingWebBinding
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Window showing one web address in a FloatingWebView with a progress line; the page going back
 * past its start closes the window. Base of the formula and courseware windows.
 */
abstract class OnlineWebFloating(context: Context) : AbsFloatingBase(context) {
    protected val webBinding: FloatingWebBinding = FloatingWebBinding.inflate(LayoutInflater.from(context), this, false)
    protected val webView: FloatingWebView get() = webBinding.floatingWebview

    /** Title and address of the page. */
    protected abstract fun page(): Pair<String, String>

    override fun initLayout(container: FrameLayout) {
        container.addView(webBinding.root)
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                webBinding.progressBar.progress = newProgress
                // The line hides at 100 and shows again as soon as a new load reports less.
                webBinding.progressBar.isVisible = newProgress < 100
            }
        }
        webView.onExit = { close() }
    }

    override fun load() {
        val (title, url) = page()
        setTitle(title)
        webView.loadUrl(url)
    }

    override fun min() {}

    override fun max() {}

    override suspend fun cut(): Bitmap? = com.blankj.utilcode.util.ImageUtils.view2Bitmap(webView)

    /**
     * Reads the address by posting to the view's thread; with no page loaded, the link is empty.
     */
    override suspend fun onQrcodeLink(): String = suspendCancellableCoroutine { cont ->
        webView.post { cont.resume(webView.url.orEmpty()) }
    }

    override fun onResume() {
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
    }

    override fun onStop() {}

    override fun onDestroy() {
        // After destroy the web view cannot be used again, so no call may reach it after this.
        webView.destroy()
    }

    override fun onThemeChanged() {
        super.onThemeChanged()
        webView.onThemeChanged()
    }
}
