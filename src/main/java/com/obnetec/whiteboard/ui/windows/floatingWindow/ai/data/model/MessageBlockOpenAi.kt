/*
 * Represents one chat message as an immutable MessageBlock, tagged by default with the OpenAI
 * model name.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

/**
 * Because this is a data class, equals and hashCode compare aiModelName as well as id.
 */
data class MessageBlockOpenAi(
    override val aiModelName: String = AiModel.OPENAI.model,
    override val id: UUID,
    override val content: MessageContent,
    override val messageType: MessageType,
    override val senderType: SenderType,
    override val status: MessageStatus,
    override val timestamp: Date
): MessageBlock
