/*
 * Models a Qwen T2I chat message and turns a request into the AI reply that gets filled in as the
 * answer arrives. buildResponse copies the request into a fresh reply and wraps it in an
 * AbsResponseBuilder. Each of that builder's overrides returns a new copy of the reply with its
 * content, status or timestamp changed.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

data class MessageQwenT2I(
    override val senderType: SenderType,
    override val id: UUID,
    override val status: MessageStatus,
    override val messageType: MessageType,
    override val content: MessageContent,
    override val timestamp: Date,
    override val aiModelName: String = AiModel.QWEN_TEXT2IMG.model,
    override val token: String,
    override val maxTokens: Int = 4096,
    override val temperature: Double = 0.0
): MessageCommon {
    override fun buildResponse(): MessageResponseBuilder<MessageQwenT2I> {
        // The reply gets a new random id so it is distinct from the request, starts as RECEIVING
        // with empty Markdown content, and keeps the request's token and model settings.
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
        return object : AbsResponseBuilder<MessageQwenT2I>(r) {
            override fun copy(
                content: MessageContent,
                status: MessageStatus,
                timestamp: Date
            ): MessageQwenT2I {
               return this.response.copy(status = status, content = content, timestamp = timestamp)
            }
            override fun deriveBlockResponse(block: MessageBlock): MessageQwenT2I {
                // apply edits the existing MessageContent in place and returns it, so this shallow
                // copy shares that object with this.response and every earlier copy.
                val content = this.response.content.apply {mdContent = block.content.mdContent}
                return this.response.copy(content = content, timestamp = fetchDate())
            }

            override fun buildResponseError(e: String?): MessageQwenT2I {
                // A null error falls back to the fixed R300 text, and the reply keeps its previous
                // timestamp.
                val content = this.response.content.apply {error = e ?: "Error occurred when chat with Qwen T2I. Error(R300)"}
                return this.response.copy(content = content, status = MessageStatus.ERROR)
            }
        }
    }
}
