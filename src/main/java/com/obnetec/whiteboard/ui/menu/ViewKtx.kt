package com.obnetec.whiteboard.ui.menu

import android.view.View

/** The view's top-left corner on the screen, as {x, y}. */
val View.locationOnScreen: IntArray
    get() = IntArray(2).also { getLocationOnScreen(it) }
