package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import kotlinx.coroutines.flow.Flow

/**
 * One AI back end: a single message or a whole conversation, streamed in blocks or answered at once.
 */
interface AiService {
    fun streamChat(message: MessageCommon): Flow<MessageBlock>

    suspend fun chat(message: MessageCommon): Result<MessageCommon>

    fun streamChatByContext(msgList: List<MessageCommon>): Flow<MessageBlock>

    suspend fun chatByContext(msgList: List<MessageCommon>): Result<MessageCommon>
}
