package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.alibaba.dashscope.aigc.generation.Generation
import com.alibaba.dashscope.aigc.generation.GenerationParam
import com.alibaba.dashscope.aigc.generation.GenerationResult
import com.alibaba.dashscope.common.Message
import com.alibaba.dashscope.common.Role
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlockQwenKnowledge
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenKnowledge
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.QwenUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.reactivex.Flowable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import java.io.File
import java.util.Locale

class QwenServerKnowledge : AiService, QwenUtils {

    /**
     * Shared across calls: every streaming request clears and refills it in GetCurrentList before
     * its ids are read.
     */
    private val currentList: ArrayList<FileResponse> = arrayListOf()

    /**
     * A getter, so the path string is rebuilt on each access.
     */
    val getAiLibrayPath get() = "/data/ufile" + File.separator + "Ailibrary" // /data/ufile/Ailibrary

    /**
     * Shape of each JSON descriptor file; Gson fills it by field name, and the JSON key "object"
     * maps to objectName because object is a Kotlin keyword. Only id is read by this class.
     */
    data class FileResponse(
        val id: String,
        val bytes: Long,
        val created_at: Long,
        val filename: String,
        @SerializedName("object")
        val objectName: String,
        val purpose: String,
        val status: String,
    )

    /**
     * The history sent is just this one message, so no earlier turns reach the model; a wrong type
     * throws at once, before any flow exists.
     */
    override fun streamChat(message: MessageCommon): Flow<MessageBlock> {
        if (message !is MessageQwenKnowledge) throw IllegalArgumentException("Last message isn't a MessageQwenKnowledge S100")
        return buildChatStreamByContextFlow(listOf(message), message)
    }

    /**
     * Any exception, whether from the type check or from the model call, is printed and returned
     * as Result.failure instead of being thrown.
     */
    override suspend fun chat(message: MessageCommon): Result<MessageCommon> = try {
        if (message !is MessageQwenKnowledge) throw IllegalArgumentException("Last message isn't a MessageQwenKnowledge S200")
        Result.success(buildChatByContext(listOf(message), message))
    } catch (e: Exception) {
        e.printStackTrace()
        Result.failure(e)
    }


    /**
     * The last element supplies token and model name; an empty list gives null, which fails the
     * type check and throws.
     */
    override fun streamChatByContext(msgList: List<MessageCommon>): Flow<MessageBlock> {
        val last = msgList.lastOrNull()
        if (last !is MessageQwenKnowledge) throw IllegalArgumentException("Last message isn't a MessageQwenKnowledge S110")
        return buildChatStreamByContextFlow(msgList, last)
    }

    override suspend fun chatByContext(msgList: List<MessageCommon>): Result<MessageCommon> = try {
        val lastMsg = msgList.lastOrNull()
        if (lastMsg !is MessageQwenKnowledge) throw IllegalArgumentException("Last message isn't a MessageQwenKnowledge S210")
        Result.success(buildChatByContext(msgList, lastMsg))
    } catch (e: Exception) {
        e.printStackTrace()
        Result.failure(e)
    }


