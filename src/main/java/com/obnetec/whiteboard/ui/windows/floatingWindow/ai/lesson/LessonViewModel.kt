/*
 * Holds the lesson form's values and runs three AI chains on viewModelScope: media parsing,
 * settings and lesson generation. For the first two, an observer streams a reply into its LiveData
 * list whenever the list's last entry is a user message. A finished media reply is fed to
 * onStartSettings, and a finished settings reply becomes one AiLessonSettingsEvent per recognised
 * line. onStartLessonGen streams the lesson and writes the first page live. It then posts each
 * page's final text, generates its pictures and video and waits for the board to turn the page.
 * The board reports back through the aiLessonOn methods and onPageChanged.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnetec.umind.base.AiModel
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingPosition
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2I
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2V
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.ChatRepository
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.QwenServerDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.QwenServerOmni
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.QwenServerT2I
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.QwenServerT2V
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiSP
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiUtility
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.TaskTracker
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The AI lesson: the settings form's values, the AI-filled settings, and the generation that
 * streams each page's text onto the board, places its images and video and moves to a new page
 * until the lesson's pages are done.
 */
class LessonViewModel : ViewModel(), AiUtility {

    /** Where the new lesson goes: a cleared board, or after the existing pages. */
    enum class GenerateNew { CREATE_RESET, END_APPEND }

    /**
     * These candidate lists fill the form and are also quoted in the settings prompt through
     * List.toString, e.g. "[Grade 1, Grade 2, …]"; the position-based setters index straight into
     * them.
     */
    val subjectList = listOf("Mathematics", "Physics", "Chemistry", "Biology", "Language", "History", "Geography", "Art")
    val desiredOutcomeList = listOf("Understand concepts", "Apply skills", "Analyse problems", "Create projects")
    val structureList = listOf("Introduction-Practice-Summary", "5E Model", "Flipped Classroom", "Project-Based")
    val standerList = listOf("National curriculum", "Common Core", "IB", "None")
    val gradeList = (1..12).map { "Grade $it" }
    val languageList = listOf("English", "Chinese", "Spanish", "French", "German")
    val timeList = listOf("15 min", "30 min", "45 min", "60 min")
    val totalPageList = (1..10).toList()
    val imageCountList = (0..5).toList()

    var ucSubject = subjectList.first()
    var ucDesireOutcome = desiredOutcomeList.first()
    var ucLessonStructure = structureList.first()
    var ucStandards = standerList.first()
    var ucGrade = gradeList.first()
    var ucLanguage = languageList.first()
    /**
     * timeList[2] makes "45 min" the default.
     */
    var ucLessonTime = timeList[2]
    /**
     * During generation this is lowered to the number of pages the reply actually has and restored
     * in a finally block afterwards.
     */
    var ucTotalPage = 3
    /**
     * Nullable; null counts as 0 both in the prompt and when picking a page's images.
     */
    var ucImageCount: Int? = 1
    var ucIncludeVideo = false
    var ucIncludeQuiz = false
    var ucIncludeImage = true
    var ucIncludeVote = false
    /**
     * CREATE_RESET makes onStartLessonGen post RemoveAllPageByAiLesson before sending; END_APPEND
     * keeps the existing pages.
     */
    var ucGenerateNew = GenerateNew.CREATE_RESET

    /** The page being written, from 1; past ucTotalPage once the lesson is done. */
    var ucCurrLessonPage = 1
    /**
     * Set to true by onStartLessonGen; nothing in this class sets it back to false.
     */
    var isInAiLessonMode = false

    /** Seconds to wait for a page's images and video before turning the page. */
    var waiteTime = 30
    /**
     * Replaced for each page in placeMedia, with one task per image keyword plus VIDEO_TASK; the
     * board callbacks below mark tasks done.
     */
    var taskTracker: TaskTracker<String> = TaskTracker(emptyList())
    /**
     * Holds the keyword of the most recently posted image; it is set just before postImageEvent.
     */
    var imageKeyword1 = ""

