/*
 * Represents a Qwen DeepSeek chat message that can create its own AI reply. buildResponse turns
 * the request into an empty Markdown reply in the RECEIVING state. The returned builder then
 * produces later states of that reply through copy, or marks it as failed through
 * buildResponseError.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

data class MessageQwenDeepSeek(
    override val senderType: SenderType,
    override val id: UUID,
    override val status: MessageStatus,
    override val messageType: MessageType,
    override val content: MessageContent,
    override val timestamp: Date,
    override val aiModelName: String = AiModel.QWEN_DEEPSEEK.model,
    override val token: String,
    override val maxTokens: Int = 4096,
    override val temperature: Double = 0.6,

    ): MessageCommon {
    override fun buildResponse(): MessageResponseBuilder<MessageQwenDeepSeek> {
        // The reply gets a fresh random UUID but keeps the request's model name, token, maxTokens
        // and temperature, so later calls use the same generation settings. Only sender, id,
        // status, content, type and timestamp change.
        return object : AbsResponseBuilder<MessageQwenDeepSeek>(
            this@MessageQwenDeepSeek.copy(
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
            ): MessageQwenDeepSeek {
                return response.copy(status = status, content = content, timestamp = timestamp)
            }

            override fun buildResponseError(e: String?): MessageQwenDeepSeek {
                // apply sets error on the MessageContent instance that response already holds,
                // because a data class copy is shallow. A null message falls back to the fixed
                // R302 text.
                return response.copy(status = MessageStatus.ERROR, content = response.content.apply {
                    this.error = e ?: "Error occurred when chat with Qwen DeepSeek. Error(R302)"
                })
            }
        }

    }
}
