package com.obnetec.umind.manager.select.actionmenu

/** Read-aloud state shown by the speech panel. */
sealed class SpeechState {
    object SpeechDone : SpeechState()
}