    /**
     * Read once when the view model is built; the same key is the token on every request created
     * here.
     */
    internal val apiKeyTongyi = AiSP.fetchAiKey(AiModel.QWEN_DEEPSEEK, getDebugTongYiKey())
    /**
     * The DeepSeek repository serves the settings chat and lesson generation, while reposOmni
     * serves media parsing.
     */
    private val repository = ChatRepository(QwenServerDeepSeek())
    private val reposOmni = ChatRepository(QwenServerOmni())
    /**
     * Until setGetTeacherName is called, the prompt's Teacher line is empty.
     */
    private var getTeacherName: (() -> String)? = null
    /**
     * The single job slot shared by all chains. onStartMediaParse, onStartLessonGen, onCancel and
     * onCleanAll cancel it first, but the observers overwrite it without cancelling.
     */
    private var generateJob: Job? = null
    /**
     * Set by onPageChanged, then polled and cleared by awaitPageTurn.
     */
    private var pageTurned = false

    /**
     * Goes to SENDING when generation starts, ERROR when no usable reply arrives and STOP on
     * onCancel.
     */
    internal val _generateStatus = MutableLiveData<MessageStatus>()
    val generateStatus: LiveData<MessageStatus> = _generateStatus
    /**
     * Set once per recognised setting line; an observer that is inactive at that moment sees only
     * the last value.
     */
    private val _aiSettings = MutableLiveData<AiLessonSettingsEvent>()
    val aiSettings: LiveData<AiLessonSettingsEvent> = _aiSettings
    internal val _parseMediaList = MutableLiveData<List<MessageCommon>>()
    val parseMediaList: LiveData<List<MessageCommon>> = _parseMediaList
    internal val _parseSettingList = MutableLiveData<List<MessageCommon>>()
    val parseSettingList: LiveData<List<MessageCommon>> = _parseSettingList

    /**
     * Every lesson text event carries this one position, so each page's text box lands in the same
     * place.
     */
    private val textPos = FloatingPosition(80, 80, 1100, 700)

    init {
        // Clearing the list also fires this with an empty list, which returns at once. Streamed
        // reply snapshots are not USER messages, so they do not start another stream; once the
        // reply is RECEIVED, its text starts the settings chain.
        _parseMediaList.observeForever { list ->
            val last = list.lastOrNull() ?: return@observeForever
            if (last.senderType == SenderType.USER) {
                generateJob = viewModelScope.launch { collectInto(reposOmni.sendStreamMessage(last), _parseMediaList) }
            } else if (last.status == MessageStatus.RECEIVED) {
                onStartSettings(last.content.mdContent)
            }
        }
        _parseSettingList.observeForever { list ->
            val last = list.lastOrNull() ?: return@observeForever
            if (last.senderType == SenderType.USER) {
                // This works the same as the media observer, but it streams through the DeepSeek
                // repository, and its finished reply sets the form instead.
                generateJob = viewModelScope.launch { collectInto(repository.sendStreamMessage(last), _parseSettingList) }
            } else if (last.status == MessageStatus.RECEIVED) {
                applyAiSettings(last.content.mdContent)
            }
        }
    }

    /**
     * indexOf gives -1 for a value not in the list, which is clamped to 0; e.g. "Grade 13" gives
     * position 0, the first entry.
     */
    fun findGradeIndex(value: String) = gradeList.indexOf(value).coerceAtLeast(0)
    fun findLanguageIndex(value: String) = languageList.indexOf(value).coerceAtLeast(0)
    fun findLessonTimeIndex(value: String) = timeList.indexOf(value).coerceAtLeast(0)
    /**
     * A null value is not in the list either, so it also maps to 0.
     */
    fun findTotalPageIndex(value: Int?) = totalPageList.indexOf(value).coerceAtLeast(0)
    fun findImageCountIndex(value: Int?) = imageCountList.indexOf(value).coerceAtLeast(0)

