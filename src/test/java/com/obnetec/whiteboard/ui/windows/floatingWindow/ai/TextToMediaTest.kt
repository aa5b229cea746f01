package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2I
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2V
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.ChatRepository
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository.QwenServerDeepSeek
import java.net.URL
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
class TextToMediaTest {
    @Test
    fun generatedImageAndVideoLinksAreShownAndServeTheFiles() = runBlocking {
        AiStandin.start()
        val repository = ChatRepository(QwenServerDeepSeek())
        val image = repository.sendStreamMessage(
            MessageQwenT2I(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT, MessageContent("a red kite"), Date(), token = AiStandin.key())
        ).toList().last().getOrThrow()
        assertEquals(MessageStatus.RECEIVED, image.status)
        val imageUrl = Regex("\\((http[^@)]+)@auto").find(image.content.mdContent)!!.groupValues[1]
        assertTrue(URL(imageUrl).readBytes().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))

        val video = repository.sendStreamMessage(
            MessageQwenT2V(SenderType.USER, UUID.randomUUID(), MessageStatus.SENT, MessageType.TEXT, MessageContent("waves"), Date(), token = AiStandin.key())
        ).toList().last().getOrThrow()
        assertEquals(MessageStatus.RECEIVED, video.status)
        val videoUrl = Regex("http\\S+?\\.mp4").find(video.content.mdContent)!!.value
        assertTrue(URL(videoUrl).readBytes().size > 100)
    }
}
