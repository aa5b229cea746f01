package com.obnetec.umind.events

/** How the AI window takes a request: sent at once, or put in the input box (for a lesson or quiz). */
enum class AiEventOption {
    SEND_DIRECTLY, INPUT_BOX, INPUT_BOX_AND_LESSON, INPUT_BOX_AND_QUIZ
}