    fun setSubject(value: String) { ucSubject = value }
    fun setDesiredOutcome(value: String) { ucDesireOutcome = value }
    fun setStructure(value: String) { ucLessonStructure = value }
    fun setStandards(value: String) { ucStandards = value }
    /**
     * These setters take a list position; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    fun setGrade(pos: Int) { ucGrade = gradeList[pos] }
    fun setLanguage(pos: Int) { ucLanguage = languageList[pos] }
    fun setTotalPage(pos: Int) { ucTotalPage = totalPageList[pos] }
    fun setImageCount(pos: Int) { ucImageCount = imageCountList[pos] }
    fun setTime(pos: Int) { ucLessonTime = timeList[pos] }
    fun setIncludeVideo(value: Boolean) { ucIncludeVideo = value }
    fun setIncludeQuiz(value: Boolean) { ucIncludeQuiz = value }
    fun setIncludeImage(value: Boolean) { ucIncludeImage = value }
    fun setIncludeVote(value: Boolean) { ucIncludeVote = value }
    /**
     * Position 0 gives CREATE_RESET and position 1 gives END_APPEND.
     */
    fun setNewContentType(pos: Int) { ucGenerateNew = GenerateNew.values()[pos] }
    fun setGetTeacherName(getter: () -> String) { getTeacherName = getter }

    /** Describes the attached pictures or videos first, then lets the AI fill the settings. */
    fun onStartMediaParse(userInput: String, prompt: String, aiModel: AiModel, uris: List<Uri>) {
        // A running chain is cancelled before the list is cleared, so its snapshots cannot land in
        // the new conversation.
        generateJob?.cancel()
        _parseMediaList.value = emptyList()
        postMediaParse(userInput, uris, prompt)
    }

    /** Asks the AI to choose the lesson settings that fit the topic. */
    fun onStartSettings(userInput: String) {
        // Nothing is cancelled here, because the media observer calls this just as its own stream
        // has finished.
        _parseSettingList.value = emptyList()
        // The candidate lists are offered in the prompt so the reply's values can match entries
        // the form knows; applyAiSettings reads the lines back by key.
        postSettings(
            userInput + "\nChoose the lesson settings for the topic above, one line each, as \"##Key## value\":\n" +
                "${LessonSettings.TOPIC} the topic in one sentence\n" +
                "${LessonSettings.SUBJECT} $subjectList\n${LessonSettings.GRADE} $gradeList\n" +
                "${LessonSettings.LANGUAGE} $languageList\n${LessonSettings.LESSON_TIME} $timeList\n" +
                "${LessonSettings.DESIRE_OUTCOME} $desiredOutcomeList\n${LessonSettings.LESSON_STRUCTURE} $structureList\n" +
                "${LessonSettings.STANDARDS} $standerList\n${LessonSettings.TOTAL_PAGE} $totalPageList\n" +
                "${LessonSettings.IMAGE_COUNT} $imageCountList\n${LessonSettings.INCLUDE_VIDEO} [true, false]\n" +
                "${LessonSettings.INCLUDE_IMAGE} [true, false]\n${LessonSettings.INCLUDE_QUIZ} [true, false]\n" +
                "${LessonSettings.INCLUDE_VOTE} [true, false]"
        )
    }

    /**
     * Each trimmed line is matched against the LessonSettings keys in declaration order, and the
     * first key it starts with wins. Lines with no key are skipped, empty values post nothing, and
     * a key that repeats posts once per line.
     */
    private fun applyAiSettings(reply: String) {
        reply.lines().forEach { line ->
            val setting = LessonSettings.values().firstOrNull { line.trim().startsWith(it.key) } ?: return@forEach
            val value = line.trim().removePrefix(setting.key).trim()
            if (value.isNotEmpty()) _aiSettings.value = AiLessonSettingsEvent(setting, value)
        }
    }

    /**
     * Runs on viewModelScope, so setting value on the main thread is allowed; failed results are
     * dropped without a trace.
     */
    private suspend fun collectInto(flow: Flow<Result<MessageCommon>>, list: MutableLiveData<List<MessageCommon>>) {
        flow.collect { result ->
            result.onSuccess { message ->
                val all = (list.value ?: emptyList()).filter { it.id != message.id } + message
                list.value = all.sortedBy { it.timestamp }
            }
        }
    }

