package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

/**
 * How a message's content is shown and sent: plain text, Markdown, an image or a video.
 */
enum class MessageType {
    TEXT,
    MD,
    IMAGE,
    VIDEO
}
