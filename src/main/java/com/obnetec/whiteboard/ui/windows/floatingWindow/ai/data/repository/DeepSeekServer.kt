/*
 * Routes AiService calls that carry DeepSeek-typed messages to the shared builders from the
 * AiUtility and ChatgptUtils interfaces. Each entry point first checks that the single message, or
 * the last message of the list, is a MessageDeepSeek. It then passes the full context and that
 * message to buildChatByContext or buildChatStreamByContextFlow. Single-message calls wrap the
 * message in a one-element list, so both kinds of call use the same builders. The stream variants
 * throw the type error straight to the caller, while the suspend variants print it and return
 * Result.failure.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiUtility
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.ChatgptUtils
import kotlinx.coroutines.flow.Flow

/**
 * @cv.function DeepSeek AI服务类
 * @cv.reason 处理DeepSeek AI对话请求（已废弃，建议使用QwenServerDeepSeek）
 */
@Deprecated("Use QwenServerDeepSeek directly")
class DeepSeekServer: AiService, AiUtility, ChatgptUtils {

    override fun streamChat(message: MessageCommon): Flow<MessageBlock> {
        if (message !is MessageDeepSeek){
            throw IllegalArgumentException("Last message isn't a MessageDeepSeek S100")
        }
        // The message is both the whole context and the request, so no earlier turns are sent.
        return buildChatStreamByContextFlow(listOf(message), message)
    }

    override suspend fun chat(message: MessageCommon): Result<MessageCommon> {
        return try {
            if (message !is MessageDeepSeek){
                throw IllegalArgumentException("Last message isn't a MessageDeepSeek S200")
            }
            val seek = buildChatByContext(listOf(message), message)

            Result.success(seek)
        } catch (e: Exception) {
            // Errors from the type check and from the builder both end up here, and the caller
            // sees them only as Result.failure.
            e.printStackTrace()
            Result.failure(e)
        }
    }


    override fun streamChatByContext(msgList: List<MessageCommon>): Flow<MessageBlock> {
        // An empty list yields null, which fails the type check below, so an empty context throws
        // instead of building a request.
        val message = msgList.lastOrNull()
        if (message !is MessageDeepSeek){
            throw IllegalArgumentException("Last message isn't a MessageDeepSeek S110")
        }
        return buildChatStreamByContextFlow(msgList, message)
    }

    override suspend fun chatByContext(msgList: List<MessageCommon>): Result<MessageCommon> {
        return try {
            val message = msgList.lastOrNull()
            if (message !is MessageDeepSeek){
                throw IllegalArgumentException("Last message isn't a MessageDeepSeek S210")
            }
            val seek = buildChatByContext(msgList, message)
            Result.success(seek)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }




}
