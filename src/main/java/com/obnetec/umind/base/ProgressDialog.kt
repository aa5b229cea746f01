package com.obnetec.umind.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.obnetec.umind.R

/** A spinner with a line of text, shown while work runs. */
class ProgressDialog(context: Context) : Dialog(context) {
    private var dismissListener: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_base_progress)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        setOnDismissListener { dismissListener?.invoke() }
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.message_text).text = text
    }

    /** Called when the dialog goes away, also when the user cancels it. */
    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }
}
