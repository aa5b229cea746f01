package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

/**
 * Where a chat message stands: a user message is SENDING then SENT, an AI reply RECEIVING then
 * RECEIVED, or ERROR / STOP when it ends early.
 */
enum class MessageStatus {
    SENT,
    SENDING,
    RECEIVING,
    RECEIVED,
    ERROR,
    STOP
}
