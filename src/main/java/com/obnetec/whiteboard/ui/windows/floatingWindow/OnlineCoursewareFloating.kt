package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.obnetec.whiteboard.ui.courseware.view.CoursewareData

/**
 * Courseware window (landscape or portrait by [type]): [uri] holds the chosen item's JSON; its
 * page address is shown with [attachParams] added to its query.
 */
class OnlineCoursewareFloating(
    private val uri: Uri,
    context: Context,
    private val type: FloatingType,
    private val attachParams: String?
) : OnlineWebFloating(context) {
    override fun page() =
        "Courseware" to withParams(Uri.parse(Gson().fromJson(uri.toString(), CoursewareData::class.java).url), attachParams)
}
