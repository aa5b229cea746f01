/*
 * Builds a fixed-size popup around a courseware list page.
 */
package com.obnetec.whiteboard.ui.courseware

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.obnetec.umind.ktx.getDp
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.courseware.view.CoursewareListWebView
import com.obnetec.whiteboard.ui.windows.BasePopupWindow

/** Popup showing one courseware list page; it closes once an item is opened. */
class CoursewarePopupDialog(context: Context, url: String) : BasePopupWindow(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_courseware_dialog, null)
        // The page's view is given a size of getDp(720) by getDp(480).
        setPopupView(getDp(720), getDp(480), view)
        val web = view.findViewById<CoursewareListWebView>(R.id.web_view)
        // Set before the page loads, so even an item opened right away closes the popup.
        web.onItemOpened = { dismiss() }
        web.loadUrl(url)
    }
}
