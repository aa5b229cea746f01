package com.obnetec.umind.manager.select

import android.content.pm.PackageInfo
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.mlkit.nl.translate.Translator
import com.obnetec.umind.R
import com.obnetec.umind.base.OpenBrowser
import com.obnetec.umind.events.AiEventShapeOption
import com.obnetec.umind.manager.select.actionmenu.TTSManagerPanel
import com.obnetec.umind.manager.select.actionmenu.TranslatePanel
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.umind.translate.TranslateViewModel
import com.obnetec.umind.translate.TranslateViewModel.Language
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

/** Jobs of a selected text box: translate, read aloud, search and ask the AI. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h300dp-land-mdpi")
class SelectionTextJobsTest {
    private val ui = SelectionBoard()
    private val board get() = ui.board
    private val events = mutableListOf<Any>()
    private lateinit var text: TextEditShape

    @Subscribe
    fun onEvent(event: Any) {
        events.add(event)
    }

    private val vm = TranslateViewModel(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        EventBus.getDefault().register(this)
        // The board starts the translation panel before anything is selected.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
            override val lifecycle: Lifecycle get() = registry
        }
        TranslatePanel.initTranslate(vm, owner)
        text = TextEditShape("hello", SerRectF().apply { set(60f, 60f, 200f, 100f) }, 24f, SerPaint(board.strokePaint))
        text.draw(board.canvas, text.cachePaint)
        board.mShapeManager.push(text)
        ui.lasso(40f, 40f, 260f, 140f)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        ui.close()
    }

    @Test
    fun translateReplacesTheTextAndBackRestoresIt() {
        vm.sourceLang.value = Language("en")
        vm.targetLang.value = Language("de")

        ui.menu(R.id.btn_translate)
        ui.settle(5000) { text.text != "hello" }
        assertEquals(Translator.translate("hello", "en", "de"), text.text)

        ui.popup(R.id.iv_back)
        assertEquals("hello", text.text)
    }

    @Test
    fun backGivesEachTextItsOwnOriginal() {
        val other = TextEditShape("world", SerRectF().apply { set(60f, 180f, 200f, 220f) }, 24f, SerPaint(board.strokePaint))
        other.draw(board.canvas, other.cachePaint)
        board.mShapeManager.push(other)
        // A tap beside the first selection lets it go; then both texts are lassoed.
        ui.path(390f, 290f, 390f, 290f)
        ui.lasso(40f, 40f, 260f, 260f)
        vm.sourceLang.value = Language("en")
        vm.targetLang.value = Language("fr")
        ui.menu(R.id.btn_translate)
        ui.settle(5000) { other.text != "world" && text.text != "hello" }

        ui.popup(R.id.iv_back)
        assertEquals("hello", text.text)
        assertEquals("world", other.text)
    }

    @Test
    fun readAloudSpeaksTheSelectedText() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.google.android.tts" })
        ui.menu(R.id.btn_speech)
        val bar = ui.latestPopup
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
        ui.popup(R.id.tv_speech_speed)
        ui.popup(R.id.tv_speed_1_5)
        assertEquals(1.5f, TTSManagerPanel.speechRate)

        ui.tap(bar, R.id.iv_speech)
        assertEquals("hello", tts.lastSpokenText)
    }

    @Test
    fun searchOpensTheBrowserWithTheText() {
        ui.menu(R.id.btn_search)
        val list = ui.latestPopup.contentView as android.view.ViewGroup
        list.getChildAt(0).performClick()
        ui.settle()
        val open = events.filterIsInstance<OpenBrowser>().single()
        assertEquals("https://www.bing.com/search?q=hello", open.url)
    }

    @Test
    fun aiButtonsSendTheTextToTheAiWindow() {
        ui.menu(R.id.btn_ai)
        val ask = events.filterIsInstance<AiEventShapeOption>().single()
        assertEquals("hello", ask.userInputText)
        assertEquals(listOf(Uri.EMPTY), ask.uris)

        events.clear()
        ui.rightMenu(R.id.btn_ai)
        val list = ui.latestPopup.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.menu_list)
        list.measure(0, 0); list.layout(0, 0, 300, 300)
        Thread.sleep(1100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ui.settle()
        val more = events.filterIsInstance<AiEventShapeOption>().single()
        assertTrue(more.userInputText.contains("hello") || more.prompt.contains("hello"))
    }
}
