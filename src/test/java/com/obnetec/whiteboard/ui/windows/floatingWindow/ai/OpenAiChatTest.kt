package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageOpenAi
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.OpenAiServer
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenAiChatTest {
    private fun user(text: String) = MessageOpenAi(
        senderType = SenderType.USER, id = UUID.randomUUID(), status = MessageStatus.SENT,
        messageType = MessageType.TEXT, content = MessageContent(text), timestamp = Date(), token = "test-key"
    )

    @Test
    fun streamedAndBlockingAnswersComeFromTheHostSetting() = runBlocking {
        AiStandin.start()
        val history = listOf(user("What is a prime number?"))
        val blocks = OpenAiServer().streamChatByContext(history).toList()
        assertTrue(blocks.size > 1)
        val streamed = blocks.joinToString("") { it.content.mdContent }
        assertTrue(streamed, streamed.contains("What is a prime number?"))

        val reply = OpenAiServer().chatByContext(history + user("And 7?")).getOrThrow()
        assertEquals(SenderType.AI, reply.senderType)
        assertTrue(reply.content.mdContent, reply.content.mdContent.contains("message 2 of this conversation"))
    }
}
