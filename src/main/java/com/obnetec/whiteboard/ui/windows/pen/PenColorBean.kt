package com.obnetec.whiteboard.ui.windows.pen

/**
 * One swatch. A value above zero is a colour resource id, anything else an ARGB colour.
 */
data class PenColorBean(val colorRes: Int)
