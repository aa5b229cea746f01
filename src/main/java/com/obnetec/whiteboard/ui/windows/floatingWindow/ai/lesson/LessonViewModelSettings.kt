/*
 * Sends settings text as one user-sent text message, posted as a one-item list to the settings
 * parse stream.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import java.util.UUID
import kotlin.collections.listOf

/**
 * The string goes into mdContent with type TEXT, while the media path uses MD. Each call gets a
 * fresh random id, a fetchDate timestamp and apiKeyTongyi as its token.
 */
fun LessonViewModel.postSettings(ui: String) {
    _parseSettingList.postValue(
        listOf(
            MessageQwenDeepSeek(
                senderType = SenderType.USER,
                id = UUID.randomUUID(),
                status = MessageStatus.SENT,
                messageType = MessageType.TEXT,
                content = MessageContent(mdContent = ui),
                timestamp = fetchDate(),
                token = apiKeyTongyi
            )
        )
    )
}
