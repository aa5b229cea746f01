/*
 * Holds one immutable MessageBlock whose aiModelName falls back to AiModel.QWEN_DEEPSEEK when it
 * is omitted.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

/**
 * Equality covers every constructor property, so two blocks that differ only in id are unequal.
 */
data class MessageBlockQwenDeepSeek(
    override val aiModelName: String = AiModel.QWEN_DEEPSEEK.model,
    override val id: UUID,
    override val content: MessageContent,
    override val messageType: MessageType,
    override val senderType: SenderType,
    override val status: MessageStatus,
    override val timestamp: Date
): MessageBlock
