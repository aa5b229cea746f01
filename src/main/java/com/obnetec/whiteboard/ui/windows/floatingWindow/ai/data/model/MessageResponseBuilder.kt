package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

/**
 * Turns the blocks of one answer into successive snapshots of the reply message.
 */
interface MessageResponseBuilder<T : MessageCommon> {
    fun deriveBlockResponse(block: MessageBlock): T

    fun buildResponseEnd(): T

    fun buildResponseError(error: String? = null): T
}
