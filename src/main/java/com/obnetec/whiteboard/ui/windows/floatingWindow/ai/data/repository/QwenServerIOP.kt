/*
 * Turns a user's text prompt into one generated image through the DashScope image synthesis API,
 * returning it either as a single reply message or as a two-step stream. Every public entry point
 * checks that the newest message is a MessageQwenIOP and then calls work, which builds the
 * request, runs it and returns the image link plus the prompt the model used. The non-stream path
 * wraps that pair in a reply message, while the stream path emits a placeholder block first and
 * then the finished image block. The class holds no mutable state between calls.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.alibaba.dashscope.aigc.imagesynthesis.ImageSynthesis
import com.alibaba.dashscope.aigc.imagesynthesis.ImageSynthesisParam
import com.alibaba.dashscope.aigc.imagesynthesis.ImageSynthesisResult
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlockQwenT2I
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenIOP
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.QwenUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/**
 * Image generation service; only the last message's prompt, token and model name are sent, so
 * earlier context does not reach the request.
 */
class QwenServerIOP : AiService, QwenUtils {

    /**
     * 文生图配置参数 - 分辨率大小, 格式用*连接
     */
    private val photoSize = "1280*720"

    override fun streamChat(message: MessageCommon): Flow<MessageBlock> {

        // The type check runs when streamChat is called, not when the flow is collected, so
        // callers must handle this exception at the call site.
        if(message !is MessageQwenIOP) throw IllegalArgumentException("Last message isn't a MessageQwenIOP S100")

        // 调用图像生成 API
        return buildChatStreamByContextFlow(
            msgList = listOf(message),
            inputMessage = message
        )
    }

    override suspend fun chat(message: MessageCommon): Result<MessageCommon> {
        return try {
            // The exception is caught below and returned as Result.failure rather than thrown to
            // the caller.
            if(message !is MessageQwenIOP){
                throw IllegalArgumentException("Last message isn't a MessageQwenIOP S200")
            }
            val responseMessage = buildChatByContext(
                msgList = listOf(message),
                inputMessage = message
            )
            Result.success(responseMessage)
        }catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    /**
     * 调用 Stream 生图模型
     */
    override fun streamChatByContext(msgList: List<MessageCommon>): Flow<MessageBlock> {

        // 必须是对应的消息结构, 不能是其他类型
        val lastMessage = msgList.lastOrNull()
        // An empty list gives null from lastOrNull, which also fails this check and throws.
        if(lastMessage !is MessageQwenIOP){
            throw IllegalArgumentException("Last message isn't a MessageQwenIOP S110")
        }

        return buildChatStreamByContextFlow(msgList, lastMessage)
    }

    /**
     * 调用非 Stream 生图模型
     */
    override suspend fun chatByContext(msgList: List<MessageCommon>): Result<MessageCommon> {

        return try {

            // 必须是对应的消息结构, 不能是其他类型
            val lastMessage = msgList.lastOrNull()
            // As in the stream variant, an empty list or a wrong final type ends up as
            // Result.failure.
            if(lastMessage !is MessageQwenIOP){
                throw IllegalArgumentException("Last message isn't a MessageQwenIOP S210")
            }

            val responseMessage = buildChatByContext(msgList, lastMessage)
            Result.success(responseMessage)
        }catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    /**
     * 构建 Qwen 的 Chat
     */
    private fun buildChatByContext(
        msgList: List<MessageCommon>,
        inputMessage: MessageQwenIOP
    ): MessageQwenIOP {

        // work always returns exactly two strings: index 0 is the Markdown or raw link and index 1
        // is the prompt, so first and last pick them apart.
        var url = ""
        var actualPrompt = ""
        work(inputMessage = inputMessage).also {
            url = it.first()
            actualPrompt = it.last()
        }

        // The reply copies model name, token, maxTokens and temperature from the input, so a
        // follow-up call reuses the same settings.
        return MessageQwenIOP(
            id = buildUUID(),

            content = MessageContent(
                mdContent = url,
                description = actualPrompt
            ),

            messageType = MessageType.MD,

            status = MessageStatus.RECEIVED,

            senderType = SenderType.AI,

            timestamp = fetchDate(),

            aiModelName = inputMessage.aiModelName,

            token = inputMessage.token,

            maxTokens = inputMessage.maxTokens,

            temperature = inputMessage.temperature
        )
    }

    /**
     * 构建生图的 Stream Flow
     */
    private fun buildChatStreamByContextFlow(
        msgList: List<MessageCommon>,
        inputMessage: MessageQwenIOP
    ): Flow<MessageBlock> {
        // Emits exactly two blocks, a RECEIVING placeholder and then the RECEIVED image; the
        // blocking API call runs on Dispatchers.IO through flowOn.
        return callbackFlow {

            // 立刻发送初始的反馈
            trySend(
                MessageBlockQwenT2I(
                    aiModelName = inputMessage.aiModelName,
                    id = buildUUID(),
                    content = MessageContent("Image generating ..."), // 初始化信息
                    messageType = MessageType.MD,
                    senderType = SenderType.AI,
                    status = MessageStatus.RECEIVING,
                    timestamp = fetchDate()
                )
            )

            // If work throws, the exception ends the flow and the collector receives it after the
            // placeholder block.
            work(inputMessage = inputMessage).also {
                trySend(
                    MessageBlockQwenT2I(
                        aiModelName = inputMessage.aiModelName,
                        id = buildUUID(),
                        content = MessageContent(mdContent = it.first(), description = it.last()),
                        messageType = MessageType.IMAGE,
                        senderType = SenderType.AI,
                        status = MessageStatus.RECEIVED,
                        timestamp = fetchDate()
                    )
                )
            }

            // Closing the channel right after the final send lets awaitClose return at once and
            // completes the flow.
            close()
            awaitClose { }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * 在此处理 MessageQwenIOP -> get Result content -> return
     */
    private fun work(inputMessage: MessageQwenIOP): List<String> {

        // A blank token falls back to getDebugTongYiKey; exactly one image at photoSize is
        // requested.
        val param = ImageSynthesisParam.builder()
            .apiKey(inputMessage.token.takeIf { it.isNotBlank() } ?: getDebugTongYiKey())
            .model(inputMessage.aiModelName)
            .prompt(inputMessage.content.mdContent) //用户的输入
            .n(1)// 生成 1 张
            .size(photoSize)
            .build()

        // 调用图像生成 API
        val result: ImageSynthesisResult = ImageSynthesis().call(param)
        // A missing url key gives an empty string; results.first() throws NoSuchElementException
        // if no result is returned.
        val url = result.output.results.first().getOrDefault("url", "").trim()

        var processedUrl = url
        if (url.startsWith("http")) {
            // 添加 Markdown 图片处理参数
            processedUrl = "![Click to preview]($url@auto|auto)"
        }

        // 模型实际使用的提示词, 缺失时使用用户的输入
        val actualPrompt = result.output.results.first()["actual_prompt"]

        // The order matters to callers: the link comes first and the prompt last.
        return listOf(processedUrl, actualPrompt ?: inputMessage.content.mdContent)
    }

}
