package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

/**
 * One quiz question as the AI returns it in the JSON array; type names the card that shows it.
 */
data class TopicData(
    val type: String = "",
    val topic: String = "",
    val options: List<String> = emptyList(),
    val correctAnswer: String = "",
    val answerProcess: String = "",
    var isShowAnswer: Boolean = false
)
