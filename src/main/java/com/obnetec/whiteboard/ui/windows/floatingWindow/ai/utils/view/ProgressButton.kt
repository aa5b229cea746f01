package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A generate button that shows the state of the work it started: busy and disabled while it
 * runs, then done, failed or back to ready.
 */
class ProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    private val label: CharSequence = text

    fun start() {
        isEnabled = false
        text = "$label ..."
    }

    fun complete(success: Boolean) {
        isEnabled = true
        text = if (success) "$label ✓" else "$label ✗"
    }

    fun cancel() {
        isEnabled = true
        text = label
    }
}
