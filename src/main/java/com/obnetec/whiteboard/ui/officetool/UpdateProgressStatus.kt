package com.obnetec.whiteboard.ui.officetool

/** Where the upload of an office file for preview stands. */
sealed class UpdateProgressStatus {
    object Start : UpdateProgressStatus()
    object Success : UpdateProgressStatus()
    class Fail(val msg: String) : UpdateProgressStatus()
}
