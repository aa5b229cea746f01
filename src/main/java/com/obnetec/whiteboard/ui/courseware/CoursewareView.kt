/*
 * Hosts a WebView that shows a single courseware page over the board. setJsonData reads the item's
 * JSON and loads its url, and onExit stops the page before the view is removed. JavaScript is on,
 * and navigation stays inside this WebView.
 */
package com.obnetec.whiteboard.ui.courseware

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.google.gson.Gson
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.courseware.view.CoursewareData

/** Full-screen courseware page over the board, given as the JSON of a CoursewareData. */
@SuppressLint("SetJavaScriptEnabled")
class CoursewareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val webView: WebView

    init {
        // Every instance gets the same tag, the class's simple name.
        tag = CoursewareView::class.java.simpleName
        LayoutInflater.from(context).inflate(R.layout.view_courseware, this, true)
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // With a plain WebViewClient, followed links load inside this view instead of going to
        // another app.
        webView.webViewClient = WebViewClient()
    }

    fun setJsonData(json: String) {
        // Only the url field is used here. A JSON object with no url loads the empty default.
        val data = Gson().fromJson(json, CoursewareData::class.java)
        webView.loadUrl(data.url)
    }

    /** Stops the page before the view is taken away. */
    fun onExit() {
        webView.stopLoading()
        // Replacing the page with a blank one stops its scripts and media, which stopLoading alone
        // does not do.
        webView.loadUrl("about:blank")
    }
}
