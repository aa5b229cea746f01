/*
 * A WebView for the courseware list pages whose JavaScript reports the picked item through the
 * "courseware" bridge object. Each bridge method posts a matching EventBus event for the board and
 * then runs onItemOpened on the UI thread. Navigation is kept to the courseware server: any other
 * URL is swallowed. The companion object builds the server's list-page URLs from
 * Constant.server(), reading it again on every access.
 */
package com.obnetec.whiteboard.ui.courseware.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obnetec.umind.constant.Constant
import com.obnetec.whiteboard.common.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * A courseware list page. The page hands the item the user picks to the board through the
 * `courseware` JavaScript object: openCourseware(json) for a courseware item, openImage(url) for
 * a picture, openPhet(url) for a PhET simulation, open3DModel(url) for a 3D model.
 */
@SuppressLint("SetJavaScriptEnabled")
class CoursewareListWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    /**
     * Set by the popup that hosts this page, so it closes once an item is opened.
     */
    var onItemOpened: (() -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        // DOM storage is enabled for the pages' scripts.
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            // Returning true cancels the load. For example, a server URL followed by
            // "/courseware/v2/x" loads, while any other host, or a null URL, is ignored.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                url == null || !url.startsWith("$server/")
        }
        // Exposes this view's @JavascriptInterface methods to the page under the name
        // "courseware".
        addJavascriptInterface(this, "courseware")
    }

    @JavascriptInterface
    fun openCourseware(json: String) {
        // The JSON is forwarded unparsed.
        EventBus.getDefault().post(MessageEvent.OpenCoursewareEvent(json))
        // Bridge calls arrive on a WebView background thread, so the callback is posted to run on
        // the UI thread.
        post { onItemOpened?.invoke() }
    }

    @JavascriptInterface
    fun openImage(url: String) {
        EventBus.getDefault().post(MessageEvent.OpenCoursewareImageEvent(url))
        post { onItemOpened?.invoke() }
    }

    @JavascriptInterface
    fun openPhet(url: String) {
        // The URL text is parsed into a Uri before it is sent.
        EventBus.getDefault().post(MessageEvent.OpenPHETItemEvent(Uri.parse(url)))
        post { onItemOpened?.invoke() }
    }

    @JavascriptInterface
    fun open3DModel(url: String) {
        EventBus.getDefault().post(MessageEvent.Open3DModelItemEvent(Uri.parse(url)))
        post { onItemOpened?.invoke() }
    }

    companion object {
        private val server: String
            get() = "http://" + Constant.server()

        /**
         * These three getters build fresh URLs from the current server on each read.
         */
        val COURESEWARE_V2_URL: String get() = "$server/courseware/v2/"
        val COURESEWARE_3D_URL: String get() = "$server/courseware/3d/"
        val COURESEWARE_PHET: String get() = "$server/courseware/phet/"
    }
}
