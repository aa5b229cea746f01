/*
 * Stores one immutable chat message for the QWEN_IOP model and implements MessageBlock with that
 * model name as the default.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

/**
 * Only aiModelName has a default, so callers must supply every other field.
 */
data class MessageBlockQwenIOP(
    override val aiModelName: String = AiModel.QWEN_IOP.model,
    override val id: UUID,
    override val content: MessageContent,
    override val messageType: MessageType,
    override val senderType: SenderType,
    override val status: MessageStatus,
    override val timestamp: Date
): MessageBlock
