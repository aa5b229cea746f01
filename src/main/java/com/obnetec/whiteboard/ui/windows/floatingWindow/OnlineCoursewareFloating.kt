package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.net.Uri

/**
 * Courseware window (landscape or portrait by [type]): the courseware page at [uri] with
 * [attachParams] added to its query.
 */
class OnlineCoursewareFloating(
    private val uri: Uri,
    context: Context,
    private val type: FloatingType,
    private val attachParams: String?
) : OnlineWebFloating(context) {
    override fun page() = "Courseware" to withParams(uri, attachParams)
}