    /** The generation request: the form's settings and how the reply must be laid out. */
    private fun lessonPrompt(userInput: String) = """
        Lesson request
        Topic: $userInput
        Teacher: ${getTeacherName?.invoke().orEmpty()}
        Subject: $ucSubject
        Grade: $ucGrade
        Language: $ucLanguage
        Lesson time: $ucLessonTime
        Desired outcome: $ucDesireOutcome
        Structure: $ucLessonStructure
        Standards: $ucStandards
        Total pages: $ucTotalPage
        Include image: $ucIncludeImage
        Image count: ${ucImageCount ?: 0}
        Include video: $ucIncludeVideo
        Include quiz: $ucIncludeQuiz
        Include vote: $ucIncludeVote
        Write the lesson page by page in the language above. Start each page with a line "##Page## <number>".
        On a page that needs a picture add a line "##Image## <what it shows>"; for the video add one line "##Video## <what it shows>".
    """.trimIndent()

    /** Generates the lesson onto the board. */
    fun onStartLessonGen(userInput: String) {
        generateJob?.cancel()
        isInAiLessonMode = true
        // aiLessonOnContentShowed counts up from here as the board shows each page.
        ucCurrLessonPage = 1
        _generateStatus.value = MessageStatus.SENDING
        if (ucGenerateNew == GenerateNew.CREATE_RESET) EventBus.getDefault().post(MessageEvent.RemoveAllPageByAiLesson())
        val request = MessageQwenDeepSeek(
            senderType = SenderType.USER, id = UUID.randomUUID(), status = MessageStatus.SENT,
            messageType = MessageType.TEXT, content = MessageContent(lessonPrompt(userInput)),
            timestamp = fetchDate(), token = apiKeyTongyi
        )
        // The work runs in two phases: streaming, which shows only the first page, and then a walk
        // through all the pages once the reply is complete.
        generateJob = viewModelScope.launch {
            // Keeps the last successful snapshot, which is the full answer once the stream ends.
            var reply: MessageCommon? = null
            var shown = ""
            repository.sendStreamMessage(request).collect { result ->
                val message = result.getOrNull() ?: return@collect
                reply = message
                // Only the first page is written while the answer streams; it is on the board now.
                val text = pageText(pages(message.content.mdContent).firstOrNull().orEmpty())
                // Snapshots often leave the first page unchanged, so the text is posted only when
                // it changes. Snapshots "A", "A", "AB" post FIRST_TIME "A" and then RECEIVING
                // "AB".
                if (text.isNotEmpty() && text != shown) {
                    postText(text, if (shown.isEmpty()) AiLessonContent.Status.FIRST_TIME else AiLessonContent.Status.RECEIVING)
                    shown = text
                }
            }
            // Copied to a val so the captured var can be smart-cast below.
            val answer = reply
            // If no snapshot succeeded, or the last one is an ERROR, the status is set to ERROR
            // and no page is placed.
            if (answer == null || answer.status == MessageStatus.ERROR) {
                _generateStatus.value = MessageStatus.ERROR
                return@launch
            }
            // Pages beyond the chosen count are ignored. If the choice is 3, a 5-page reply uses 3
            // pages; a 2-page reply sets ucTotalPage to 2 for the walk.
            val pages = pages(answer.content.mdContent).take(ucTotalPage)
            val chosenPages = ucTotalPage
            ucTotalPage = pages.size
            // The finally block restores the chosen count even when the job is cancelled mid-walk.
            try {
                pages.forEachIndexed { index, page ->
                    if (index > 0) postText(pageText(page), AiLessonContent.Status.FIRST_TIME)
                    postText(pageText(page), AiLessonContent.Status.RECEIVED)
                    // The page's TaskTracker is rebuilt here, before onDoWorkComplete runs for
                    // that page.
                    placeMedia(page)
                    // Marks the page shown; when pages remain it waits for the media and turns the page.
                    coroutineScope { onDoWorkComplete(this) }
                    // The walk waits for a page turn only between pages, never after the last one.
                    if (index < pages.size - 1) awaitPageTurn()
                }
            } finally {
                ucTotalPage = chosenPages
            }
        }
    }

    /**
     * Text before the first marker is dropped, and so is the rest of each marker line, i.e. the
     * page number. For example, "Intro\n##Page## 1\nHi\n##Page## 2\nBye" gives ["Hi", "Bye"], and
     * a reply with no marker gives no pages.
     */
    private fun pages(reply: String): List<String> =
        reply.split("##Page##").drop(1).map { it.substringAfter('\n', "").trim() }

