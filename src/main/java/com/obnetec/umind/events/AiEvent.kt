package com.obnetec.umind.events

/** Opens the AI window with the user's text. */
data class AiEvent(val userInput: String)
