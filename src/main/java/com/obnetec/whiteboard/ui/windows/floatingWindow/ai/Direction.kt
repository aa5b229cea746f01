package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

/**
 * The side of its anchor on which a popup opens.
 */
enum class Direction {
    UP,
    DOWN,
    LEFT,
    RIGHT
}
