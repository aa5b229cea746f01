/*
 * Wraps a Dialog whose inputs take a mail address and a file name prefilled with the current time
 * as yyyyMMddHHmmss. Confirm trims both and, only when neither is empty, dismisses and calls
 * onSend; cancel dismisses and calls onCancel. show must be called to display it.
 */
package com.obnetec.whiteboard.ui.widget.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.obnetec.whiteboard.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Asks for the mail address and the file name the board is sent under. */
class MailTip(context: Context, private val callback: SendMailCallback) {

    private val dialog = Dialog(context)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_send_mail, null)
        dialog.setContentView(view)
        val mail = view.findViewById<EditText>(R.id.email)
        val fileName = view.findViewById<EditText>(R.id.file_name)
        // Locale.US keeps the name in ASCII digits whatever the device language.
        fileName.setText(SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()))
        view.findViewById<View>(R.id.confirm).setOnClickListener {
            val address = mail.text.toString().trim()
            val name = fileName.text.toString().trim()
            // Empty input leaves the dialog open and calls nothing.
            if (address.isEmpty() || name.isEmpty()) return@setOnClickListener
            dialog.dismiss()
            callback.onSend(address, name)
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
            callback.onCancel()
        }
    }

    fun show() = dialog.show()
}
