/*
 * Message record for MessageBlock, with aiModelName defaulting to the AiModel.QWEN_TEXT2VIDEO
 * model string.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

/**
 * Equality also checks the class, so other models' blocks never equal this one.
 */
data class MessageBlockQwenT2V(
    override val aiModelName: String = AiModel.QWEN_TEXT2VIDEO.model,
    override val id: UUID,
    override val content: MessageContent,
    override val messageType: MessageType,
    override val senderType: SenderType,
    override val status: MessageStatus,
    override val timestamp: Date
) : MessageBlock
