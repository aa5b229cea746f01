package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.net.Uri
import android.text.TextUtils

/**
 * Formula window: a page showing the formula [uri] holds as its text (a formula shape's formula).
 */
class OnlineFormulaFloating(private val uri: Uri, context: Context, attachParams: String?) :
    OnlineWebFloating(context) {
    override fun page() = "Formula" to "data:text/html;charset=utf-8," + Uri.encode(
        "<html><body style=\"font-size:48px;text-align:center\"><pre>" + TextUtils.htmlEncode(uri.toString()) + "</pre></body></html>")
}

/** [uri] with [params] ("a=1&b=2") added to its query. */
internal fun withParams(uri: Uri, params: String?): String =
    if (params.isNullOrEmpty()) uri.toString()
    else uri.toString().substringBefore('#') + (if (uri.query == null) "?" else "&") + params +
        (uri.encodedFragment?.let { "#$it" } ?: "")
