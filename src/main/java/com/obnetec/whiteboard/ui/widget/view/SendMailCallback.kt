package com.obnetec.whiteboard.ui.widget.view

/** Answer of the MailTip: the address and file name to send, or a cancel. */
interface SendMailCallback {
    fun onSend(mailName: String, fileName: String)
    fun onCancel()
}
