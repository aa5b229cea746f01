/*
 * Inflates a layout holding a WebView and an exit button, turns on JavaScript and DOM storage, and
 * loads whatever page setUrl is given. Every navigation stays inside the WebView until
 * setOnOpenLink swaps in a client that passes tapped links out instead.
 */
package com.obnetec.whiteboard.ui.officetool

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.obnetec.whiteboard.R

/** A web page (office preview, periodic table) over the board with an exit button. */
@SuppressLint("SetJavaScriptEnabled")
class OfficeBaseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val webView: WebView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_base_office_web, this, true)
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain client makes links load in this WebView rather than in an outside browser.
        webView.webViewClient = WebViewClient()
    }

    fun setOnClickExit(onExit: (View) -> Unit) {
        // The callback receives this whole view, not the button.
        findViewById<View>(R.id.exit).setOnClickListener { onExit(this) }
    }

    /** Links the user taps on the page go to [onOpen] instead of replacing the page. */
    fun setOnOpenLink(onOpen: (Uri) -> Unit) {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Loads without a user gesture, such as redirects or script navigation, still load
                // in place.
                if (!request.hasGesture()) return false
                onOpen(request.url)
                return true
            }
        }
    }

    fun setUrl(url: String) {
        webView.loadUrl(url)
    }
}
