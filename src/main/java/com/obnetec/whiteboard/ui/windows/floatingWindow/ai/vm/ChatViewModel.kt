/*
 * Holds the state of an AI chat, which is the message list, the request status and the chosen
 * model, and passes each new user message to a ChatRepository. sendMessage builds a model-specific
 * user message and appends it with setValue. That makes the list observers registered in init pick
 * a sender, which starts a coroutine stored in chatJob. Replies come back either whole, and are
 * appended and re-sorted, or as a stream of updates that replace the entry with the same id. A
 * second observer derives responseStatus from the last non-user message, and stopResponse or a
 * terminal status ends the running job.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.vm

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.obnetec.umind.R
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.ktx.getMyMimeType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageOpenAi
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenIOP
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenKnowledge
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2I
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2V
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.Status
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.ChatRepository
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.QwenServerDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiSP
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiUtility
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * enableContext and enableStream pick one of the four senders in senderMap for text messages;
 * image, video and IOP messages ignore both flags.
 */
class ChatViewModel(
    private var enableContext: Boolean = true,
    private var enableStream: Boolean = false
) : ViewModel(), AiUtility {
    /**
     * Built once with a QwenServerDeepSeek instance, and messages of every model go through this
     * same repository.
     */
    private val chatRepository: ChatRepository = ChatRepository(QwenServerDeepSeek())

    /**
     * Holds the coroutine of the latest request; stopResponse cancels it and sets it to null.
     */
    var chatJob: Job? = null
    /**
     * Created without a value, so the observers are not called until the first message is added;
     * getAllChatHistory treats the missing value as an empty list.
     */
    private val _chatList = MutableLiveData<List<MessageCommon>>()
    val chatList: LiveData<List<MessageCommon>> = _chatList

    // 定义默认AI模型为OpenAI
    private val defaultAiModel = AiModel.OPENAI
    /**
     * 从本地缓存获取上次使用的模型，如果不存在则使用默认值
     */
    val aiModel = MutableLiveData(AiSP.fetchModel(defaultAiModel))
    /**
     * Starts at INIT; the list observers, stopResponse and a failed stream without context move it
     * between RUNNING and INIT.
     */
    private val _responseStatus = MutableLiveData(Status.INIT)
    val responseStatus: LiveData<Status> = _responseStatus

    /**
     * 从本地缓存获取API密钥，不存在时使用对应模型的调试密钥
     */
    private var apiTokenOpenai = AiSP.fetchAiKey(AiModel.OPENAI, getDebugOpenAiKey())
    /**
     * Keys are read once when the view model is created, so a key saved later reaches
     * buildUserMessage only in a new instance; DeepSeek messages use this key.
     */
    private var apiTokenDeepSeek = AiSP.fetchAiKey(AiModel.DEEPSEEK, getDebugDeepSeekKey())
    /**
     * This one key is used for every Qwen-based model in buildUserMessage: QWEN_DEEPSEEK, image,
     * video, IOP, OMINI and knowledge messages.
     */
    private var apiTokenTongYi = AiSP.fetchAiKey(AiModel.QWEN_DEEPSEEK, getDebugTongYiKey())

    // 按 (是否带上下文, 是否流式) 选择发送方式
    private val senderMap = mapOf(
        Pair(true, true) to this::sendMessageWithContextByStream,
        Pair(true, false) to this::sendMessageWithContext,
        Pair(false, true) to this::sendMessageWithoutContextByStream,
        Pair(false, false) to this::sendMessageWithoutContext
    )

    /**
     * Observers are registered before any message exists, so the very first sendMessage already
     * triggers a request.
     */
    init {
        initListener()
    }

    /**
     * 监听聊天列表变化以发送消息和更新响应状态
     */
    private fun initListener() {
        // setValue calls this observer synchronously on the main thread, so the request starts
        // before sendMessage returns. A request starts only when the last item is a user message;
        // replies added by the senders are not user messages, so they never send again.
        _chatList.observeForever { chatList ->
            val lastMessage = chatList.lastOrNull() ?: return@observeForever
            if (lastMessage.senderType != SenderType.USER) return@observeForever

            // Posted rather than set, so the RUNNING status reaches observers on a later
            // main-thread pass.
            _responseStatus.postValue(Status.RUNNING)
            // 使用when表达式处理MessageCommon的不同情况
            when (lastMessage) {
                is MessageQwenT2I, is MessageQwenT2V, is MessageQwenIOP -> {
                    // Text-to-image, text-to-video and IOP messages are always streamed without
                    // history, whatever enableContext and enableStream say.
                    sendMessageWithoutContextByStream(lastMessage)
                }

                is MessageOpenAi,
                is MessageDeepSeek,
                is MessageQwenDeepSeek,
                is MessageQwenOMINI,
                is MessageQwenKnowledge -> {
                    // With the default flags the key is (true, false), which resolves to
                    // sendMessageWithContext; the map covers all four combinations.
                    senderMap[Pair(enableContext, enableStream)]?.let {
                        it(lastMessage)
                    }
                }
            }
        }
        // Tracks reply progress. While the last non-user message is RECEIVING the status stays
        // RUNNING, and any other status of it, such as STOP or ERROR, sets INIT. Clearing the list
        // makes lastOrNull null, so the status is left unchanged.
        _chatList.observeForever{ chatList->
            val last = chatList.lastOrNull() ?: return@observeForever
            if (last.senderType == SenderType.USER) return@observeForever
            when(last.status) {
                MessageStatus.RECEIVING -> {
                    _responseStatus.postValue(Status.RUNNING)
                }

                else -> {
                    _responseStatus.postValue(Status.INIT)
                }
            }
        }

        /**
         * 监听AI模型变化，切换到不同模型时，保存模型到本地缓存
         */
        aiModel.observeForever { model ->
            model?.let {
                // LiveData delivers the current value when an observer is registered, so the model
                // read from AiSP is saved back once at start; after that, each changeAiModel call
                // persists the new choice.
                AiSP.saveModel(it)
            }
        }
    }

    /**
     * 不带上下文，以流式方式发送消息并逐条更新聊天列表
     */
    private fun sendMessageWithoutContextByStream(userMessage: MessageCommon) {
        // 引入新的协程任务
        chatJob = viewModelScope.launch {
            // 对逐字生成的数据进行处理
            chatRepository.sendStreamMessage(userMessage).collect { result ->
                if (result.isSuccess) {
                    // Each emitted item is the reply so far; freshResponseChatList replaces the
                    // entry with the same id, so one reply grows in place instead of adding an
                    // entry per chunk.
                    result.getOrNull()?.let {
                        freshResponseChatList(it)
                        // ERROR or STOP is treated as the end of the reply and cancels the
                        // collecting job.
                        if (it.status == MessageStatus.ERROR || it.status == MessageStatus.STOP) {
                            chatJob?.cancel()
                        }
                    }
                } else if (result.isFailure) {
                    LogUtils.e("Failure: ${result.exceptionOrNull()}")
                    // A failed item resets the status directly, because no reply message reaches
                    // the list for the second observer to read.
                    _responseStatus.postValue(Status.INIT)
                    chatJob?.cancel()
                }
            }
        }
    }

    internal fun sendMessageWithoutContext(message: MessageCommon) {
        // A blank markdown body is not sent, and INIT undoes the RUNNING that the observer just
        // posted.
        if (message.content.mdContent.isBlank()) {
            _responseStatus.postValue(Status.INIT)
            return
        }
        // 引入新的协程任务
        chatJob = viewModelScope.launch {
            // Suspends until the whole reply arrives; viewModelScope resumes on the main thread,
            // so addResponse2ChatList may use setValue.
            val responseMessage = chatRepository.sendMessage(message)
            addResponse2ChatList(responseMessage)
            chatJob?.cancel()
        }
    }

    /**
     * 使用流式传输数据，并根据数据传输状态更新聊天列表或者取消任务
     */
    private fun sendMessageWithContextByStream(message: MessageCommon) {
        // When called from the observer, the user message is already the last item of the list, so
        // the history is sent as it stands.
        val chatListWithContext = getChatListWithContext(message)
        chatJob = viewModelScope.launch {
            chatRepository.sendStreamMessageWithContext(chatListWithContext).collect { result ->
                if (result.isSuccess) {
                    result.getOrNull()?.let {
                        freshResponseChatList(it)
                        if (it.status == MessageStatus.ERROR || it.status == MessageStatus.STOP) {
                            chatJob?.cancel()
                        }
                    }
                } else if (result.isFailure) {
                    // Unlike the stream without context, a failure here only logs and cancels, so
                    // responseStatus stays RUNNING until a list change or stopResponse resets it.
                    LogUtils.e("Failure: ${result.exceptionOrNull()}")
                    chatJob?.cancel()
                }
            }
        }
    }

    internal fun sendMessageWithContext(message: MessageCommon) {
        val chatListWithContext = getChatListWithContext(message)
        // 引入新的协程任务
        chatJob = viewModelScope.launch {
            val responseMessage = chatRepository.sendMessageWithContext(chatListWithContext)
            addResponse2ChatList(responseMessage)
            chatJob?.cancel()
        }
    }

    /**
     * Returns a fresh mutable copy, so callers can edit and sort it before publishing without
     * touching the list that observers already hold.
     */
    private fun getAllChatHistory(): MutableList<MessageCommon> {
        val allChatHistory = mutableListOf<MessageCommon>()
        allChatHistory.addAll(_chatList.value ?: emptyList())
        return allChatHistory
    }

    /**
     * If a message with the same id is already in the history, the copy is returned unchanged;
     * otherwise the message is appended. For example, history [a, b] with message b gives [a, b],
     * and with message c gives [a, b, c].
     */
    private fun getChatListWithContext(message: MessageCommon): List<MessageCommon> {
        val messageList = getAllChatHistory()
        messageList.forEach {
            if (it.id == message.id) {
                return messageList
            }
        }
        return messageList.toMutableList().apply {
            add(message)
        }
    }

    /**
     * For streamed updates, an existing id is replaced in place and a new id is appended, then the
     * list is sorted by timestamp. sortBy is stable, so equal timestamps keep their order.
     * postValue can be called from any thread, but several posts made before the main thread runs
     * are merged, so observers may see only the latest chunk.
     */
    internal fun freshResponseChatList(message: MessageCommon) {
        val allChatHistory = getAllChatHistory()

        val indexToUpdate = allChatHistory.indexOfFirst { it.id == message.id }
        if (indexToUpdate >= 0) {
            allChatHistory[indexToUpdate] = message
        } else {
            allChatHistory.add(message)
        }
        if (allChatHistory.size > 1) { // 有可能只有一条消息
            allChatHistory.sortBy { it.timestamp }
        }
        _chatList.postValue(allChatHistory) // 通知观察者数据已更新
    }

    /**
     * Whole replies are always appended, never matched by id, then sorted by timestamp. The reply
     * must sort after the user message; otherwise the last item stays a user message and the first
     * observer sends it again.
     */
    private fun addResponse2ChatList(message: MessageCommon) {
        val responses = getAllChatHistory()
        responses.add(message)
        if (responses.size > 1) { // 有可能只有一条消息
            responses.sortBy { it.timestamp }
        }
        // setValue requires the main thread; both callers run inside viewModelScope coroutines.
        _chatList.value = responses
    }

    /**
     * No sort here, so the new user message stays last, which is exactly what the first observer
     * checks before starting a request.
     */
    private fun addMessage2ChatList(message: MessageCommon) {
        val responses = getAllChatHistory()
        responses.add(message)
        _chatList.value = responses
    }

    /**
     * Setting aiModel triggers the observer in init that saves the model; it affects only messages
     * built afterwards.
     */
    private fun changeAiService(aiModel: AiModel) {
        this.aiModel.value = aiModel
    }

    private fun buildUserMessage(
        userInputString: String,
        prompt: String? = null,
        attachments: List<Uri>? = null
    ): MessageCommon {
        // Any non-empty attachment list forces QWEN_OMINI whatever model is selected; otherwise
        // the selected model is used, or OPENAI when none is set.
        val currentModel = if (attachments.isNullOrEmpty()) {
            aiModel.value ?: defaultAiModel
        } else {
            AiModel.QWEN_OMINI
        }
        // The type tests for null, not for emptiness. An empty list gives MD with the selected
        // model, and joinToString on an empty list yields an empty string, so mdContent is just
        // the input text.
        val type = if (attachments == null) {
            MessageType.TEXT
        } else {
            MessageType.MD
        }
        val mdContent = when (type) {
            MessageType.MD -> {
                // Each attachment becomes one markdown block, and the blocks are joined with blank
                // lines before the user's text. For example, one image and the input "hi" give
                // "![Click to preview](<uri>@auto|auto)\n\nhi".
                val attachmentsStr = attachments?.map { uri ->
                    val mimeType = uri.getMyMimeType()

                    // Only images and videos are embedded by their own URI; a null MIME type falls
                    // through to the generic file icon and the label "File".
                    when {
                        // 图片文件
                        mimeType?.startsWith("image/") == true -> {
                            val displayUri = "$uri@auto|auto"
                            "![Click to preview]($displayUri)"
                        }

                        // 视频文件
                        mimeType?.startsWith("video/") == true -> {
                            "<video src='$uri' controls width='100%' height='auto;'></video>"
                        }

                        // 其他文件类型，使用对应图标显示
                        else -> {
                            // The first matching substring wins, checked in the order pdf, doc,
                            // xls, ppt, audio, video; the label below uses the same order, so icon
                            // and label always agree.
                            val iconId = when {
                                mimeType?.contains("pdf") == true -> R.drawable.ic_ai_atm_pdf
                                mimeType?.contains("doc") == true -> R.drawable.ic_ai_atm_doc
                                mimeType?.contains("xls") == true -> R.drawable.ic_ai_atm_excel
                                mimeType?.contains("ppt") == true -> R.drawable.ic_ai_atm_ppt
                                mimeType?.contains("audio") == true -> R.drawable.ic_ai_atm_audio
                                mimeType?.contains("video") == true -> R.drawable.ic_ai_atm_video
                                else -> R.drawable.ic_whiteboard_file
                            }
                            // 显示用URI使用自定义Scheme
                            val iconUri = "android.resource://${AppUtils.getAppPackageName()}/$iconId"
                            val label = when {
                                mimeType?.contains("pdf") == true -> "PDF file"
                                mimeType?.contains("doc") == true -> "Word document"
                                mimeType?.contains("xls") == true -> "Excel spreadsheet"
                                mimeType?.contains("ppt") == true -> "PowerPoint presentation"
                                mimeType?.contains("audio") == true -> "Audio file"
                                mimeType?.contains("video") == true -> "Video file"
                                else -> "File"
                            }

                            // 将图标资源缓存为本地文件，失败时使用资源URI
                            val context = Constant.GlobalConstant.whiteboard.context
                            // The icon is copied once to the cache directory as res_<id>.png and
                            // reused on later calls; any exception leaves iconPath null, and the
                            // android.resource URI is used instead.
                            var iconPath: String? = null
                            try {
                                val inputStream = context.resources.openRawResource(iconId)
                                val iconFile = File(context.cacheDir, "res_$iconId.png")
                                if (!iconFile.exists()) {
                                    val outputStream = FileOutputStream(iconFile)
                                    inputStream!!.copyTo(outputStream)
                                    outputStream.close()
                                }
                                inputStream.close()
                                iconPath = iconFile.absolutePath
                            } catch (e: Exception) {
                            }
                            "![$label](${if (iconPath != null) "file://$iconPath" else iconUri}@256|256)"
                        }
                    }
                }?.joinToString("\n\n")

                // An absent or empty attachment string adds no prefix, so the user's text stands
                // alone.
                val prefix = if (!attachmentsStr.isNullOrEmpty()) "$attachmentsStr\n\n" else ""
                "$prefix$userInputString"
            }

            else -> {
                userInputString
            }
        }
        // Keeps both the markdown with attachment blocks and the plain input, plus the uris and
        // prompt, for the repository to use.
        val content = MessageContent(mdContent, userInputString, uris = attachments, prompt = prompt)
        // This when is an expression, so it must cover every AiModel constant, and a new model
        // needs a branch here to compile. Each branch gives a fresh id and timestamp, status SENT
        // and maxTokens 2048.
        val userMessage = when (currentModel) {
            AiModel.OPENAI -> {
                MessageOpenAi(
                    senderType = SenderType.USER,
                    id = buildUUID(),
                    status = MessageStatus.SENT,
                    messageType = type,
                    content = content,
                    timestamp = fetchDate(),
                    aiModelName = currentModel.model,
                    token = apiTokenOpenai,
                    maxTokens = 2048,
                    temperature = 0.7,
                )
            }

            // DeepSeek uses its own key and temperature 0.6, where OpenAI uses 0.7.
            AiModel.DEEPSEEK -> {
                MessageDeepSeek(
                    senderType = SenderType.USER,
                    id = buildUUID(),
                    status = MessageStatus.SENT,
                    messageType = type,
                    content = content,
                    timestamp = fetchDate(),
                    aiModelName = currentModel.model,
                    token = apiTokenDeepSeek,
                    maxTokens = 2048,
                    temperature = 0.6,
                )
            }

            AiModel.QWEN_DEEPSEEK -> {
                MessageQwenDeepSeek(
                    senderType = SenderType.USER,
                    id = buildUUID(),
                    status = MessageStatus.SENT,
                    messageType = type,
                    content = content,
                    timestamp = fetchDate(),
                    aiModelName = currentModel.model,
                    token = apiTokenTongYi,
                    maxTokens = 2048,
                    temperature = 0.6,
                )
            }

            // The first observer routes messages of this type, and of the video and IOP types
            // below, to the streaming sender without context.
            AiModel.QWEN_TEXT2IMG -> {
                MessageQwenT2I(
                    senderType = SenderType.USER,
                    id = buildUUID(),
                    status = MessageStatus.SENT,
                    messageType = type,
                    content = content,
                    timestamp = fetchDate(),
                    aiModelName = currentModel.model,
                    token = apiTokenTongYi,
                    maxTokens = 2048,
                    temperature = 0.7,
                )
            }

            AiModel.QWEN_TEXT2VIDEO -> {
                MessageQwenT2V(
                    senderType = SenderType.USER,
                    id = buildUUID(),
                    status = MessageStatus.SENT,
                    messageType = type,
                    content = content,
                    timestamp = fetchDate(),
                    aiModelName = currentModel.model,
                    token = apiTokenTongYi,
                    maxTokens = 2048,
                    temperature = 0.7,
                )
            }

            AiModel.QWEN_IOP -> {
                MessageQwenIOP(
                    senderType = SenderType.USER,
                    id = buildUUID(),
                    status = MessageStatus.SENT,
                    messageType = type,
                    content = content,
                    timestamp = fetchDate(),
                    aiModelName = currentModel.model,
                    token = apiTokenTongYi,
                    maxTokens = 2048,
                    temperature = 0.7,
                )
            }

            // Selected automatically whenever attachments are present.
            AiModel.QWEN_OMINI -> {
                MessageQwenOMINI(
                    senderType = SenderType.USER,
                    id = buildUUID(),
                    status = MessageStatus.SENT,
                    messageType = type,
                    content = content,
                    timestamp = fetchDate(),
                    aiModelName = currentModel.model,
                    token = apiTokenTongYi,
                    maxTokens = 2048,
                    temperature = 0.7,
                )
            }

            // Knowledge messages use temperature 0.6, like the DeepSeek models.
            AiModel.QWEN_KNOWLEDGE -> {
                MessageQwenKnowledge(
                    senderType = SenderType.USER,
                    id = buildUUID(),
                    status = MessageStatus.SENT,
                    messageType = type,
                    content = content,
                    timestamp = fetchDate(),
                    aiModelName = currentModel.model,
                    token = apiTokenTongYi,
                    maxTokens = 2048,
                    temperature = 0.6,
                )
            }
        }

        return userMessage
    }

    /**
     * Must be called on the main thread, because addMessage2ChatList uses setValue, which starts
     * the request synchronously; pass null attachments for plain text.
     */
    fun sendMessage(userInput: String, prompt: String? = null, attachments: List<Uri>?) {
        val userMessage = buildUserMessage(userInput, prompt, attachments)
        LogUtils.w(userMessage)
        addMessage2ChatList(userMessage)
    }

    /**
     * Clearing neither cancels chatJob nor changes responseStatus; a stream still running re-adds
     * its reply, because freshResponseChatList appends ids it does not find.
     */
    fun clearChatList() {
        _chatList.value = emptyList()
    }

    fun changeAiModel(it: AiModel) {
        changeAiService(it)
    }

    /**
     * Any partial reply already in the list stays; INIT is posted here because no later list
     * change would reset it.
     */
    fun stopResponse() {
        chatJob?.cancel()
        chatJob = null
        _responseStatus.postValue(Status.INIT)
    }

    /**
     * Cancels every coroutine of this view model, including chatJob; coroutines launched in the
     * cancelled scope afterwards never run their bodies.
     */
    fun onDestroy() {
        viewModelScope.cancel()
    }
}
