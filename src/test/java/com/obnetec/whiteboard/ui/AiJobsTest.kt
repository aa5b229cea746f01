/*
 * Starts each AI window job as a user would, from the insert popup, a launch intent or a window's
 * AI menu. Each test then drives the one AiFloating window by typing, clicking and tapping list
 * rows. Answers come from the local server on other threads, so waitFor advances the main looper
 * in 100 ms steps for up to 40 s until a condition holds. The chat list is read through its
 * MessageListAdapter. Some tests add server routes for /v1/chat/completions to record requests or
 * to control a stream.
 */
package com.obnetec.whiteboard.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrivan.lang.kit.LangKit
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.base.SearchEngine
import com.obnetec.umind.manager.text.ShareTextManger
import com.obnetec.umind.manager.text.TextChange
import com.obnetec.umind.shape.BitmapShape
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.windows.floatingWindow.AiFloating
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingGroupView
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenKnowledge
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.Status
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.LessonView
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageOpenAi
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiEngine
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiSP
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.MessageListAdapter
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.Route

/** The AI window's jobs, each started from the main screen as a user starts it. */
class AiJobsTest : StartedMainScreen() {

    /** Runs the main thread (with its clock) until [done] holds; answers come from other threads. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Each round advances Robolectric's main clock by 100 ms, so delayed main-thread posts run
        // as well as queued ones. On timeout, fail names what was awaited.
        val end = System.currentTimeMillis() + 40_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /**
     * single() throws unless exactly one AI window is open, so each use expects that window to be
     * showing.
     */
    private val ai: AiFloating get() = FloatingGroupView.floatingArrayList.filterIsInstance<AiFloating>().single()

    private fun messages(): List<MessageCommon> =
        (ai.findViewById<RecyclerView>(R.id.chat_msg_list).adapter as MessageListAdapter).currentList

    /**
     * Only finished answers count. An answer still streaming keeps the RECEIVING status and is
     * left out.
     */
    private fun answers() = messages().filter { it.senderType == SenderType.AI && it.status == MessageStatus.RECEIVED }

    private fun input() = ai.findViewById<EditText>(R.id.user_input_box)

    /**
     * Clicks send and idles once without waiting for any answer. Callers wait on answers()
     * themselves.
     */
    private fun send(text: String) {
        input().setText(text)
        ai.findViewById<View>(R.id.send).performClick()
        idle()
    }

    /**
     * Collects the text of every TextView in the subtree, depth first, so a row can be matched by
     * any label it shows.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun View.descendants(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descendants() } else emptyList()

    /** The list [id] of the AI window that has rows to offer. */
    private fun list(id: Int) = ai.descendants().filterIsInstance<RecyclerView>().first { it.id == id && it.adapter != null }

    /** Binds each row of the list and taps the one showing [label]. */
    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.tapRow(label: String) {
        // Waits first, since the adapter may get its rows later from another thread.
        waitFor("rows in the list") { (adapter?.itemCount ?: 0) > 0 }
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        for (i in 0 until a.itemCount) {
            // Rows are created and bound straight through the adapter rather than laid out, so
            // this also works on a list that was never measured. The first row whose texts include
            // the label is clicked.
            val holder = a.createViewHolder(this, a.getItemViewType(i))
            a.bindViewHolder(holder, i)
            if (label in holder.itemView.texts()) {
                holder.itemView.performClick()
                idle()
                return
            }
        }
        fail("no row $label")
    }

    /**
     * The newest popup recorded by Robolectric's shadow application. The non-null assertion throws
     * if no popup was ever shown.
     */
    private fun latestPopup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView

    /** The insert popup's AI entry, as on the main tools menu. */
    private fun openAiFromInsertPopup() {
        // Opens the insert popup, then taps the row with the localized "ask_ai" label and waits
        // until an AiFloating is in the floating window list.
        activity.binding.mainToolsMenu.findViewById<View>(R.id.ll_insert).performClick()
        idle()
        latestPopup().findViewById<RecyclerView>(R.id.recyclerView).tapRow(LangKit.getString("ask_ai"))
        waitFor("the AI window") { FloatingGroupView.floatingArrayList.any { it is AiFloating } }
    }

