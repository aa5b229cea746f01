/*
 * Read-only fields a chat message exposes: model name, id, content, type, sender, status and
 * timestamp.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import java.util.Date
import java.util.UUID

interface MessageBase {
    val aiModelName: String
    val id: UUID
    val content: MessageContent
    val messageType: MessageType
    val senderType: SenderType
    val status: MessageStatus
    val timestamp: Date
}
