package com.obnetec.umind.manager.text

/** Text sent from a phone. */
data class TextChange(val text: String)
