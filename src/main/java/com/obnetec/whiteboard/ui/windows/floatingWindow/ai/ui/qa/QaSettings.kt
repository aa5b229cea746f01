package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

/**
 * The quiz settings the AI may choose; the key marks each one's line in prompt and reply.
 */
enum class QaSettings(val key: String) {
    TOPIC("##Topic##"),
    SUBJECT("##Subject##"),
    LEVEL("##Level##"),
    GRADE("##Grade##"),
    LANGUAGE("##Language##"),
    QUANTITY("##Quantity##"),
    QUESTION_TYPE("##QuestionType##")
}
