package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

/**
 * Who wrote a message; maps to the user / assistant / system roles of the AI services.
 */
enum class SenderType {
    USER,
    AI,
    SYSTEM
}
