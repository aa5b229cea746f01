/*
 * Represents one chat message tied to the Qwen Knowledge model, and creates the placeholder for
 * the AI's reply. buildResponse seeds a new AI message that has a fresh id, an empty Markdown body
 * and RECEIVING status, and that carries over this message's model name, token, max tokens and
 * temperature. It wraps that message in a builder whose copy swaps in content, status and
 * timestamp, and whose error path marks the reply ERROR.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

data class MessageQwenKnowledge(
    override val senderType: SenderType,
    override val id: UUID,
    override val status: MessageStatus,
    override val messageType: MessageType,
    override val content: MessageContent,
    override val timestamp: Date,
    override val aiModelName: String = AiModel.QWEN_KNOWLEDGE.model,
    override val token: String,
    override val maxTokens: Int = 4096,
    override val temperature: Double = 0.6
) : MessageCommon {
    override fun buildResponse(
    ): MessageResponseBuilder<MessageQwenKnowledge> {
        return object : AbsResponseBuilder<MessageQwenKnowledge>(
            MessageQwenKnowledge(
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
            override fun buildResponseError(e: String?): MessageQwenKnowledge {
                // apply changes the error field on the reply's existing MessageContent object and
                // passes that same instance to copy, because a data-class copy is shallow.
                return response.copy(
                    status = MessageStatus.ERROR,
                    content = response.content.apply {
                        // Any error text containing "content blank" gets the empty-file hint: for
                        // example, e = "content blank in upload" produces "Please do not upload
                        // files with empty content." Every other value, including null, gets the
                        // generic R305 text.
                        error = if (e?.contains("content blank") == true) {
                            "Please do not upload files with empty content."
                        } else {
                            "Error occurred when chat with Qwen Knowledge. Error(R305)"
                        }
                    }
                )
            }

            /**
             * Only content, status and timestamp change, so the reply keeps the id, sender type
             * and model settings it was seeded with.
             */
            override fun copy(
                content: MessageContent, status: MessageStatus, timestamp: Date
            ): MessageQwenKnowledge = response.copy(
                content = content,
                status = status,
                timestamp = timestamp,
            )
        }
    }
}