    /**
     * Nothing runs until the flow is collected, and each collection rescans the directory and
     * opens a new stream call.
     */
    private fun buildChatStreamByContextFlow(
        msgList: List<MessageCommon>,
        inputMessage: MessageQwenKnowledge
    ): Flow<MessageBlock> {
        val flow: Flow<MessageBlock> =
            callbackFlow {
                // A var because it is replaced by a new list when system messages are put in
                // front.
                var messages = buildMessages(msgList)

                GetCurrentList()
                if (messages.first().getRole() != Role.SYSTEM.value) {
                    val mainArr = arrayListOf<Message>()
                    val msg1 = Message.builder()
                        .role(Role.SYSTEM.value)
                        .content("你是一名经验丰富擅智能助手,回复要求使用 ${Locale.getDefault()} 语言")
                        .build()

                    val str =
                        currentList.map { it.id }.joinToString(",") { "fileid://$it" }
                    LogUtils.w("测试", str)
                    val msg2 = Message.builder()
                        .role(Role.SYSTEM.value)
                        .content(str).build()

                    mainArr.add(msg1)
                    // An empty string means no descriptors were read, so no file-reference message
                    // is added.
                    if (str.isNotEmpty()) {
                        mainArr.add(msg2)
                    }
                    mainArr.addAll(messages)

                    messages = mainArr

                } else {
                    // 用当前文件引用替换第二条消息的内容
                    messages[1].setContent(currentList.map { it.id }.joinToString(",") { "fileid://$it" })
                }

                // incrementalOutput is set, so each streamed result is turned into its own
                // separate block.
                val param = GenerationParam.builder()
                    .apiKey(inputMessage.token)
                    .model(inputMessage.aiModelName)
                    .messages(messages)
                    .resultFormat(GenerationParam.ResultFormat.MESSAGE)
                    .incrementalOutput(true)
                    .build()
                val gen = Generation()


                val result: Flowable<GenerationResult> = gen.streamCall(param)
                // Each result becomes a block with a fresh UUID and status RECEIVING; an error
                // closes the channel with its cause, and completion closes it normally. No block
                // is marked received, so consumers must treat flow completion as the end.
                val disposable = result.subscribe({ message ->
                    val response = trySend(
                        MessageBlockQwenKnowledge(
                            inputMessage.aiModelName,
                            buildUUID(),
                            MessageContent(getContextByStreamBlock(message)),
                            MessageType.MD,
                            SenderType.AI,
                            MessageStatus.RECEIVING,
                            fetchDate()
                        )
                    )
                    // trySend never suspends; the buffer is unbounded, so only a closed channel
                    // drops the block and logs it.
                    if (response.isFailure) {
                        // The channel is closed or the send failed; log it and keep going
                        LogUtils.e("Channel closed or message send failed: ${response.exceptionOrNull()}")
                    }
                }, { close(it) }, { close() })
                // Keeps the producer open until the channel closes or the collector cancels;
                // disposing then stops the Flowable so its callbacks stop sending.
                awaitClose {
                    disposable.dispose()
                    close()
                }
            }
        // flowOn moves the directory scan, file parsing and stream setup off the collector's
        // thread.
        return flow.buffer(Channel.UNLIMITED).flowOn(Dispatchers.IO)
    }

    /**
     * Reasoning text wins over answer text in each chunk: a chunk with both returns only the
     * reasoning, one with neither returns "". first() throws if choices is empty.
     */
    private fun getContextByStreamBlock(message: GenerationResult): String {
        val thinkContent = message.output.choices.first().message.reasoningContent
        val realContent = message.output.choices.first().message.content
        return if (thinkContent.isNullOrEmpty().not()) {
            thinkContent
        } else if (realContent.isNullOrEmpty().not()) {
            realContent
        } else ""
    }

    /**
     * Unlike streaming, no system messages or file references are added here.
     */
    private fun buildChatByContext(
        chatList: List<MessageCommon>,
        inputMessage: MessageQwenKnowledge
    ): MessageCommon {
        val messages = buildMessages(chatList)

        // 调用模型
        val gen = Generation()
        val result = gen.call(
            GenerationParam.builder()
                .apiKey(inputMessage.token)
                .model(inputMessage.aiModelName)
                .messages(messages)
                .resultFormat(GenerationParam.ResultFormat.MESSAGE)
                .build()
        )
        // Both parts are joined with no separator, nulls counting as empty; reasoning "A" and
        // answer "B" give "AB".
        val thinkContent = result.output.choices.first().message.reasoningContent
        val realContent = result.output.choices.first().message.content

        return MessageQwenKnowledge(
            SenderType.AI,
            buildUUID(),
            MessageStatus.RECEIVED,
            MessageType.MD,
            MessageContent(thinkContent.orEmpty() + realContent.orEmpty()),
            fetchDate(),
            inputMessage.aiModelName,
            inputMessage.token,
            inputMessage.maxTokens,
            inputMessage.temperature
        )
    }

    /**
     * Only files whose extension equals "json" exactly are parsed; one that fails to read or parse
     * is logged and skipped, so the list holds only those that parsed.
     */
    fun GetCurrentList() {
        val list = listOf("json")
        val list1 = FileUtils.listFilesInDirWithFilter(getAiLibrayPath) {
            it.extension in list
        }

        LogUtils.w("测试", getAiLibrayPath, list1, currentList.size, currentList)

        // Cleared first so ids from files since removed are not kept; a directory with no json
        // files leaves the list empty.
        currentList.clear()

        list1.forEach {
            if (it.exists()) {
                try {

                    val jsonString = it.readText()
                    val response = Gson().fromJson(jsonString, FileResponse::class.java)
                    currentList.add(response)
                } catch (e: Exception) {
                    LogUtils.w("error", e.message)
                }
            }
        }

        LogUtils.w("测试", currentList.size, currentList)

    }

}
