package com.obnetec.whiteboard.ui.windows

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.obnetec.whiteboard.databinding.LayoutSavingBinding

/**
 * Modal box shown while the board is saved and sent (cloud upload, mail); whoever finishes the
 * work dismisses it.
 */
class SavingDialog(context: Context) : Dialog(context) {
    private val binding = LayoutSavingBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
