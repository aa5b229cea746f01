package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.graphics.Point
import android.graphics.Rect

/**
 * Size and top-left position proposed for a new floating window.
 */
data class SuggestParas(val sizeX: Int, val sizeY: Int, val pos: Point)

/**
 * Free area measured on the group and its centre.
 */
data class SuggestAcrePos(val rect: Rect, val center: Point)
