package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.webkit.WebView
import com.obnetec.umind.base.night.NightLightSet
import com.obnetec.whiteboard.ui.windows.floatingWindow.browser.WebViewDarkModeHelper

/**
 * The web view of the online preview and online source windows. Back goes back in the page
 * history; with no history left it asks the window to close through [onExit].
 */
class FloatingWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    var onExit: (() -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        onThemeChanged()
    }

    fun onThemeChanged() {
        WebViewDarkModeHelper.applyNightMode(this, NightLightSet.isNightMode())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) goBack() else onExit?.invoke()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
