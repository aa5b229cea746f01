package com.obnetec.umind.page_manager

/**
 * Told the current page index (from 1) and the page count after a page change.
 */
interface OnCallBack {
    fun onCallBack(index: Int, count: Int)
}
