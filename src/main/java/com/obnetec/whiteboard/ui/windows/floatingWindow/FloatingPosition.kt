package com.obnetec.whiteboard.ui.windows.floatingWindow

/**
 * Position and size of a floating window in the group's coordinates. A negative position means
 * "work it out from the size" (see changeSize).
 */
data class FloatingPosition(
    var positionX: Int,
    var positionY: Int,
    var sizeX: Int,
    var sizeY: Int
)
