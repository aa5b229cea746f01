package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import android.net.Uri
import android.os.Looper
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.ktx.setMyMimeType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.vm.ChatViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    private fun ChatViewModel.awaitAnswer(count: Int): MessageCommon {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            val answers = chatList.value.orEmpty().filter { it.senderType == SenderType.AI && it.status == MessageStatus.RECEIVED }
            if (answers.size >= count) return answers.last()
            Thread.sleep(50)
        }
        throw AssertionError("no answer: ${chatList.value}")
    }

    @Test
    fun sentTextGetsAStreamedAnswerWithContextAndTheModelIsRemembered() {
        AiStandin.start()
        val vm = ChatViewModel(true, true)
        vm.changeAiModel(AiModel.QWEN_DEEPSEEK)
        vm.sendMessage("What is rain?", null, emptyList())
        assertTrue(vm.awaitAnswer(1).content.mdContent.contains("What is rain?"))
        vm.sendMessage("And snow?", null, emptyList())
        assertTrue(vm.awaitAnswer(2).content.mdContent.contains("message 2 of this conversation"))

        assertEquals(AiModel.QWEN_DEEPSEEK, ChatViewModel().aiModel.value)
    }

    @Test
    fun anAttachedImageGoesToOmniAndIsShownInTheMessage() {
        AiStandin.start()
        val vm = ChatViewModel(true, true)
        vm.changeAiModel(AiModel.OPENAI)
        val image = Uri.parse("http://127.0.0.1/oss/ai/board.png").also { it.setMyMimeType("image/png") }
        vm.sendMessage("What is on the board?", null, listOf(image))
        val answer = vm.awaitAnswer(1)
        val request = vm.chatList.value!!.first()
        assertTrue(request is MessageQwenOMINI)
        assertTrue(request.content.mdContent.contains("![Click to preview]($image@auto|auto)"))
        assertTrue(answer.content.mdContent, answer.content.mdContent.contains("What is on the board?"))
    }
}