    /** The launch intent's JSON command, as another app sends it. */
    private fun launchWith(command: String, message: String) {
        // newIntent delivers the intent to the running activity. The message goes into the JSON
        // string as it stands.
        controller.newIntent(Intent().putExtra("input_text", """{"command":"$command","message":"$message"}"""))
        waitFor("the AI window") { FloatingGroupView.floatingArrayList.any { it is AiFloating } }
    }

    /** The title-bar AI button of a window and one entry of its menu. */
    private fun aiMenuOfWindow(entry: String) {
        // The window's title-bar AI button opens a popup menu. Its menu_list comes from the umind
        // R class, not the whiteboard one.
        ai.findViewById<View>(R.id.ai).performClick()
        idle()
        latestPopup().findViewById<RecyclerView>(com.obnetec.umind.R.id.menu_list)
            .tapRow(entry) // a menu row takes its first tap at once
    }

    @Test
    fun chatStreamsAnswersWithContextRefusesEmptySendsAndRemembersTheModel() {
        // A copy-on-write list, because the route adds to it on server threads while the test
        // thread reads it.
        val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
        server.add(object : Route {
            val ai = standin.server.routes.AiRoute()
            override fun matches(request: standin.server.Request) = request.path == "/v1/chat/completions"
            // Records each request body, then lets AiRoute write the answer.
            override fun handle(request: standin.server.Request, response: standin.server.Response) =
                ai.handle(request.also { asked.add(it.bodyText()) }, response)
        })
        openAiFromInsertPopup()
        // A whitespace-only input must add no message to the chat.
        send("   ")
        assertTrue(messages().isEmpty())

        ai.findViewById<View>(R.id.container_menu_switch_model).performClick()
        list(R.id.model_list).tapRow(AiEngine.OpenAi().getEnginName())
        send("What is rain?")
        waitFor("an answer") { answers().size == 1 }
        assertTrue(messages().first() is MessageOpenAi)
        send("And snow?")
        waitFor("a second answer") { answers().size == 2 }
        // the second question goes with the first question and its answer
        val context = org.json.JSONObject(asked.last()).getJSONArray("messages")
        assertEquals(listOf("What is rain?", answers()[0].content.mdContent, "And snow?"),
            (0 until context.length()).map { context.getJSONObject(it).getString("content") })
        // The model choice persists: AiSP must return OPENAI here, not the QWEN_DEEPSEEK passed
        // in.
        assertEquals(AiModel.OPENAI, AiSP.fetchModel(AiModel.QWEN_DEEPSEEK))
    }

    @Test
    fun eachModelOfTheWindowAnswers() {
        AiSP.saveModel(AiModel.DEEPSEEK) // remembered from an earlier run; the menu no longer offers it
        openAiFromInsertPopup()
        send("Hello DeepSeek")
        waitFor("DeepSeek's answer") { answers().size == 1 }
        // MessageDeepSeek as the first message shows that the saved model is used even though the
        // menu has no entry for it.
        assertTrue(messages().first() is MessageDeepSeek)
        val menu = listOf(AiEngine.QwenKnowledge() to MessageQwenKnowledge::class, AiEngine.OpenAi() to MessageOpenAi::class,
            AiEngine.QwenDeepSeek() to MessageQwenDeepSeek::class, AiEngine.QwenOMINI() to MessageQwenOMINI::class)
        for ((i, model) in menu.withIndex()) {
            val (engine, type) = model
            ai.findViewById<View>(R.id.container_menu_switch_model).performClick()
            list(R.id.model_list).tapRow(engine.getEnginName())
            send("Hello ${type.simpleName}")
            // DeepSeek's answer came first, so at index i the count to wait for is i + 2. For
            // example, QwenKnowledge at i = 0 waits for 2 answers.
            waitFor("${type.simpleName}'s answer") { answers().size == i + 2 }
            assertTrue(type.isInstance(messages().last { it.senderType == SenderType.USER }))
            assertTrue(answers().last().content.mdContent.contains("Hello ${type.simpleName}"))
        }
    }

