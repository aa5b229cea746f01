/*
 * Wraps user input, media URIs and a prompt into one user-sent markdown message, then posts it as
 * a one-item list to the media parse stream.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

import android.net.Uri
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageContent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import java.util.UUID
import kotlin.collections.listOf

/**
 * Each call builds its message with a fresh random UUID, the current fetchDate timestamp and
 * apiKeyTongyi as its token, and it replaces the list with a new single message rather than adding
 * to the list.
 */
fun LessonViewModel.postMediaParse(userInput: String, uris:List<Uri>, prompt:String) {
    _parseMediaList.postValue(
        listOf(
            MessageQwenOMINI(
                senderType = SenderType.USER,
                id = UUID.randomUUID(),
                status = MessageStatus.SENT,
                messageType = MessageType.MD,
                content = MessageContent(userInput, uris = uris, prompt = prompt),
                timestamp = fetchDate(),
                token = apiKeyTongyi
            )
        )
    )
}
