/*
 * Turns a text prompt into one generated image through DashScope's ImageSynthesis and wraps the
 * result as AI chat messages. Every entry point first checks that the message, or the last one in
 * a list, is a MessageQwenT2I. It then calls work, which makes a blocking synthesis call and
 * returns a two-item list: the markdown image link first and the prompt second. The one-shot path
 * turns that list into one received message. The streaming path emits a placeholder block, then
 * the image block, and then completes.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.alibaba.dashscope.aigc.imagesynthesis.ImageSynthesis
import com.alibaba.dashscope.aigc.imagesynthesis.ImageSynthesisParam
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlockQwenT2I
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2I
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.QwenUtils
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

class QwenServerT2I: QwenUtils, AiService {

    /**
     * Fixed size sent with every synthesis request, whatever the caller passes.
     */
    private val photoSize = "1280*720"

    override fun streamChat(message: MessageCommon): Flow<MessageBlock> {
        // Unlike chat, a wrong message type throws here at call time instead of coming back as a
        // failed Result or failing flow.
        return if (message is MessageQwenT2I) {
            buildChatStreamByContextFlow(listOf(message), message)
        } else throw IllegalArgumentException("Last message isn't a MessageQwenT2I S100")
    }

    /**
     * Any exception thrown by work, including SDK and network errors, is caught, printed and
     * returned as Result.failure.
     */
    override suspend fun chat(message: MessageCommon): Result<MessageCommon> {
        return try {
            if (message is MessageQwenT2I) {
                Result.success(buildChatByContext(listOf(message), message))
            } else throw IllegalArgumentException("Last message isn't a MessageQwenT2I S200")
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override fun streamChatByContext(msgList: List<MessageCommon>): Flow<MessageBlock> {
        // An empty list gives null here, which fails the type check and throws.
        val last = msgList.lastOrNull()
        return if (last is MessageQwenT2I) {
            buildChatStreamByContextFlow(msgList, last)
        } else throw IllegalArgumentException("Last message isn't a MessageQwenT2I S110")
    }

    override suspend fun chatByContext(msgList: List<MessageCommon>): Result<MessageCommon> {
        return try {
            val last = msgList.lastOrNull()
            if (last is MessageQwenT2I) {
                Result.success(buildChatByContext(msgList, last))
            } else throw IllegalArgumentException("Last message isn't a MessageQwenT2I S210")
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    private fun buildChatByContext(
        msgList: List<MessageCommon>,
        inputMessage: MessageQwenT2I
    ): MessageQwenT2I {
        // The first item becomes the markdown image link or an empty string, and the last becomes
        // the prompt the service reports or the original prompt.
        val r = work(inputMessage)
        // The token and generation settings are copied from the request, so the reply carries the
        // same credentials and model choice.
        return MessageQwenT2I(
            senderType = SenderType.AI,
            id = buildUUID(),
            status = MessageStatus.RECEIVED,
            messageType = MessageType.MD,
            content = MessageContent(r.first(), r.last()),
            timestamp = fetchDate(),
            aiModelName = inputMessage.aiModelName,
            token = inputMessage.token,
            maxTokens = inputMessage.maxTokens,
            temperature = inputMessage.temperature
        )
    }

    private fun buildChatStreamByContextFlow(
        msgList: List<MessageCommon>,
        inputMessage: MessageQwenT2I
    ): Flow<MessageBlock> = callbackFlow {
        // The placeholder goes out with RECEIVING status before the blocking call, so the
        // collector can show progress. The result of trySend is ignored.
        trySend(
            MessageBlockQwenT2I(
                id = buildUUID(),
                content = MessageContent("Image generating ..."),
                messageType = MessageType.MD,
                senderType = SenderType.AI,
                status = MessageStatus.RECEIVING,
                timestamp = fetchDate(),
                aiModelName = inputMessage.aiModelName
            )
        )
        // This blocks on the network, and flowOn(Dispatchers.IO) runs it off the collector's
        // dispatcher.
        val r = work(inputMessage)
        trySend(
            MessageBlockQwenT2I(
                id = buildUUID(),
                content = MessageContent(r.first(), r.last()),
                messageType = MessageType.IMAGE,
                senderType = SenderType.AI,
                status = MessageStatus.RECEIVED,
                timestamp = fetchDate(),
                aiModelName = inputMessage.aiModelName
            )
        )
        // callbackFlow throws IllegalStateException if its block ends without awaitClose. Closing
        // first makes awaitClose return at once.
        close()
        awaitClose()
    }.flowOn(Dispatchers.IO)

    private fun work(inputMessage: MessageQwenT2I): List<String> {
        val param = ImageSynthesisParam.builder()
            .apiKey(inputMessage.token)
            .model(inputMessage.aiModelName)
            .prompt(inputMessage.content.mdContent)
            .n(1)
            .size(photoSize)
            .build()
        val synthesis = ImageSynthesis()
        // A blocking request whose exceptions propagate to the caller.
        val result = synthesis.call(param)
        val url = result.output.results.firstOrNull()?.getOrDefault("url", "")?.trim()
            .let {
                return@let if (it.isNullOrEmpty().not() && it!!.startsWith("http")) {
                    "![Click to preview]($it@auto|auto)"
                } else it
            }
        // Falls back to the user's own prompt when the service returns no actual_prompt.
        val actualPrompt = result.output.results.firstOrNull()?.get("actual_prompt")
            ?: inputMessage.content.mdContent
        return listOf(
            url ?: "",
            actualPrompt
        )
    }
}
