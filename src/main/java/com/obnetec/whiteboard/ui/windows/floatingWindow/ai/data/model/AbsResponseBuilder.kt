/*
 * Builds streamed AI responses by copying a base message: each block's markdown is appended in
 * place onto the shared content object, the copy gets its timestamp from fetchDate, and
 * buildResponseEnd copies with RECEIVED status. Subclasses supply copy.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiUtility
import java.util.Date

abstract class AbsResponseBuilder<T:MessageCommon>(
    protected val response: T,
) : MessageResponseBuilder<T>, AiUtility {
    override fun deriveBlockResponse(block: MessageBlock): T =
        copy(
            content = response.content.apply { mdContent = mdContent + block.content.mdContent },
            timestamp = fetchDate()
        )

    override fun buildResponseEnd(): T =
        copy(status = MessageStatus.RECEIVED)
    protected abstract fun copy(content: MessageContent=response.content,
                                status: MessageStatus = response.status,
                                timestamp: Date = response.timestamp):T
}
