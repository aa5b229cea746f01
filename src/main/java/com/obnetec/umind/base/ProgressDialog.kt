package com.obnetec.umind.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.obnetec.whiteboard.databinding.DialogBaseProgressBinding

/** A spinner with a line of text, shown while work runs. */
class ProgressDialog(context: Context) : Dialog(context) {
    private val binding = DialogBaseProgressBinding.inflate(LayoutInflater.from(context))
    private var dismissListener: (() -> Unit)? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        setOnDismissListener { dismissListener?.invoke() }
    }

    fun setText(text: String) {
        binding.text.text = text
    }

    /** Called when the dialog goes away, also when the user cancels it. */
    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }
}
