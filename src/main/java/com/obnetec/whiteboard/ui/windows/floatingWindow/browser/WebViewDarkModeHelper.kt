package com.obnetec.whiteboard.ui.windows.floatingWindow.browser

import android.webkit.WebSettings
import android.webkit.WebView

/**
 * Switches a web view's page rendering between the light and the dark theme.
 */
object WebViewDarkModeHelper {
    @Suppress("DEPRECATION")
    fun applyNightMode(webView: WebView, night: Boolean) {
        webView.settings.forceDark = if (night) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
        webView.setBackgroundColor(if (night) 0xFF202124.toInt() else 0xFFFFFFFF.toInt())
    }
}
