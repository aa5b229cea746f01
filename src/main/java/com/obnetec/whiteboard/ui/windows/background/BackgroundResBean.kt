package com.obnetec.whiteboard.ui.windows.background

/**
 * One background item. [colorValue] holds "#AARRGGBB" for a colour, the file path for an imported
 * picture or the address of a network picture; [imgRes] is the drawable of built-in items.
 */
data class BackgroundResBean(
    val imgRes: Int,
    val colorValue: String,
    var type: BackgroundTabEnum,
    var sel: Boolean = false,
    val isExtraFile: Boolean = false
) {
    val resType: Int get() = type.ordinal
}
