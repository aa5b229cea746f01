package com.obnetec.umind.events

import android.net.Uri

/** Opens the AI window with the user's text and an attached file. */
data class AiEventAttachment(val userInput: String, val attachment: Uri)
