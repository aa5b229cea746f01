package com.obnetec.umind.events

/** The current page changed: its 1-based index and the page count. */
data class OnPageChanged(val pageIndex: Int, val pageCount: Int)