    @Test
    fun stoppingARunningAnswerEndsItsStream() {
        // the server sends the first words, then holds the rest until the test lets it go
        val go = CountDownLatch(1)
        val hungUp = CountDownLatch(1)
        server.add(object : Route {
            override fun matches(request: standin.server.Request) = request.path == "/v1/chat/completions"
            override fun handle(request: standin.server.Request, response: standin.server.Response) {
                try {
                    // Server-sent events: each piece is a data line with a JSON delta, and a blank
                    // line ends each event.
                    response.stream(200, "text/event-stream").use { out ->
                        fun piece(text: String) =
                            out.write("data: {\"choices\":[{\"index\":0,\"delta\":{\"content\":\"$text\"}}]}\n\n".toByteArray())
                        piece("The first words ")
                        // Holds the stream for up to 40 s, until the test has clicked stop.
                        go.await(40, TimeUnit.SECONDS)
                        // a write fails only once the app's hang-up has come back, so keep writing
                        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
                        while (System.nanoTime() < end) { piece("and the rest. "); Thread.sleep(50) }
                        out.write("data: [DONE]\n\n".toByteArray())
                    }
                } catch (e: java.io.IOException) {
                    hungUp.countDown() // the app dropped the stream
                }
            }
        })
        openAiFromInsertPopup()
        send("Tell me a long story")
        val button = ai.findViewById<View>(R.id.send)
        fun answer() = messages().last()
        // The last message must be the AI's, and the send button's tag must read RUNNING, before
        // stop is clicked.
        waitFor("the first words") { answer().senderType == SenderType.AI && button.tag == Status.RUNNING }
        button.performClick() // the button stops while an answer runs
        idle()
        assertEquals(Status.INIT, button.tag)
        go.countDown()
        // Waits up to 15 s for the server's write to fail.
        assertTrue(hungUp.await(15, TimeUnit.SECONDS))
        // The pause and one second of main-looper time give any late pieces a chance to land
        // before checking that the text is still only the first words.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("The first words ", answer().content.mdContent)
        assertEquals(MessageStatus.RECEIVING, answer().status) // the stopped answer is never marked received
    }

