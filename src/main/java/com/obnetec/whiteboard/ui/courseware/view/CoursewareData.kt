package com.obnetec.whiteboard.ui.courseware.view

/** One courseware item chosen in a courseware list page, read from the page's JSON. */
class CoursewareData(
    val type: String = "",
    val scaling: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val url: String = ""
)
