package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import android.os.Looper
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.LessonViewModel
import java.net.URL
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonGenerationTest {
    private lateinit var vm: LessonViewModel
    private val texts = mutableListOf<AiLessonContent.AiLessonContentEvent>()
    private val images = mutableListOf<AiLessonContent.AiLessonImageEvent>()
    private val videos = mutableListOf<AiLessonContent.AiLessonVideoEvent>()
    private var newPages = 0

    // What the main activity does with the lesson events: draws them and reports them shown.
    @Subscribe
    fun onEvent(event: Any) {
        when (event) {
            is AiLessonContent.AiLessonContentEvent -> texts.add(event)
            is AiLessonContent.AiLessonImageEvent -> images.add(event).also { vm.aiLessonOnImageShowed(event.imageId) }
            is AiLessonContent.AiLessonVideoEvent -> videos.add(event).also { vm.aiLessonOnVideoShowed() }
            is MessageEvent.PageNewEvent -> newPages++.also { vm.onPageChanged() }
        }
    }

    @Test
    fun lessonTextImagesAndVideoArePlacedPageByPage() {
        AiStandin.start()
        vm = LessonViewModel()
        EventBus.getDefault().register(this)
        vm.setTotalPage(vm.totalPageList.indexOf(2))
        vm.setIncludeImage(true)
        vm.setImageCount(vm.imageCountList.indexOf(1))
        vm.setIncludeVideo(true)
        vm.onStartLessonGen("Volcanoes")
        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (vm.generateStatus.value == MessageStatus.RECEIVED) break
            Thread.sleep(50)
        }
        EventBus.getDefault().unregister(this)

        assertEquals(MessageStatus.RECEIVED, vm.generateStatus.value)
        assertEquals(AiLessonContent.Status.FIRST_TIME, texts.first().status)
        val finished = texts.filter { it.status == AiLessonContent.Status.RECEIVED }.map { it.content }
        assertEquals(2, finished.size)
        assertTrue(finished[0], finished[0].startsWith("Introduction to Volcanoes"))
        assertTrue(finished[1], finished[1].startsWith("Part 2 of Volcanoes"))
        assertEquals(2, images.size)
        assertTrue(URL(images[0].uri.toString()).readBytes().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
        assertEquals(1, videos.size)
        assertEquals(1, newPages)
    }
}
