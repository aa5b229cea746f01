/*
 * Sends a conversation to an OpenAI-style chat-completions service through the plexpt ChatGPT
 * client, either as a stream or as one blocking call. buildMessages maps each MessageCommon to a
 * role-tagged Message, and images and videos become a sentence quoting their description. The
 * streaming path wraps an SSE EventSource in a callbackFlow: each delta content goes out as a
 * RECEIVING MessageBlock, and "[DONE]", a failure or a server close ends the flow. The input
 * message supplies the token, the max tokens and the temperature, and it is cast to MessageBase
 * for the model name.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBase
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageOpenAi
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.plexpt.chatgpt.ChatGPT
import com.plexpt.chatgpt.ChatGPTStream
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import com.plexpt.chatgpt.entity.chat.ChatCompletion
import com.plexpt.chatgpt.entity.chat.Message

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/**
 * Every member has a default body, so an implementer only picks up the hosts and the timeout from
 * AiUtility.
 */
interface ChatgptUtils : AiUtility {

    /**
     * 对话 根据上下文流式请求
     * */
     fun <T : MessageCommon> buildChatStreamByContextFlow(
        chatList: List<MessageCommon>, inputMessage: T
    ): Flow<MessageBlock> where T : ChatgptMessageBuilder<T> =
        callbackFlow { buildChatStreamBlock(chatList, inputMessage) }.buffer(Channel.UNLIMITED).flowOn(Dispatchers.IO)


    /**
     * 对话 根据上下文流式请求: each streamed piece goes out as a RECEIVING block until the server
     * ends the stream.
     * */
    suspend fun <T : MessageCommon> ProducerScope<MessageBlock>.buildChatStreamBlock(
        chatList: List<MessageCommon>, inputMessage: T
    ) where T : ChatgptMessageBuilder<T> {
        // Any input other than MessageOpenAi goes to the DeepSeek host, and both are asked for
        // with isDebug true.
        val chatGptStream = ChatGPTStream.builder().apiKey(inputMessage.token).timeout(getDefaultTimeout()).apiHost(
            if (inputMessage is MessageOpenAi) fetchOpenAiUrl(true) else fetchDeepSeekUrl(true)
        ).build().init()
        // The cast throws ClassCastException if the input is not a MessageBase; stream(true) makes
        // the server answer as server-sent events.
        val chatCompletion =
            ChatCompletion.builder().model((inputMessage as MessageBase).aiModelName).messages(buildMessages(chatList))
                .stream(true).maxTokens(inputMessage.maxTokens).temperature(inputMessage.temperature).build()
        // Filled in onOpen so awaitClose can cancel the connection; it stays null if the stream
        // never opened.
        var source: EventSource? = null
        val listener = object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                source = eventSource
                // If the collector has already closed the channel before the connection opened,
                // cancel at once so the request does not run on unheard.
                if (isClosedForSend) eventSource.cancel()
            }

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // The "[DONE]" sentinel is not JSON, so it ends the flow normally before any
                // parsing.
                if (data == "[DONE]") {
                    close()
                    return
                }
                // Each event carries the next piece in choices[0].delta.content.
                val delta = JsonParser.parseString(data).asJsonObject.getAsJsonArray("choices")
                    ?.firstOrNull()?.asJsonObject?.getAsJsonObject("delta")?.get("content")
                // Events without content are skipped, such as a role-only first delta or JSON
                // null; {"choices":[{"delta":{"content":"Hi"}}]} emits a block holding "Hi".
                if (delta != null && !delta.isJsonNull) {
                    // trySend does not suspend the listener thread, and the UNLIMITED buffer means
                    // a slow collector does not drop pieces.
                    trySend(inputMessage.buildBlock(delta.asString, MessageStatus.RECEIVING))
                }
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // Without a throwable the error carries the HTTP code, as in "Stream failed: 401".
                close(t ?: Exception("Stream failed: ${response?.code}"))
            }

            override fun onClosed(eventSource: EventSource) {
                close()
            }
        }
        // Returns before any event arrives, so awaitClose keeps the producer alive until the
        // channel closes.
        chatGptStream.streamChatCompletion(chatCompletion, listener)
        // A stopped answer closes the flow: the stream is dropped with it.
        awaitClose { source?.cancel() }
    }

    /**
     * 对话 根据上下文回调
     * */
     fun <T : MessageCommon> buildChatByContext(
        chatList: List<MessageCommon>, inputMessage: T
    ): T where T : ChatgptMessageBuilder<T> {
        // Same message mapping as the streaming path; the call below blocks the calling thread
        // until the whole reply arrives.
        val messages = buildMessages(chatList)
        val chatGpt = ChatGPT.builder().apiKey(inputMessage.token).timeout(getDefaultTimeout()).apiHost(
            if (inputMessage is MessageOpenAi) {
                fetchOpenAiUrl(true)
            } else {
                fetchDeepSeekUrl(true)
            }
        ).build().init()
        val chatCompletion =
            ChatCompletion.builder().model((inputMessage as MessageBase).aiModelName).messages(messages)
                .maxTokens(inputMessage.maxTokens).temperature(inputMessage.temperature).build()
        // No stream flag is set, so the full completion comes back in one response.
        val chatCompletionResponse = chatGpt.chatCompletion(chatCompletion)
        // The input message turns the response into a new value of its own type T.
        return inputMessage.buildResponse(chatCompletionResponse)
    }

    /**
     * 根据聊天内容创建 消息 列表
     * */
    fun buildMessages(msgList: List<MessageCommon>): List<Message> {
        // One Message per entry, in the same order; an empty list gives an empty message list.
        val chatMsgList = msgList.map {
            when (it.senderType) {
                SenderType.USER -> Message.builder().role(Message.Role.USER.value)
                    .content(build((it))).build()

                SenderType.AI -> Message.builder().role(Message.Role.ASSISTANT.value)
                    .content(build((it))).build()

                SenderType.SYSTEM -> Message.builder().role(Message.Role.SYSTEM.value)
                    .content(build((it))).build()
            }
        }
        return chatMsgList
    }

    /**
     * 获取与AI聊天的消息内容
     * */
    private fun build(message: MessageCommon): String {
        // TEXT and MD send mdContent; an IMAGE described as "a cat" becomes: This is a image about
        // :"a cat".
        return when (message.messageType) {
            //AI交互中暂无音频消息类型
            MessageType.TEXT, MessageType.MD -> message.content.mdContent
            //图片转化成文字描述
            MessageType.IMAGE -> "This is a image about :\"" + message.content.description + "\"."
            //视频转化成文字描述
            MessageType.VIDEO -> "This is a video about :\"" + message.content.description + "\"."
        }
    }

}
