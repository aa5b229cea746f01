/*
 * Sends chat requests for MessageQwenDeepSeek messages to a DashScope Generation model, either as
 * a stream of chunks or as one complete reply. Each public entry point checks that the given
 * message, or the last one in the list, is a MessageQwenDeepSeek, whose key, model name, token
 * limit and temperature then configure the whole request. The streaming path wraps the SDK's
 * Flowable in a callbackFlow and emits one RECEIVING block per chunk. The blocking path returns a
 * single RECEIVED message. The suspend methods wrap any exception in Result.failure, while the
 * Flow methods throw a wrong type straight to the caller.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.alibaba.dashscope.aigc.generation.Generation
import com.alibaba.dashscope.aigc.generation.GenerationParam
import com.alibaba.dashscope.aigc.generation.GenerationResult
import com.blankj.utilcode.util.LogUtils
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlockQwenDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.QwenUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

class QwenServerDeepSeek : AiService, QwenUtils {

    override fun streamChat(
        message: MessageCommon,
    ): Flow<MessageBlock> {
        // The check runs when streamChat is called, before anything collects the flow, so a wrong
        // type reaches the caller as a thrown exception rather than as a flow error.
        if (message !is MessageQwenDeepSeek) throw IllegalArgumentException("Last message isn't a MessageQwenDeepSeek S100")
        // Only this one message is sent, so the model sees no earlier conversation.
        val msgList = listOf(message)
        return buildChatStreamByContextFlow(msgList, message)
    }

    override suspend fun chat(
        message: MessageCommon,
    ): Result<MessageCommon> {
        return try {
            if (message !is MessageQwenDeepSeek) throw IllegalArgumentException("Last message isn't a MessageQwenDeepSeek S200")
            val msgList = listOf(message)
            val result = buildChatByContext(msgList, message)
            Result.success(result)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    override fun streamChatByContext(
        msgList: List<MessageCommon>,
    ): Flow<MessageBlock> {
        // With an empty list, lastOrNull gives null, which fails the type check and throws here.
        // Earlier entries only need to be MessageCommon, because the settings come from the last
        // entry alone.
        val inputMessage = msgList.lastOrNull()
        if (inputMessage !is MessageQwenDeepSeek) throw IllegalArgumentException("Last message isn't a MessageQwenDeepSeek S110")

        return buildChatStreamByContextFlow(msgList, inputMessage)
    }

    override suspend fun chatByContext(
        msgList: List<MessageCommon>,
    ): Result<MessageCommon> {
        return try {
            val inputMessage = msgList.lastOrNull()
            if (inputMessage !is MessageQwenDeepSeek) throw IllegalArgumentException("Last message isn't a MessageQwenDeepSeek S210")

            val result = buildChatByContext(msgList, inputMessage)
            Result.success(result)

        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    /**
     * The flow is cold, so each collection builds a new Generation and sends a new request.
     * Because of flowOn, the request and subscription run on Dispatchers.IO.
     */
    private fun buildChatStreamByContextFlow(
        msgList: List<MessageCommon>,
        inputMessage: MessageQwenDeepSeek
    ): Flow<MessageBlock> = callbackFlow {

        val gen = Generation()

        val messages = buildMessages(msgList)
        // With incrementalOutput(true), each chunk carries only newly generated text, so a
        // collector must join the blocks in order to rebuild the reply.
        val param = GenerationParam.builder()
            .apiKey(inputMessage.token)
            .model(inputMessage.aiModelName)
            .messages(messages)
            .maxTokens(inputMessage.maxTokens)
            .temperature(inputMessage.temperature.toFloat())
            .incrementalOutput(true)
            .resultFormat(GenerationParam.ResultFormat.MESSAGE)
            .build()

        val flowable = gen.streamCall(param)

        // Each chunk gets its own buildUUID id, so the blocks of one reply do not share an id.
        val disposable = flowable.subscribe({ message ->
            val res = trySend(
                MessageBlockQwenDeepSeek(
                    aiModelName = inputMessage.aiModelName,
                    id = buildUUID(),
                    content = MessageContent(
                        getContextByStreamBlock(message = message),
                    ),
                    messageType = MessageType.MD,
                    senderType = SenderType.AI,
                    status = MessageStatus.RECEIVING,
                    timestamp = fetchDate()
                )
            )
            // trySend never suspends; the buffer is unbounded, so only a closed channel drops a chunk and logs it.
            if (res.isFailure) LogUtils.e("Channel closed or message send failed: ${res.exceptionOrNull()}")
        }, { throwable ->
            close(throwable)
        }, {
            // Normal completion closes the channel without a cause, which ends collection. The
            // error callback above closes it with the throwable, which the collector then receives
            // as an exception.
            close()
        })

        // awaitClose keeps the producer alive until the channel closes or the collector cancels.
        // Disposing here stops the SDK subscription when the collector leaves early.
        awaitClose {
            disposable.dispose()
            close()
        }

    }.buffer(Channel.UNLIMITED).flowOn(Dispatchers.IO)

    // Prefers the reasoning text of the first choice, falling back to its answer text.
    private fun getContextByStreamBlock(message: GenerationResult): String {
        // For example, if reasoning is "Let me think" and content is null, the block shows "Let me
        // think". If reasoning is "" and content is "Hi", it shows "Hi". If both are empty, it
        // shows "".
        val reasoningContent = message.output.choices.first().message.reasoningContent
        val content = message.output.choices.first().message.content
        if (!reasoningContent.isNullOrEmpty()) return reasoningContent
        if (!content.isNullOrEmpty()) return content
        return ""
    }

    private fun buildChatByContext(
        chatList: List<MessageCommon>,
        inputMessage: MessageQwenDeepSeek
    ): MessageCommon {
        val gen = Generation()

        val messages = buildMessages(chatList)

        val param = GenerationParam.builder()
            .apiKey(inputMessage.token)
            .model(inputMessage.aiModelName)
            .messages(messages)
            .maxTokens(inputMessage.maxTokens)
            .temperature(inputMessage.temperature.toFloat())
            .resultFormat(GenerationParam.ResultFormat.MESSAGE)
            .build()
        // This is one blocking request that returns the full reply at once, with no incremental
        // chunks.
        val message = gen.call(param)

        // Only the first choice is read, as in the streaming path.
        val reasoningContent = message.output.choices.first().message.reasoningContent
        val content = message.output.choices.first().message.content
        // Reasoning and answer are joined with no separator, and nulls count as empty, so "A" and
        // "B" give "AB". Key, model, limit and temperature are copied from the input, so the reply
        // can be sent back with the same settings.
        return MessageQwenDeepSeek(
            senderType = SenderType.AI,
            id = buildUUID(),
            status = MessageStatus.RECEIVED,
            messageType = MessageType.MD,
            content = MessageContent(reasoningContent.orEmpty() + content.orEmpty()),
            timestamp = fetchDate(),
            maxTokens = inputMessage.maxTokens,
            aiModelName = inputMessage.aiModelName,
            token = inputMessage.token,
            temperature = inputMessage.temperature
        )
    }
}
