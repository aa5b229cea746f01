package com.obnetec.umind.manager.text

/** State of the text-transfer session. */
sealed class ShareServerState {
    object ServerStart : ShareServerState()
    object ServerSuccess : ShareServerState()
    object ServerFail : ShareServerState()
}
