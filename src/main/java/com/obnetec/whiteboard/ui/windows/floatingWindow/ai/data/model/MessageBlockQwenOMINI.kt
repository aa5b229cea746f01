/*
 * Holds one message as a MessageBlock, tagged with the AiModel.QWEN_OMINI model string by default.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.umind.base.AiModel
import java.util.Date
import java.util.UUID

/**
 * Data-class equality and copy cover all seven fields.
 */
data class MessageBlockQwenOMINI(
    override val aiModelName: String = AiModel.QWEN_OMINI.model,
    override val id: UUID,
    override val content: MessageContent,
    override val messageType: MessageType,
    override val senderType: SenderType,
    override val status: MessageStatus,
    override val timestamp: Date
) : MessageBlock