    @Test
    fun windowSnapshotFromTheAiMenuIsUploadedAndAnsweredByOmni() {
        openAiFromInsertPopup()
        aiMenuOfWindow("Explain This")
        waitFor("an answer to the snapshot") { answers().isNotEmpty() }
        val request = messages().first { it.senderType == SenderType.USER }
        assertTrue(request is MessageQwenOMINI)
        // Takes the URL between "(" and "@auto" in the request's markdown. The fetched bytes 1 to
        // 3 must spell "PNG", as in the PNG file signature.
        val link = Regex("\\((http[^@)]+)@auto").find(request.content.mdContent)!!.groupValues[1]
        OkHttpClient().newCall(Request.Builder().url(link).build()).execute().use {
            assertTrue(it.body!!.bytes().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
        }
    }

    @Test
    fun textToImageAndVideoShowTheGeneratedLinks() {
        openAiFromInsertPopup()
        input().setText("a red kite")
        // Text to image takes the typed text. The answer must mention a .png link, and the video
        // job's answer a .mp4 link.
        ai.findViewById<View>(R.id.container_model_t2i).performClick()
        waitFor("the image") { answers().size == 1 }
        assertTrue(answers()[0].content.mdContent, answers()[0].content.mdContent.contains(".png"))
        input().setText("waves")
        ai.findViewById<View>(R.id.container_model_t2v).performClick()
        waitFor("the video") { answers().size == 2 }
        assertTrue(answers()[1].content.mdContent, answers()[1].content.mdContent.contains(".mp4"))
    }

    @Test
    fun quizFromAWindowImageFillsTheSettingsAndShowsQuestionCards() {
        openAiFromInsertPopup()
        aiMenuOfWindow("Generate Quiz")
        val preview = ai.findViewById<View>(R.id.answer_preview)
        // The preview turns visible once the question cards are ready. Its list must then hold at
        // least one card.
        waitFor("the question cards") { preview.visibility == View.VISIBLE }
        val cards = preview.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(cards.adapter!!.itemCount > 0)
    }

    @Test
    fun quizFromTheLaunchCommandUsesTheChosenSettings() {
        launchWith("Q&A", "")
        input().setText("Fractions")
        ai.findViewById<Spinner>(R.id.spinner_quantity).setSelection(2) // 5 questions
        ai.findViewById<Spinner>(R.id.spinner_question_type).setSelection(5) // mixed
        idle()
        ai.findViewById<View>(R.id.generate_qa_view).findViewById<View>(R.id.btn_generate).performClick()
        val preview = ai.findViewById<View>(R.id.answer_preview)
        waitFor("the question cards") { preview.visibility == View.VISIBLE }
        // Five cards, matching the quantity chosen in the spinner.
        assertEquals(5, preview.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun lessonIsWrittenOnTheBoardPageByPage() {
        launchWith("LESSON_PLAN", "")
        input().setText("Volcanoes")
        ai.findViewById<Spinner>(R.id.spinner_page_count).setSelection(1) // 2 pages
        ai.findViewById<CheckBox>(R.id.cb_include_image).isChecked = true
        ai.findViewById<CheckBox>(R.id.cb_include_video).isChecked = false
        idle()
        ai.descendants().filterIsInstance<LessonView>().single().findViewById<View>(R.id.btn_generate).performClick()
        val board = activity.binding.whiteboard
        fun lessonText() = board.shapeManager.allList.filterIsInstance<TextEditShape>().map { it.text }
        // Lesson text arrives as TextEditShapes on the board. Waiting for "Part 2" means the
        // second page has been written.
        waitFor("the second page's text") { lessonText().any { it.startsWith("Part 2 of Volcanoes") } }
        // the introduction stays on the page before, the second part has a new page
        assertTrue(lessonText().none { it.startsWith("Introduction to Volcanoes") })
        // the page's picture lies on the board
        waitFor("the second page's picture") { board.shapeManager.allList.any { it is BitmapShape } }
        // Each lesson picture must lie inside the board view's width and height.
        board.shapeManager.allList.filterIsInstance<BitmapShape>().forEach {
            assertTrue(it.range.left >= 0 && it.range.top >= 0 && it.range.right <= board.width && it.range.bottom <= board.height)
        }
    }

    @Test
    fun launchTextIsSearchedAndTheEngineCanBeSwitched() {
        launchWith("ASK", "volcano")
        assertEquals("volcano", input().text.toString())
        val web = ai.findViewById<WebView>(R.id.browser_webview)
        // Robolectric's WebView shadow keeps the last URL loaded. The search must load a URL that
        // carries the query.
        waitFor("the search page") { shadowOf(web).lastLoadedUrl?.contains("volcano") == true }
        ai.findViewById<View>(R.id.container_menu_switch_search_engin).performClick()
        list(R.id.engin_list).tapRow(SearchEngine.Google().getEnginName())
        // After the switch, the URL must be exactly the one Google's createEnginUrl builds for the
        // same text.
        waitFor("the other engine") { shadowOf(web).lastLoadedUrl == SearchEngine.Google().createEnginUrl("volcano") }
    }

    @Test
    fun textFromThePhoneLandsInTheInput() {
        openAiFromInsertPopup()
        // Kept so that waitFor asks for a new state object (!==), not the one already there.
        val before = ShareTextManger.serverInfoState.value
        ai.findViewById<View>(R.id.input_from_phone).performClick()
        waitFor("the transfer code") { ShareTextManger.serverInfoState.value.let { it != null && it !== before } }
        val code = ShareTextManger.serverInfoState.value!!.code
        // Acts as the phone: a WebSocket to the server's text-transfer path with the code the
        // window got.
        val phone = OkHttpClient().newWebSocket(
            Request.Builder().url("ws://${server.hostPort()}/ws/text-transfer/$code").build(), object : WebSocketListener() {})
        phone.send("""{"text":"x = 2"}""")
        waitFor("the phone's text") { input().text.toString() == "x = 2" }
        phone.close(1000, null)
        // once the window is closed, text from a phone no longer reaches it
        val input = input()
        ai.findViewById<View>(R.id.close_title).performClick()
        // Waits until the old input view has been detached before text is pushed to
        // ShareTextManger directly.
        waitFor("the window to close") { !input.isAttachedToWindow }
        ShareTextManger.serverTextState.value = TextChange("y = 3")
        // The detached input must still show the phone's earlier text.
        assertEquals("x = 2", input.text.toString())
    }
}
