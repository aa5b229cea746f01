package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import com.obnetec.umind.base.AiModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiSP
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageOpenAi
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenKnowledge
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.ChatRepository
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.QwenServerDeepSeek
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
class ChatRepositoryTest {
    private val models: List<(String) -> MessageCommon> = listOf(
        { t -> MessageQwenDeepSeek(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT, MessageContent(t), Date(), token = AiStandin.key()) },
        { t -> MessageQwenOMINI(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT, MessageContent(t), Date(), token = AiStandin.key()) },
        { t -> MessageQwenKnowledge(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT, MessageContent(t), Date(), token = AiStandin.key()) },
        { t -> MessageOpenAi(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT, MessageContent(t), Date(), token = AiStandin.key()) },
        { t -> MessageDeepSeek(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT, MessageContent(t), Date(), token = AiStandin.key()) },
    )

    @Test
    fun everyModelStreamsAnAnswerThatKeepsTheContext() = runBlocking {
        AiStandin.start()
        val repository = ChatRepository(QwenServerDeepSeek())
        models.forEach { build ->
            val first = build("Tell me about the moon")
            val answer = repository.sendStreamMessageWithContext(listOf(first)).toList().last().getOrThrow()
            assertEquals(first.aiModelName, MessageStatus.RECEIVED, answer.status)
            assertTrue(answer.content.mdContent, answer.content.mdContent.contains("Tell me about the moon"))

            val second = build("And the sun?")
            val next = repository.sendStreamMessageWithContext(listOf(first, answer, second)).toList().last().getOrThrow()
            assertTrue(next.content.mdContent, next.content.mdContent.contains("message 2 of this conversation"))
        }
    }

    @Test
    fun aRefusedKeyEndsTheAnswerWithAnErrorOnTheReplyOnly() = runBlocking {
        AiStandin.start()
        AiSP.saveAiKey(AiModel.OPENAI, " ")
        val request = MessageOpenAi(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT, MessageContent("Hi"), Date(), token = AiStandin.key(AiModel.OPENAI))
        val answer = ChatRepository(QwenServerDeepSeek()).sendStreamMessageWithContext(listOf(request)).toList().last().getOrThrow()
        assertEquals(MessageStatus.ERROR, answer.status)
        assertTrue(answer.content.error.isNotEmpty())
        assertEquals("", request.content.error)
    }
}
