package com.obnetec.whiteboard.ui.windows.floatingWindow

/**
 * What a floating window opened by type shows; picks the window class and its suggested size.
 */
enum class FloatingType {
    WEB_LINK,
    PHET_SOURCE,
    THREE_D_SOURCE,
    PERIODIC_TABLE,
    BROWSER,
    AI,
    AI_Q_A,
    AI_LESSON,
    DOC_CAM,
    FORMULA,
    COURSEWARE,
    COURSEWARE_VERTICAL,
    TV_SOURCE
}
