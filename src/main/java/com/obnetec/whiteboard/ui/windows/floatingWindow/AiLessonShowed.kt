package com.obnetec.whiteboard.ui.windows.floatingWindow

/** Posted once a lesson picture is on the board; [imageId] is the picture's keyword. */
data class AiLessonImageShowed(val imageId: String)

/** Posted once the lesson video window for [topic] is open. */
data class AiLessonVideoShowed(val topic: String)