    /**
     * Any line that starts with "##" after trimming is removed; e.g. "Hi\n##Image## cat\nBye"
     * becomes "Hi\nBye".
     */
    private fun pageText(page: String) = page.lines().filterNot { it.trim().startsWith("##") }.joinToString("\n").trim()

    private fun postText(text: String, status: AiLessonContent.Status) {
        EventBus.getDefault().post(AiLessonContent.AiLessonContentEvent(textPos, text, status))
    }

    /** Generates the page's pictures and video and hands them to the board. */
    private suspend fun placeMedia(page: String) {
        // Image keywords are the rest of each ##Image## line, capped at ucImageCount; only the
        // first ##Video## line counts.
        val images = if (ucIncludeImage) page.lines().filter { it.trim().startsWith("##Image##") }
            .map { it.substringAfter("##Image##").trim() }.take(ucImageCount ?: 0) else emptyList()
        val video = if (ucIncludeVideo) page.lines().firstOrNull { it.trim().startsWith("##Video##") }
            ?.substringAfter("##Video##")?.trim() else null
        taskTracker = TaskTracker(images + listOfNotNull(video?.let { VIDEO_TASK }))
        // Images are generated one after another, each request on Dispatchers.IO.
        images.forEachIndexed { i, keyword ->
            val result = withContext(Dispatchers.IO) {
                QwenServerT2I().chat(
                    MessageQwenT2I(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT,
                        MessageContent(keyword), fetchDate(), token = apiKeyTongyi)
                ).getOrNull()
            }
            val url = result?.content?.mdContent?.let { Regex("\\((http[^@)\\s]+)").find(it)?.groupValues?.get(1) }
            if (url == null) {
                // A failed image is marked done so the page does not wait on it.
                taskTracker.markTaskDone(keyword)
            } else {
                imageKeyword1 = keyword
                // The second coordinate grows by 300 per image: 80, 380, 680.
                postImageEvent(Uri.parse(url), FloatingPosition(1250, 80 + i * 300, 480, 270))
            }
        }
        if (video != null) {
            val result = withContext(Dispatchers.IO) {
                QwenServerT2V().chat(
                    MessageQwenT2V(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT,
                        MessageContent(video), fetchDate(), token = apiKeyTongyi)
                ).getOrNull()
            }
            val url = result?.content?.mdContent?.let { Regex("src='([^']+)'").find(it)?.groupValues?.get(1) }
            if (url == null) {
                taskTracker.markTaskDone(VIDEO_TASK)
            } else {
                // The video's description travels as the event's topic.
                EventBus.getDefault().post(AiLessonContent.AiLessonVideoEvent(video, Uri.parse(url), FloatingPosition(80, 820, 640, 360)))
            }
        }
    }

    /** Waits up to 3 s for the board to report the new page. */
    private suspend fun awaitPageTurn() {
        // The loop polls 30 times at 100 ms, then moves on whether or not the page turned.
        for (i in 0 until 30) {
            if (pageTurned) break
            delay(100)
        }
        // The flag is cleared so that the next wait needs a new onPageChanged.
        pageTurned = false
    }

    fun aiLessonOnContentShowed() {
        ucCurrLessonPage++
    }

    fun aiLessonOnImageShowed(imageId: String) = taskTracker.markTaskDone(imageId)

    fun aiLessonOnVideoShowed() = taskTracker.markTaskDone(VIDEO_TASK)

    fun onPageChanged() {
        pageTurned = true
    }

    /**
     * Cancelling makes the generation's finally block run, which restores ucTotalPage.
     */
    fun onCancel() {
        generateJob?.cancel()
        generateJob = null
        _generateStatus.value = MessageStatus.STOP
    }

    /**
     * Unlike onCancel, this leaves generateStatus unchanged.
     */
    fun onCleanAll() {
        generateJob?.cancel()
        generateJob = null
        ucCurrLessonPage = 1
    }

    private companion object {
        /**
         * placeMedia and aiLessonOnVideoShowed use this same task key for the video.
         */
        const val VIDEO_TASK = "video"
    }
}
