package com.obnetec.whiteboard.ui.windows.floatingWindow.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.base.LoadStatus

/**
 * Loading state over some content: a spinner while loading, nothing once finished, and for an
 * empty or failed load a message with a retry button.
 */
class StatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_status_view, this, true)
    }

    private val progress: View = findViewById(R.id.progress_bar)
    private val image: View = findViewById(R.id.status_img)
    private val text: TextView = findViewById(R.id.status_text)
    private val reset: View = findViewById(R.id.btn_reset)

    fun setStatus(status: LoadStatus) {
        visibility = if (status == LoadStatus.STATUS_FINISH) GONE else VISIBLE
        val failed = status != LoadStatus.STATUS_LOAD
        progress.visibility = if (failed) GONE else VISIBLE
        image.visibility = if (failed) VISIBLE else GONE
        reset.visibility = if (failed) VISIBLE else GONE
    }

    fun setTipsText(tips: String) {
        text.text = tips
    }

    fun setOnResetClick(listener: () -> Unit) {
        reset.setOnClickListener { listener() }
    }
}
