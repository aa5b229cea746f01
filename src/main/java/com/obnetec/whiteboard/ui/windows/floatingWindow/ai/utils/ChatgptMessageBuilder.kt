package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.plexpt.chatgpt.entity.chat.ChatCompletionResponse

/**
 * Messages sent through the ChatGPT client build their reply from a whole completion and their
 * blocks from streamed pieces.
 */
interface ChatgptMessageBuilder<T> {
    fun buildResponse(response: ChatCompletionResponse): T

    fun buildBlock(content: String, status: MessageStatus): MessageBlock
}
