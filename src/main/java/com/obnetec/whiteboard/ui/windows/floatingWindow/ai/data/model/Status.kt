package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

/**
 * State of the chat's send button: INIT is ready to send, RUNNING while an answer comes in.
 */
enum class Status {
    INIT,
    RUNNING
}
