/*
 * Turns the text prompt in a MessageQwenT2V into a generated video through the DashScope
 * VideoSynthesis call, and returns either a single reply message or a flow of two blocks. All four
 * public entry points check that the newest message is a MessageQwenT2V and pass it to one of two
 * shared builders. Earlier messages in the list are handed along, but the builders never read
 * them. Both builders call work, which makes the synthesis call and returns the display content
 * and the original prompt. The streaming path runs on Dispatchers.IO.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.alibaba.dashscope.aigc.videosynthesis.VideoSynthesis
import com.alibaba.dashscope.aigc.videosynthesis.VideoSynthesisParam
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlockQwenT2V
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2V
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

class QwenServerT2V: QwenUtils, AiService {

    /**
     * This fixed resolution is passed to the builder's size for every request.
     */
    private val videoSize = "1280*720"

    override suspend fun chat(message: MessageCommon): Result<MessageCommon> {
        return try {
            // The require sits inside the try, so a wrong message type comes back as
            // Result.failure instead of escaping as an IllegalArgumentException.
            require(message is MessageQwenT2V){ "Last message isn't a MessageQwenT2V S200" }

            val f = buildChatByContext(listOf<MessageCommon>(message),message)
            Result.success(f)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }


    override fun streamChat(message: MessageCommon): Flow<MessageBlock> {
        // Here the require is outside any try, so a wrong message type throws at call time, before
        // a flow exists.
        require(message is MessageQwenT2V){ "Last message isn't a MessageQwenT2V S100" }

        return buildChatStreamByContextFlow(listOf<MessageCommon>(message),message)
    }


    override fun streamChatByContext(msgList: List<MessageCommon>): Flow<MessageBlock> {
        // On an empty list lastOrNull gives null, which is not a MessageQwenT2V, so an empty list
        // fails this check too.
        require(msgList.lastOrNull() is MessageQwenT2V){ "Last message isn't a MessageQwenT2V S110" }
        return buildChatStreamByContextFlow(msgList,msgList.lastOrNull() as MessageQwenT2V)
    }


    override suspend fun chatByContext(msgList: List<MessageCommon>): Result<MessageCommon> {
        return try {
            require(msgList.lastOrNull() is MessageQwenT2V){ "Last message isn't a MessageQwenT2V S210" }

            val f = buildChatByContext(msgList,msgList.lastOrNull() as MessageQwenT2V)
            Result.success(f)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }


    /**
     * 构建AI回复消息
     */
    private fun buildChatByContext(msgList: List<MessageCommon>, inputMessage: MessageQwenT2V): MessageQwenT2V {
        // The first element from work becomes the displayed content and the last becomes the
        // second MessageContent argument. Token, maxTokens and temperature are copied over from
        // the input message.
        val responMessage = MessageQwenT2V(
            senderType = SenderType.AI,
            id = buildUUID(),
            status = MessageStatus.RECEIVED,
            messageType = MessageType.MD,
            content = work(inputMessage).let {
                MessageContent(
                    it.first(),
                    it.last()
                )
            },
            timestamp = fetchDate(),
            aiModelName = inputMessage.aiModelName,
            token = inputMessage.token,
            maxTokens = inputMessage.maxTokens,
            temperature = inputMessage.temperature
        )

        return responMessage
    }

    private fun buildChatStreamByContextFlow(
        msgList: List<MessageCommon>,
        inputMessage: MessageQwenT2V
    ) = callbackFlow<MessageBlock>{

        // This RECEIVING placeholder is sent first, so a collector has something to show while
        // work blocks on the synthesis call.
        trySend(MessageBlockQwenT2V(
            senderType = SenderType.AI,
            id = buildUUID(),
            status = MessageStatus.RECEIVING,
            messageType = MessageType.MD,
            content = MessageContent("Video generating ..."),
            timestamp = fetchDate(),
            aiModelName = inputMessage.aiModelName
        ))

        // If work throws, the exception fails the flow for the collector instead of being wrapped
        // in a Result.
        trySend(MessageBlockQwenT2V(
            senderType = SenderType.AI,
            id = buildUUID(),
            status = MessageStatus.RECEIVED,
            messageType = MessageType.VIDEO,
            content = work(inputMessage).let {
                MessageContent(
                    it.first(),
                    it.last()
                )
            },
            timestamp = fetchDate(),
            aiModelName = inputMessage.aiModelName
        ))

        // Closing the channel after both sends lets awaitClose return at once, with nothing to
        // release.
        close()

        awaitClose {  }

    }.flowOn(Dispatchers.IO)

    /**
     * 生成视频, 返回 [展示内容, 原提示词]
     */
    private fun work(
        inputMessage: MessageQwenT2V
    ): List<String> {

        val videoSynthesis = VideoSynthesis()

        val param = VideoSynthesisParam.builder()
            .model(inputMessage.aiModelName)
            .prompt(inputMessage.content.mdContent)
            .apiKey(inputMessage.token)
            .size(videoSize)
            .build()

        // This call blocks until the service answers, which is why the stream is moved onto
        // Dispatchers.IO.
        val result = videoSynthesis.call(param)

        val output = result.output

        // When there is no video URL, the service's message text is used instead, so failures
        // still produce a displayable string.
        val data: String = output.videoUrl?.trim() ?: output.message

        val videoHTMLTag = "<video src='$data' controls width='100%' height='auto;'></video>"

        return listOf<String>(
            if( data.startsWith("http") ) videoHTMLTag else data,
            inputMessage.content.mdContent
        )

    }

}
