package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.net.Uri

/**
 * Formula window: the formula page at [uri]; [attachParams], when given, is handed to the page as
 * its query.
 */
class OnlineFormulaFloating(private val uri: Uri, context: Context, private val attachParams: String?) :
    OnlineWebFloating(context) {
    override fun page() = "Formula" to withParams(uri, attachParams)
}

/** [uri] with [params] ("a=1&b=2") added to its query. */
internal fun withParams(uri: Uri, params: String?): String =
    if (params.isNullOrEmpty()) uri.toString()
    else uri.toString() + (if (uri.query == null) "?" else "&") + params
