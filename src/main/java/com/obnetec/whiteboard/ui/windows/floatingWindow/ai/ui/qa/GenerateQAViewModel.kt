/*
 * Runs a two-stage AI flow for building question-and-answer sets and a separate request that
 * generates the questions. onStartMediaParse posts a user message that the media observer turns
 * into a streamed Qwen Omni request. When the finished reply arrives, it is fed to
 * onStartSettings. That posts a DeepSeek request whose streamed chunks are scanned for seven
 * setting headings, and each value found is passed once to settingCallback. onGenerateQA sends the
 * filled form to OpenAI or DeepSeek and parses the JSON reply into topicDataList. All launches
 * share generateJob, and the observers registered in init connect the stages through the two
 * message LiveData lists.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.base.AiModel
import com.obnetec.whiteboard.ktx.extractJson
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageOpenAi
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.ChatRepository
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.OpenAiServer
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.QwenServerDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.QwenServerOmni
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiEngine
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiSP
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiUtility
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.TaskTracker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GenerateQAViewModel : ViewModel(), AiUtility {
    /**
     * Supplies extra text for the settings request. If it is unset, the string "null" is appended
     * instead, because Kotlin string concatenation renders a null value that way.
     */
    var getPreParams: (() -> String)? = null
    /**
     * Receives each setting and the value extracted for it. It is called at most once per key for
     * each onStartSettings run, because the tracker marks the key done right after the call.
     */
    var settingCallback: ((QaSettings, String) -> Unit)? = null

    internal val server = OpenAiServer()
    /**
     * Read once when the ViewModel is built, so a key saved later is only used by a new instance.
     */
    internal val apiKey = AiSP.fetchAiKey(AiModel.OPENAI, getDebugOpenAiKey())

    internal val serverDeepSeek = ChatRepository(QwenServerDeepSeek())
    internal val apiKeyTongyi = AiSP.fetchAiKey(AiModel.QWEN_DEEPSEEK, getDebugTongYiKey())
    private val reposOmni = ChatRepository(QwenServerOmni())
    /**
     * Shared by every launch in this class. Each new launch overwrites it, and it is the handle
     * onCancel stops.
     */
    private var generateJob: Job? = null

    private val _topicDataList = MutableLiveData<List<TopicData>>()
    val topicDataList: MutableLiveData<List<TopicData>> = _topicDataList

    internal val _parseMediaList = MutableLiveData<List<MessageCommon>>()
    val parseMediaList: LiveData<List<MessageCommon>> = _parseMediaList
    internal val _parseSettingList = MutableLiveData<List<MessageCommon>>()
    val parseSettingList: LiveData<List<MessageCommon>> = _parseSettingList
    private val _generateStatus = MutableLiveData<MessageStatus>()
    val generateStatus: MutableLiveData<MessageStatus> = _generateStatus

    private val aiSettingTracker: TaskTracker<String>

    init {
        // Holds one entry for each of the seven setting keys that processAiSetting fills in.
        // resetTasks clears them for a new run.
        aiSettingTracker = TaskTracker(
            arrayOf(
                QaSettings.TOPIC.key,
                QaSettings.SUBJECT.key,
                QaSettings.LEVEL.key,
                QaSettings.GRADE.key,
                QaSettings.LANGUAGE.key,
                QaSettings.QUANTITY.key,
                QaSettings.QUESTION_TYPE.key
            ).toList()
        )
        // Runs after the LiveData properties above are initialised, since Kotlin runs initialisers
        // and init blocks in declaration order.
        initObserver()
    }


    fun onStartSettings(userInput: String) {
        // Without the reset, keys found in an earlier run would stay done and would never be
        // reported again.
        aiSettingTracker.resetTasks()
        val params =
            getPreParams?.invoke()
        // For example, input "photo text" and params "Grade 3" give "photo text\nGrade 3".
        val s = userInput +"\n"+ params


        // setValue must run on the main thread and notifies observers at once. The observer sees
        // an empty list and returns early.
        _parseSettingList.value = emptyList()

        // This coroutine only builds and posts the user message. The settings observer picks it up
        // and starts the streamed request.
        generateJob = viewModelScope.launch {
            val msg = MessageQwenDeepSeek(
                senderType = SenderType.USER,
                id = UUID.randomUUID(),
                messageType = MessageType.TEXT,
                status = MessageStatus.SENT,
                content = MessageContent(
                    mdContent = s,
                ),
                timestamp = fetchDate(),
                token = apiKeyTongyi,
            )
            _parseSettingList.postValue(listOf(msg))
        }
    }
    fun onStartMediaParse(userInput: String, prompt: String, aiModel: AiModel, uris: List<Uri>) {

        // Stops the previous tracked job before a new media parse clears the list and starts
        // again.
        generateJob?.cancel()
        _parseMediaList.value = emptyList()

        generateJob = viewModelScope.launch {
            val msg = MessageQwenOMINI(
                senderType = SenderType.USER,
                id = UUID.randomUUID(),
                messageType = MessageType.MD,
                status = MessageStatus.SENT,
                content = MessageContent(
                    mdContent = userInput,
                    uris = uris,
                    prompt = prompt
                ),
                timestamp = fetchDate(),
                token = apiKeyTongyi,
            )
            _parseMediaList.postValue(listOf(msg))
        }
    }
    

    private fun initObserver() {
        // Messages from the user start the Omni stream. A non-user message starts the settings
        // stage only once its status is RECEIVED, so partial streamed chunks are ignored here.
        _parseMediaList.observeForever {
            val lastMessage = it.lastOrNull() ?: return@observeForever
            if (lastMessage.senderType == SenderType.USER) {
                if (lastMessage is MessageQwenOMINI) {
                    doWorkParseMedia(lastMessage)
                }
            }
            if (lastMessage.senderType != SenderType.USER) {
                when (lastMessage.status) {
                    MessageStatus.RECEIVED->{
                        // The complete media reply becomes the input of the settings request.
                        onStartSettings(lastMessage.content.mdContent)
                    }
                    else -> {

                    }
                }

            }
        }
        // A posted user message starts the DeepSeek stream. Every streamed reply chunk, whatever
        // its status, is passed to processAiSetting.
        _parseSettingList.observeForever {
            val lastMessage = it.lastOrNull() ?: return@observeForever
            if (lastMessage.senderType == SenderType.USER) {
                if (lastMessage is MessageQwenDeepSeek) {
                    ToastUtils.showLong("Ai Thinking ...")
                    doWorkParseSettings(lastMessage)
                }
            }
            if (lastMessage.senderType != SenderType.USER) {
                processAiSetting(lastMessage)
            }
        }
    }

    private fun processAiSetting(message: MessageCommon) {
        when (message.messageType) {
            // Any other message type is ignored. The same chunk is checked for all seven keys, so
            // several settings can be reported from one update.
            MessageType.TEXT, MessageType.MD,MessageType.IMAGE,MessageType.VIDEO -> {
                // A value is taken only once the next "\n##" heading has arrived, so half-streamed
                // text is skipped until a later chunk finishes that section; the finished reply
                // ends its last section as well.
                val content = message.content.mdContent +
                    if (message.status == MessageStatus.RECEIVED) "\n##" else ""
                // Keys already marked done are skipped, so a value is reported once even though
                // every later chunk still contains it.
                if (!aiSettingTracker.isTaskDone(QaSettings.TOPIC.key)) {
                    val extractedValue = extractValue(content, QaSettings.TOPIC.key)
                    extractedValue?.let {
                        settingCallback?.invoke(QaSettings.TOPIC, it)
                        aiSettingTracker.markTaskDone(QaSettings.TOPIC.key)
                    }
                }
                if (!aiSettingTracker.isTaskDone(QaSettings.SUBJECT.key)) {
                    val extractedValue = extractValue(content, QaSettings.SUBJECT.key)
                    extractedValue?.let {
                        settingCallback?.invoke(QaSettings.SUBJECT, it)
                        aiSettingTracker.markTaskDone(QaSettings.SUBJECT.key)
                    }
                }
                if (!aiSettingTracker.isTaskDone(QaSettings.LEVEL.key)) {
                    val extractedValue = extractValue(content, QaSettings.LEVEL.key)
                    extractedValue?.let {
                        settingCallback?.invoke(QaSettings.LEVEL, it)
                        aiSettingTracker.markTaskDone(QaSettings.LEVEL.key)
                    }
                }
                if (!aiSettingTracker.isTaskDone(QaSettings.GRADE.key)) {
                    val extractedValue = extractValue(content, QaSettings.GRADE.key)
                    extractedValue?.let {
                        settingCallback?.invoke(QaSettings.GRADE, it)
                        aiSettingTracker.markTaskDone(QaSettings.GRADE.key)
                    }
                }
                if (!aiSettingTracker.isTaskDone(QaSettings.LANGUAGE.key)) {
                    val extractedValue = extractValue(content, QaSettings.LANGUAGE.key)
                    extractedValue?.let {
                        settingCallback?.invoke(QaSettings.LANGUAGE, it)
                        aiSettingTracker.markTaskDone(QaSettings.LANGUAGE.key)
                    }
                }
                if (!aiSettingTracker.isTaskDone(QaSettings.QUANTITY.key)) {
                    val extractedValue = extractValue(content, QaSettings.QUANTITY.key)
                    extractedValue?.let {
                        settingCallback?.invoke(QaSettings.QUANTITY, it)
                        aiSettingTracker.markTaskDone(QaSettings.QUANTITY.key)
                    }
                }
                if (!aiSettingTracker.isTaskDone(QaSettings.QUESTION_TYPE.key)) {
                    val extractedValue = extractValue(content, QaSettings.QUESTION_TYPE.key)
                    extractedValue?.let {
                        settingCallback?.invoke(QaSettings.QUESTION_TYPE, it)
                        aiSettingTracker.markTaskDone(QaSettings.QUESTION_TYPE.key)
                    }
                }
            }
        }
    }

    fun onGenerateQA(data: GenerateQAData, aiType: AiEngine?) {
        // Uses setValue, so the caller must be on the main thread. The later status changes come
        // from background coroutines through postValue.
        _generateStatus.value = MessageStatus.SENDING

        // A null engine or any engine other than these two falls back to DeepSeek.
        when (aiType) {
            is AiEngine.OpenAi -> {
                generateQAFormOpenAi(data)
            }

            is AiEngine.QwenDeepSeek -> {
                generateQAFormDeepSeek(data)
            }

            else -> {
                //default
                generateQAFormDeepSeek(data)
            }
        }
    }

    private fun generateQAFormOpenAi(data: GenerateQAData) {
        // Launched in viewModelScope and stored in generateJob, so onCancel and clearing
        // the ViewModel stop it.
        generateJob = viewModelScope.launch(Dispatchers.IO) {
            val userInput = data.toAiMessageContent()
            // Sends the same text twice, once as the user message and once as the system message.
            val messages = arrayListOf(
                MessageOpenAi(
                    id = UUID.randomUUID(),
                    senderType = SenderType.USER,
                    messageType = MessageType.TEXT,
                    status = MessageStatus.SENDING,
                    content = MessageContent(
                        mdContent = userInput,
                    ),
                    timestamp = Date(),
                    token = apiKey
                ),
                MessageOpenAi(
                    id = UUID.randomUUID(),
                    senderType = SenderType.SYSTEM,
                    messageType = MessageType.TEXT,
                    status = MessageStatus.SENDING,
                    content = MessageContent(
                        mdContent = userInput,
                    ),
                    timestamp = Date(),
                    token = apiKey
                )
            )

            // chatByContext returns a Result. A success goes through the same JSON parsing as
            // DeepSeek, and a failure posts ERROR directly.
            server.chatByContext(messages).onSuccess {
                onResult(it)
            }.onFailure {
                LogUtils.e("QA OPEN AI ERROR: $it")
                _generateStatus.postValue(MessageStatus.ERROR)
            }
        }
    }

    private fun generateQAFormDeepSeek(data: GenerateQAData) {
        generateJob = viewModelScope.launch(Dispatchers.IO) {
            val userInput = data.toAiMessageContent()
            val messages = MessageQwenDeepSeek(
                senderType = SenderType.USER,
                id = UUID.randomUUID(),
                content = MessageContent(mdContent = userInput),
                timestamp = Date(),
                messageType = MessageType.TEXT,
                status = MessageStatus.SENDING,
                token = apiKeyTongyi,
            )
            println(userInput)
            // There is no Result wrapper on this path, so a failure is only seen through the
            // status that onResult checks.
            val msg = serverDeepSeek.sendMessage(messages)
            println(msg)
            onResult(msg)
        }
    }

    /**
     * Called from IO coroutines, which is why every update here uses postValue.
     */
    internal fun onResult(msg: MessageCommon) {
        if (msg.status == MessageStatus.ERROR) {
            _generateStatus.postValue(MessageStatus.ERROR)
            return
        }

        // The TypeToken keeps the generic element type that erasure would otherwise lose, so Gson
        // builds TopicData objects.
        val type: Type = object : TypeToken<List<TopicData?>?>() {}.type
        try {
            val raw = msg.content.mdContent.extractJson()
            val json: List<TopicData> = Gson().fromJson(raw, type)
            _topicDataList.postValue(json)
            _generateStatus.postValue(MessageStatus.RECEIVED)
        } catch (e: Exception) {
            LogUtils.e("QA onResult JSON ERROR: $e")
            _generateStatus.postValue(MessageStatus.ERROR)
        }
    }


    private fun doWorkParseMedia(lastMessage: MessageQwenOMINI) {
        // Every chunk updates the list. A failed stream, which arrives as an error message, posts an error status.
        generateJob = viewModelScope.launch {
            // Each element is a Result. A success is merged into the media list, which re-fires
            // the media observer, and an ERROR status inside a success also posts the error state.
            reposOmni.sendStreamMessage(lastMessage).collect { result ->
                result.onSuccess {
                    freshMediaMessageList(it)
                    if (it.status == MessageStatus.ERROR) _generateStatus.postValue(MessageStatus.ERROR)
                }.onFailure { _generateStatus.postValue(MessageStatus.ERROR) }
            }
        }
    }

    /**
     * Works like doWorkParseMedia, but merges chunks into the settings list. Each post re-fires
     * the settings observer, which then scans the updated text for settings.
     */
    private fun doWorkParseSettings(lastMessage: MessageQwenDeepSeek) {
        generateJob = viewModelScope.launch {
            serverDeepSeek.sendStreamMessage(lastMessage).collect { result ->
                result.onSuccess {
                    freshSettingMessageList(it)
                    if (it.status == MessageStatus.ERROR) _generateStatus.postValue(MessageStatus.ERROR)
                }.onFailure { _generateStatus.postValue(MessageStatus.ERROR) }
            }
        }
    }

    internal fun freshMediaMessageList(message: MessageCommon) {
        // Upsert by id: each streamed chunk replaces the reply it continues, and a new id is
        // appended. Sorting by timestamp keeps the user message ahead of the reply.
        val list = (_parseMediaList.value ?: emptyList()).toMutableList()
        val index = list.indexOfFirst { it.id == message.id }

        if (index != -1) {
            list[index] = message
        } else {
            list.add(message)
        }
        // For example, a user message stamped at t0 and a reply at t1 are ordered [user, reply],
        // even if the reply was added first.
        if (list.size > 1) {
            list.sortBy { it.timestamp }
        }
        _parseMediaList.postValue(list)
    }

    /**
     * Uses the same upsert by id and timestamp ordering as freshMediaMessageList, applied to the
     * settings list.
     */
    internal fun freshSettingMessageList(message: MessageCommon) {
        val list = (_parseSettingList.value ?: emptyList()).toMutableList()
        val index = list.indexOfFirst { it.id == message.id }

        if (index != -1) {
            list[index] = message
        } else {
            list.add(message)
        }
        if (list.size > 1) {
            list.sortBy { it.timestamp }
        }
        _parseSettingList.postValue(list)
    }

    fun onCancel() {
        // Cancels only the most recent stored job. Earlier launches that were overwritten keep
        // running.
        generateJob?.cancel()
        // Clearing the reference makes a repeated cancel a no-op until a new job is stored.
        generateJob = null
    }

    // Returns the trimmed text between the key and the next "\n##" heading, or null if either is missing.
    private fun extractValue(text: String, key: String): String? {
        // Only the first occurrence of the key is used, so the same text appearing earlier in the
        // reply would be matched first.
        val keyIndex = text.indexOf(key)
        if (keyIndex != -1) {
            val startIndex = keyIndex + key.length
            // For a key K and text "## K\n Fractions \n## next", the search starts just after K,
            // ends at the "\n##" before "next", and returns "Fractions".
            val endIndex = text.indexOf("\n##", startIndex)
            return if (endIndex != -1) {
                // trim removes the line break and spaces around the value, but not other
                // characters such as a colon after the key.
                text.substring(startIndex, endIndex).trim()
            } else {
                null
            }
        }
        return null
    }

}
