/*
 * The dialog's content is inflated once from DialogBaseProgressBinding in the constructor; setText
 * only swaps that label, so one instance can be shown and updated repeatedly.
 */
package com.obnetec.whiteboard.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.obnetec.whiteboard.databinding.DialogBaseProgressBinding

/**
 * Small modal "working" box with a spinner and a line of text.
 */
class ProgressDialog(context: Context) : Dialog(context) {
    private val binding = DialogBaseProgressBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        // Back presses and outside taps can't close it, so code must dismiss it.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setText(text: String) {
        binding.text.text = text
    }
}
