/*
 * An OpenAI chat message that also builds the AI replies to itself: a streaming placeholder reply,
 * a finished reply from a ChatCompletionResponse, and message blocks. Each reply gets a fresh id
 * and timestamp and inherits this message's model name, token, maxTokens and temperature. The
 * streaming builder holds one placeholder reply and returns updated copies of it as content,
 * status or an error arrive.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.ChatgptMessageBuilder
import com.plexpt.chatgpt.entity.chat.ChatCompletionResponse
import java.util.Date
import java.util.UUID

data class MessageOpenAi(
    override val senderType: SenderType,
    override val id: UUID,
    override val status: MessageStatus,
    override val messageType: MessageType,
    override val content: MessageContent,
    override val timestamp: Date,
    override val aiModelName: String = AiModel.OPENAI.model,
    override val token: String,
    override val maxTokens: Int = 4096,
    override val temperature: Double = 0.8
) : MessageCommon, ChatgptMessageBuilder<MessageOpenAi> {

    override fun buildResponse(): MessageResponseBuilder<MessageOpenAi> {

        val id = buildUUID()

        // The placeholder starts in RECEIVING with empty markdown so streamed text can fill it in
        // later; the request settings are carried over unchanged.
        val response = copy(
            senderType = SenderType.AI,
            id = id,
            status = MessageStatus.RECEIVING,
            messageType = MessageType.MD,
            content = MessageContent(mdContent = ""),
            timestamp = fetchDate(),
            aiModelName = aiModelName,
            token = token,
            maxTokens = maxTokens,
            temperature = temperature
        )

        return object : AbsResponseBuilder<MessageOpenAi>(response) {
            override fun copy(
                content: MessageContent,
                status: MessageStatus,
                timestamp: Date
            ): MessageOpenAi {
                // Every update copies the initial placeholder, so id, sender and model settings
                // stay the same across updates.
                return this.response.copy(status = status, content = content, timestamp = timestamp)
            }

            override fun buildResponseError(error: String?): MessageOpenAi {
                // The error text is stored on the reply's own content
                return this.response.copy(
                    status = MessageStatus.ERROR,
                    content = this.response.content.apply {
                        // apply sets error on the content object the placeholder already holds
                        // rather than on a new one; a null error gets the fixed fallback text.
                        this.error = error ?: "Error occurred when chat with OpenAI. Error(R100)"
                    }
                )
            }
        }
    }

    /**
     * Only the first choice's message content is used; a null or empty choices list throws instead
     * of returning a reply.
     */
    override fun buildResponse(response: ChatCompletionResponse) =
        response.choices?.takeIf { it.isNotEmpty() }?.let {

            val id = buildUUID()
            MessageOpenAi(
                senderType = SenderType.AI,
                id = id,
                status = MessageStatus.RECEIVED,
                messageType = MessageType.MD,
                content = MessageContent(it.first().message.content),
                timestamp = fetchDate(),
                aiModelName = aiModelName,
                token = token,
                maxTokens = maxTokens,
                temperature = temperature
            )
        } ?: throw Exception("OpenAi response error")

    /**
     * Blocks take only the model name from this message, not its token or sampling settings, and
     * are always markdown from the AI sender.
     */
    override fun buildBlock(content: String, status: MessageStatus): MessageBlock {
        val id = buildUUID()
        return MessageBlockOpenAi(
            aiModelName = aiModelName,
            id = id,
            content = MessageContent(content),
            messageType = MessageType.MD,
            senderType = SenderType.AI,
            status = status,
            timestamp = fetchDate(),
        )
    }

}
