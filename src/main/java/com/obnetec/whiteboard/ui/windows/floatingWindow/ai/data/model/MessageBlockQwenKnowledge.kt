/*
 * Models one immutable message that implements MessageBlock, with aiModelName defaulting to
 * AiModel.QWEN_KNOWLEDGE.model.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

/**
 * copy() keeps the stored aiModelName unless a new one is passed, so a copied block stays on the
 * same model.
 */
data class MessageBlockQwenKnowledge(
    override val aiModelName: String = AiModel.QWEN_KNOWLEDGE.model,
    override val id: UUID,
    override val content: MessageContent,
    override val messageType: MessageType,
    override val senderType: SenderType,
    override val status: MessageStatus,
    override val timestamp: Date
): MessageBlock
