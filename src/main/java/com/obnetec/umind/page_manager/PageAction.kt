package com.obnetec.umind.page_manager

/**
 * Page moves handed to PageManagerKit.onSwitchPage. A double move steps two pages (a two-page
 * view).
 */
sealed class PageAction {
    object FirstPage : PageAction()

    class PrevPage(private val double: Boolean = false) : PageAction() {
        fun isDouble(): Boolean = double
    }

    class NextPage(private val double: Boolean = false) : PageAction() {
        fun isDouble(): Boolean = double
    }

    object LastPage : PageAction()

    /** pageIndex counts from 1. */
    class SelectPage(private val pageIndex: Int) : PageAction() {
        fun getPageIndex(): Int = pageIndex
    }
}
