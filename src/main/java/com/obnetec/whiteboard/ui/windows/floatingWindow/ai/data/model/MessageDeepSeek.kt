/*
 * Builds DeepSeek AI replies from a user message that carries the model name, token, token limit
 * and temperature. For streaming, buildResponse() makes an empty RECEIVING markdown reply and
 * wraps it in a response builder whose copy and error hooks give updated versions of that reply.
 * buildResponse(response) instead turns a finished ChatCompletionResponse into a RECEIVED reply.
 * buildBlock wraps a text fragment as a MessageBlockDeepSeek.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.ChatgptMessageBuilder
import com.plexpt.chatgpt.entity.chat.ChatCompletionResponse
import java.util.Date
import java.util.UUID

/**
 * The defaults apply only when a caller omits them; replies copy these four settings from the
 * request.
 */
data class MessageDeepSeek(
    override val senderType: SenderType,
    override val id: UUID,
    override val status: MessageStatus,
    override val messageType: MessageType,
    override val content: MessageContent,
    override val timestamp: Date,
    override val aiModelName: String = AiModel.DEEPSEEK.model,
    override val token: String,
    override val maxTokens: Int = 4096,
    override val temperature: Double = 0.6,
) : MessageCommon, ChatgptMessageBuilder<MessageDeepSeek> {

    override fun buildResponse(): MessageResponseBuilder<MessageDeepSeek> {
        // The reply gets a fresh id and empty content so that streamed text can fill it in.
        val response = copy(
            senderType = SenderType.AI,
            id = UUID.randomUUID(),
            status = MessageStatus.RECEIVING,
            messageType = MessageType.MD,
            content = MessageContent(""),
            timestamp = fetchDate(),
            aiModelName = this.aiModelName,
            token = this.token,
            maxTokens = this.maxTokens,
            temperature = this.temperature
        )

        return object : AbsResponseBuilder<MessageDeepSeek>(response) {
            override fun copy(
                content: MessageContent,
                status: MessageStatus,
                timestamp: Date,
            ): MessageDeepSeek {
                // Only content, status and timestamp change, so every update keeps the reply's id
                // and settings.
                return this.response.copy(
                    status = status,
                    content = content,
                    timestamp = timestamp
                )
            }

            override fun buildResponseError(error: String?): MessageDeepSeek {
                // The error text is set on the reply's own content.
                val content = this.response.content
                // Data class copy is shallow, so this sets the error on the same MessageContent
                // that this.response holds.
                content.error =
                    error ?: "Error occurred when chat with DeepSeek. Error(R200)"
                return this.response.copy(
                    status = MessageStatus.ERROR,
                    content = content
                )
            }
        }
    }

    override fun buildResponse(response: ChatCompletionResponse): MessageDeepSeek {
        val choices = response.choices
        // A null or empty choice list throws rather than yielding an empty reply; only the first
        // choice is read.
        if (choices.isNullOrEmpty()) throw Exception("OpenAi response error")
        val text = choices.first().message.content
        return MessageDeepSeek(
            senderType = SenderType.AI,
            id = buildUUID(),
            status = MessageStatus.RECEIVED,
            content = MessageContent(text),
            aiModelName = this.aiModelName,
            token = this.token,
            maxTokens = this.maxTokens,
            temperature = this.temperature,
            messageType = MessageType.MD,
            timestamp = fetchDate()
        )
    }

    /**
     * Only aiModelName is carried over; the token and sampling settings are not part of a block.
     */
    override fun buildBlock(content: String, status: MessageStatus): MessageBlock {
        return MessageBlockDeepSeek(
            aiModelName = this.aiModelName,
            id = buildUUID(),
            content = MessageContent(content),
            messageType = MessageType.MD,
            senderType = SenderType.AI,
            status = status,
            timestamp = fetchDate(),
        )
    }
}
