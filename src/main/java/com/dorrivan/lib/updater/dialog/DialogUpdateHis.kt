/*
 * A dialog whose whole content is a WebView that fills it and loads the given url when the dialog
 * is created.
 */
package com.dorrivan.lib.updater.dialog

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import com.dorrivan.lib.updater.R

/** Shows the update-notes page. */
class DialogUpdateHis(activity: Activity, private val url: String) : AlertDialog(activity, R.style.UpdaterDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // With a plain WebViewClient, links open inside this view instead of being handed to
            // another app.
            webViewClient = WebViewClient()
            loadUrl(url)
        })
    }
}
