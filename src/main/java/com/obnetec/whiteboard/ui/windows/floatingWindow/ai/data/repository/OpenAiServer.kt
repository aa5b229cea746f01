/*
 * Serves AiService requests for MessageOpenAi messages, using the same structure as the DeepSeek
 * service. The last message of the context, or the lone message, must be a MessageOpenAi. That
 * message is passed along with the list to the inherited builder for either a streamed Flow or a
 * single suspended reply. The type check runs before any builder is called. The suspend methods
 * turn every Exception into Result.failure, but the Flow methods let the IllegalArgumentException
 * escape when they are called.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageOpenAi
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiUtility
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.ChatgptUtils
import kotlinx.coroutines.flow.Flow

/**
 * @cv.function OpenAI服务类
 * @cv.reason 处理OpenAI对话请求
 */
class OpenAiServer: AiService, AiUtility, ChatgptUtils {

    override fun streamChat(message: MessageCommon): Flow<MessageBlock> {
        if (message !is MessageOpenAi){
            throw IllegalArgumentException("Last message isn't a MessageOpenAi S100")
        }
        // Wrapping the message in a single-element list lets the context-based builder handle a
        // one-off question.
        return buildChatStreamByContextFlow(listOf(message), message)
    }

    override suspend fun chat(message: MessageCommon): Result<MessageCommon> {
        return try {
            if (message !is MessageOpenAi){
                throw IllegalArgumentException("Last message isn't a MessageOpenAi S200")
            }
            val ai = buildChatByContext(listOf(message), message)

            Result.success(ai)
        } catch (e: Exception) {
            // The stack trace is printed before the failure is returned, so the exception both
            // reaches the log and is kept in the Result.
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override fun streamChatByContext(msgList: List<MessageCommon>): Flow<MessageBlock> {
        // Only the last element is type-checked, so earlier entries in msgList may be any
        // MessageCommon. An empty list gives null and throws below.
        val message = msgList.lastOrNull()
        if (message !is MessageOpenAi){
            throw IllegalArgumentException("Last message isn't a MessageOpenAi S110")
        }
        return buildChatStreamByContextFlow(msgList, message)
    }

    override suspend fun chatByContext(msgList: List<MessageCommon>): Result<MessageCommon> {
        return try {
            val message = msgList.lastOrNull()
            if (message !is MessageOpenAi){
                // The tag in each message (S100, S110, S200, S210) shows which of the four methods
                // rejected the input.
                throw IllegalArgumentException("Last message isn't a MessageOpenAi S210")
            }
            val ai = buildChatByContext(msgList, message)
            Result.success(ai)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }
}
