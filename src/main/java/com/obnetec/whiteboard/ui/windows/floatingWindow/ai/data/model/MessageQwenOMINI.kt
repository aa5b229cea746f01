/*
 * Represents one chat message tied to the Qwen Omini model, and creates the placeholder for the
 * AI's reply. buildResponse seeds an empty Markdown AI message in RECEIVING state with a new id
 * and this message's model settings. The returned builder updates content, status and timestamp
 * through copy, and turns failures into an ERROR message.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

data class MessageQwenOMINI(
    override val senderType: SenderType,
    override val id: UUID,
    override val status: MessageStatus,
    override val messageType: MessageType,
    override val content: MessageContent,
    override val timestamp: Date,
    override val aiModelName: String = AiModel.QWEN_OMINI.model,
    override val token: String,
    override val maxTokens: Int = 4096,
    override val temperature: Double = 0.6
) : MessageCommon {
    override fun buildResponse(
    ): MessageResponseBuilder<MessageQwenOMINI> {
        return object : AbsResponseBuilder<MessageQwenOMINI>(
            MessageQwenOMINI(
                id = UUID.randomUUID(),
                content = MessageContent(""),
                messageType = MessageType.MD,
                senderType = SenderType.AI,
                status = MessageStatus.RECEIVING,
                aiModelName = aiModelName,
                token = token,
                maxTokens = maxTokens,
                temperature = temperature,
                timestamp = fetchDate()
            )
        ) {
            override fun buildResponseError(e: String?): MessageQwenOMINI {
                return response.copy(
                    status = MessageStatus.ERROR,
                    content = response.content.apply {
                        // A non-null error string is shown exactly as received; only a null e
                        // falls back to the fixed R304 text.
                        error = e ?: "Error occurred when chat with Qwen Omini. Error(R304)"
                    }
                )
            }

            /**
             * The builder's seeded reply keeps its id, sender type and model settings across every
             * update.
             */
            override fun copy(
                content: MessageContent, status: MessageStatus, timestamp: Date
            ): MessageQwenOMINI =
                response.copy(content = content, status = status, timestamp = timestamp)
        }
    }
}
