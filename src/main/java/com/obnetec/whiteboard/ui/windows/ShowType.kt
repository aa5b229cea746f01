package com.obnetec.whiteboard.ui.windows

/**
 * Where a popup was last opened: from the bottom tools menu (default), from the left tools menu or
 * from the right tools menu.
 */
enum class ShowType {
    SHOW_DEF,
    SHOW_LEFT,
    SHOW_RIGHT
}
