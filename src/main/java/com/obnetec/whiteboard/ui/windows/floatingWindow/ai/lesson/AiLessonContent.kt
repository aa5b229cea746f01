package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

import android.net.Uri
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingPosition

/**
 * What a generated lesson puts on the board, posted on EventBus for the main activity: the page
 * text as a text box, and the page's images and video.
 */
sealed class AiLessonContent {
    /** FIRST_TIME starts a text box, RECEIVING updates it, RECEIVED finishes it. */
    enum class Status { FIRST_TIME, RECEIVING, RECEIVED }

    data class AiLessonContentEvent(val pos: FloatingPosition, val content: String, val status: Status) : AiLessonContent()

    data class AiLessonImageEvent(val imageId: String, val uri: Uri, val pos: FloatingPosition) : AiLessonContent()

    data class AiLessonVideoEvent(val topic: String, val uri: Uri, val pos: FloatingPosition) : AiLessonContent()
}
