/*
 * Models a Qwen T2V chat message and derives from it the AI reply that is updated as the answer
 * comes in. buildResponse builds the initial reply, then hands it to an AbsResponseBuilder. That
 * builder's overrides produce updated copies for new status or content, for streamed blocks, and
 * for errors.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

data class MessageQwenT2V(
    override val senderType: SenderType,
    override val id: UUID,
    override val status: MessageStatus,
    override val messageType: MessageType,
    override val content: MessageContent,
    override val timestamp: Date,
    override val aiModelName: String = AiModel.QWEN_TEXT2VIDEO.model,
    override val token: String,
    override val maxTokens: Int = 4096,
    override val temperature: Double = 0.0
): MessageCommon {
    override fun buildResponse(): MessageResponseBuilder<MessageQwenT2V> {
        // The reply starts as RECEIVING with empty Markdown content and a fresh random id. Its
        // model name, token, maxTokens and temperature carry over from the request.
        val r = copy(
            senderType = SenderType.AI,
            id = UUID.randomUUID(),
            status = MessageStatus.RECEIVING,
            content = MessageContent(""),
            messageType = MessageType.MD,
            timestamp = fetchDate(),
            token = token,
            aiModelName = aiModelName,
            maxTokens = maxTokens,
            temperature = temperature
        )
        return object : AbsResponseBuilder<MessageQwenT2V>(r) {
            override fun copy(
                content: MessageContent,
                status: MessageStatus,
                timestamp: Date
            ): MessageQwenT2V {
                return this.response.copy(status = status, content = content, timestamp = timestamp)
            }
            override fun deriveBlockResponse(block: MessageBlock): MessageQwenT2V {
                // The block's mdContent is written into the MessageContent object already held by
                // this.response rather than into a new one. The copy made below refers to that
                // same object.
                val content = this.response.content.apply {mdContent = block.content.mdContent}
                return this.response.copy(content = content, timestamp = fetchDate())
            }

            override fun buildResponseError(e: String?): MessageQwenT2V {
                // If e is null, the fixed R301 message is stored. Only content and status change
                // here, and the timestamp stays as it was.
                val content = this.response.content.apply {error = e ?: "Error occurred when chat with Qwen T2V. Error(R301)"}
                return this.response.copy(content = content, status = MessageStatus.ERROR)
            }
        }
    }
}
