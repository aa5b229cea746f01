/*
 * Represents a Qwen IOP chat message that builds its own AI reply. buildResponse turns the request
 * into an empty Markdown reply in the RECEIVING state. The builder then returns updated versions
 * of that one reply through copy, deriveBlockResponse or buildResponseError, each a shallow copy
 * of response.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

data class MessageQwenIOP(
    override val senderType: SenderType,
    override val id: UUID,
    override val status: MessageStatus,
    override val messageType: MessageType,
    override val content: MessageContent,
    override val timestamp: Date,
    override val aiModelName: String = AiModel.QWEN_IOP.model,
    override val token: String,
    override val maxTokens: Int = 4096,
    override val temperature: Double = 0.6,
) : MessageCommon {

    override fun buildResponse(): MessageResponseBuilder<MessageQwenIOP> {
        // Each reply gets a new random UUID, while the model name, token, maxTokens (default 4096)
        // and temperature (default 0.6) carry over from the request.
        return object : AbsResponseBuilder<MessageQwenIOP>(
            this@MessageQwenIOP.copy(
                senderType = SenderType.AI,
                id = UUID.randomUUID(),
                status = MessageStatus.RECEIVING,
                content = MessageContent(mdContent = ""),
                messageType = MessageType.MD,
                timestamp = fetchDate(),
                aiModelName = aiModelName,
                token = token,
                maxTokens = maxTokens,
                temperature = temperature,
            )
        ) {
            override fun copy(
                content: MessageContent, status: MessageStatus, timestamp: Date
            ): MessageQwenIOP {
                return response.copy(status = status, content = content, timestamp = timestamp)
            }
            /**
             * The block's Markdown replaces the reply text rather than appending to it. Status
             * stays as it was and the timestamp is refreshed. Because apply writes into
             * response.content, earlier copies that share that object show the new text too.
             */
            override fun deriveBlockResponse(block: MessageBlock): MessageQwenIOP {
                return response.copy(
                    content = response.content.apply {
                        mdContent = block.content.mdContent
                    }, timestamp = fetchDate()
                )
            }
            override fun buildResponseError(e: String?): MessageQwenIOP {
                // Like deriveBlockResponse, this mutates the shared content object. A null message
                // falls back to the fixed R303 text.
                return response.copy(status = MessageStatus.ERROR, content = response.content.apply {
                    this.error = e ?: "Error occurred when chat with Qwen IOP. Error(R303)"
                })
            }
        }
    }
}
