/*
 * A DeepSeek message block with the common message fields, where the model name defaults to
 * AiModel.DEEPSEEK.model, so callers usually pass only id, content, type, sender, status and
 * timestamp.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

data class MessageBlockDeepSeek(
    override val aiModelName: String = AiModel.DEEPSEEK.model,
    override val id: UUID,
    override val content: MessageContent,
    override val messageType: MessageType,
    override val senderType: SenderType,
    override val status: MessageStatus,
    override val timestamp: Date
) : MessageBlock
