package com.obnetec.whiteboard.ui.windows.background

/** Which pages a chosen background goes to. */
enum class BackgroundRadius {
    APPLY_CURRENT,
    APPLY_ALL,
    APPLY_NEW
}
