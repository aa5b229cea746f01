/*
 * Converts chat history into DashScope multimodal conversation requests and returns the model's
 * reply either as one message or as a stream of blocks. Every entry point requires the last
 * message to be a MessageQwenOMINI, because its token and model name configure the request.
 * buildMessages turns each history message into a role plus an ordered list of text, image or
 * video maps. buildChatByContext makes one blocking call, while buildChatStreamByContextFlow
 * bridges the RxJava Flowable from streamCall into a callbackFlow that runs on the IO dispatcher.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import android.net.Uri

import com.alibaba.dashscope.aigc.multimodalconversation.MultiModalConversation
import com.alibaba.dashscope.aigc.multimodalconversation.MultiModalConversationParam
import com.alibaba.dashscope.aigc.multimodalconversation.MultiModalConversationResult
import com.alibaba.dashscope.common.MultiModalMessage
import com.alibaba.dashscope.common.Role
import com.obnetec.umind.ktx.myMimeType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlockQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiUtility

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

class QwenServerOmni : AiService, AiUtility {
    override suspend fun chat(message: MessageCommon): Result<MessageCommon> {
        // Throws for every input; chatByContext with a one-element list produces a single reply
        // instead.
        throw UnsupportedOperationException("This method is deprecated and should not be used")
    }

    override fun streamChat(message: MessageCommon): Flow<MessageBlock> {

        // The check runs when streamChat is called, not when the flow is collected, so a wrong
        // message type fails before any flow exists.
        if (message !is MessageQwenOMINI) throw IllegalArgumentException("Last message isn't a MessageQwenOMINI S100")

        // The one message serves both as the whole history and as the source of the API key and
        // model name.
        return buildChatStreamByContextFlow(listOf(message), message)

    }

    override fun streamChatByContext(msgList: List<MessageCommon>): Flow<MessageBlock> {
        // lastOrNull gives null for an empty list, and null is not a MessageQwenOMINI, so an empty
        // history is rejected here too.
        if (msgList.lastOrNull() !is MessageQwenOMINI) throw IllegalArgumentException("Last message isn't a MessageQwenOMINI S110")

        val inputMessage: MessageQwenOMINI = msgList.lastOrNull() as MessageQwenOMINI

        return buildChatStreamByContextFlow(msgList, inputMessage)

    }

    override suspend fun chatByContext(msgList: List<MessageCommon>): Result<MessageCommon> {
        try {

            // Inside the try, an empty or wrongly typed list becomes Result.failure instead of a
            // thrown exception, as does any error from the request or from reading the reply.
            if (msgList.lastOrNull() !is MessageQwenOMINI) throw IllegalArgumentException("Last message isn't a MessageQwenOMINI S210")

            val inputMessage: MessageQwenOMINI = msgList.lastOrNull() as MessageQwenOMINI

            // The blocking request runs on the caller's thread, because this method does not
            // switch dispatcher.
            return Result.success(buildChatByContext(msgList, inputMessage))

        } catch (ex: Exception) {
            ex.printStackTrace()

            return Result.failure(ex)
        }
    }

    /**
     * The reply is a MessageQwenOMINI that copies model name, token, maxTokens and temperature
     * from inputMessage, so it passes the type check when it later becomes the last message of a
     * history.
     */
    private fun buildChatByContext(
        chatList: List<MessageCommon>,
        inputMessage: MessageQwenOMINI
    ): MessageCommon {

        val msgList = buildMessages(chatList)

        val conv = MultiModalConversation()
        // Only text output is requested; maxTokens and temperature from inputMessage are not set
        // on the request.
        val param = MultiModalConversationParam.builder()
            .apiKey(inputMessage.token)
            .model(inputMessage.aiModelName)
            .modalities(listOf("text"))
            .messages(msgList)
            .build()

        val result = conv.call(param)

        // Only the first content part of the first choice is read. If there is no choice, no
        // content or no "text" key, the reply content becomes an empty string, and a non-String
        // value makes the cast throw.
        val text: String? = result.output.choices.firstOrNull()
            ?.message
            ?.content
            ?.firstOrNull()?.get("text") as String?

        return MessageQwenOMINI(
            senderType = SenderType.AI,
            id = buildUUID(),
            status = MessageStatus.RECEIVED,
            messageType = MessageType.MD,
            content = MessageContent((text ?: "")),
            timestamp = fetchDate(),
            aiModelName = inputMessage.aiModelName,
            token = inputMessage.token,
            maxTokens = inputMessage.maxTokens,
            temperature = inputMessage.temperature,
        )

    }

    /**
     * The flow is cold, so each collection builds the messages again and starts a new streamCall.
     */
    private fun buildChatStreamByContextFlow(
        msgList: List<MessageCommon>,
        inputMessage: MessageQwenOMINI
    ) = callbackFlow {

        val msgList = buildMessages(msgList)

        // With incrementalOutput(true) each chunk carries only the text added since the previous
        // chunk, not the whole reply so far.
        val param =
            MultiModalConversationParam.builder()
                .model(inputMessage.aiModelName)
                .modalities(listOf("text"))
                .messages(msgList)
                .apiKey(inputMessage.token)
                .incrementalOutput(true)
                .build()

        val conv = MultiModalConversation()
        val result: Flowable<MultiModalConversationResult> = conv.streamCall(param)


        // The Rx callbacks run outside a coroutine, so the suspending send is unavailable;
        // trySendBlocking blocks the emitting thread instead, which gives backpressure against a
        // slow collector.
        val sub: Disposable = result.subscribe(
            { data ->
                val sessionId = buildUUID()

                // Every block, including blocks of the same reply, gets a fresh UUID, and all of
                // them have status RECEIVING; the end of the reply is signalled only by the flow
                // completing.
                val text: String? = data.output.choices.firstOrNull()
                    ?.message
                    ?.content
                    ?.firstOrNull()?.get("text") as String?

                val r: ChannelResult<Unit?> = trySendBlocking(
                    MessageBlockQwenOMINI(
                        aiModelName = inputMessage.aiModelName,
                        id = sessionId,
                        content = MessageContent(text ?: ""),
                        messageType = MessageType.MD,
                        senderType = SenderType.AI,
                        status = MessageStatus.RECEIVING,
                        timestamp = fetchDate(),
                    )
                )

                // trySendBlocking waits while the buffer is full and fails only when the channel is
                // closed. The flow is then closed, with the cause if there is one.
                if (r.isFailure) {
                    val ex = r.exceptionOrNull()
                    if (ex != null) {
                        ex.printStackTrace()
                    }

                    // When ex is null, close(null) ends the flow normally rather than with an
                    // error.
                    close(ex)

                }

            },
            { error ->
                error?.printStackTrace()
                error.message?.let { msg ->

                }
                // Closing with the error makes collection of the flow throw it.
                close(error)
            },
            {
                // Normal completion of the stream completes the flow.
                close()
            }
        )

        // callbackFlow throws IllegalStateException if its block returns without awaitClose. The
        // block suspends here until the channel closes or the collector cancels, and dispose then
        // stops the network stream.
        awaitClose {

            sub.dispose()

            // close on an already closed channel has no effect, so this is harmless after the
            // callbacks have closed it.
            close()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Messages keep their input order. Within each message the parts go prompt text first, then
     * the main content for its type, then a non-empty description.
     */
    private fun buildMessages(msgList: List<MessageCommon>): MutableList<MultiModalMessage> {

        val msgList =
            msgList.fold(mutableListOf<MultiModalMessage>()) { msgList, message ->


                val role = when (message.senderType) {
                    // Any sender other than AI or USER is sent with the system role.
                    SenderType.AI -> Role.ASSISTANT.value
                    SenderType.USER -> Role.USER.value
                    else -> Role.SYSTEM.value
                }

                val contentList = mutableListOf<Map<String, Any>>()

                // A non-null prompt is always placed first, whatever the message type.
                var text: String? = (message.content.prompt)
                if (text != null) {
                    val textMap: Map<String, String> = mapOf("text" to text)
                    contentList.add(textMap)
                }

                //先附加主要内容
                when (message.messageType) {
                    // TEXT messages send mdContent as one text part.
                    MessageType.TEXT -> {
                        val textMap: Map<String, String> = mapOf("text" to message.content.mdContent)
                        contentList.add(textMap)
                    }

                    // IMAGE and VIDEO add every URI without checking its MIME type; a null uris
                    // list adds nothing.
                    MessageType.IMAGE -> {
                        message.content.uris?.forEach { uri ->
                            val imageMap: Map<String, String> = mapOf("image" to uri.toString())
                            contentList.add(imageMap)
                        }
                    }
                    MessageType.VIDEO -> {
                        message.content.uris?.forEach { uri ->
                            val videoMap = mapOf("video" to uri.toString())
                            contentList.add(videoMap)
                        }
                    }
                    // For MD, media come before the text. With media, mdContent holds only their
                    // Markdown links and the typed text, which the description adds below. Without
                    // media, mdContent is added even when empty.
                    MessageType.MD -> {


                        // A MIME type that contains neither "image" nor "video" throws. For
                        // example, an MD message with one image and one PDF fails while its
                        // history is being built: the stream path fails the flow, and
                        // chatByContext returns a failure.
                        if (!message.content.uris.isNullOrEmpty()) {

                            message.content.uris?.forEach { uri: Uri ->
                                if (uri.myMimeType?.contains("image") == true) {
                                    val imageMap: Map<String, String> =
                                        mapOf("image" to uri.toString())
                                    contentList.add(imageMap)
                                } else if (uri.myMimeType?.contains("video") == true) {
                                    val videoMap = mapOf("video" to uri.toString())
                                    contentList.add(videoMap)
                                } else {
                                    throw UnsupportedOperationException("Only image and video files are supported")
                                }
                            }
                        } else {
                            // The text var is reused here, so a null mdContent adds no part.
                            text = (message.content.mdContent)
                            if (text != null) {
                                val textMap: Map<String, String> = mapOf("text" to text)
                                contentList.add(textMap)
                            }
                        }
                    }
                }


                //然后再附加描述信息
                if (message.content.description.isNotEmpty()) {
                    // For example, an MD message with two images and the description "hi" gives
                    // image, image, then text "hi", after the prompt if there is one.
                    text = message.content.description
                    if (text != null) {
                        val textMap: Map<String, String> = mapOf("text" to text)
                        contentList.add(textMap)
                    }
                }

                val msg: MultiModalMessage =
                    MultiModalMessage.builder().role(role).content(contentList).build()

                msgList.add(msg)

                return@fold msgList
            }
        return msgList
    }

}
