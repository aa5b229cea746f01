/*
 * play picks the first device TV input of the type its source number maps to and tunes the TvView
 * to that input's passthrough channel. When no such input or no TV input service exists, it shows
 * a label with the source's name instead of tuning. Exit resets the TvView before calling back.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.media.tv.TvContract
import android.media.tv.TvInputInfo
import android.media.tv.TvInputManager
import android.media.tv.TvView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.SignalSource

/**
 * Plays a TV input (OPS or HDMI, see SignalSource) over the board. The inputs are the device's:
 * without a matching one the view says so.
 */
class SignalSourceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val tvView: TvView
    private val info: TextView

    init {
        tag = SignalSourceView::class.simpleName
        LayoutInflater.from(context).inflate(R.layout.view_tools_signal_source, this, true)
        tvView = findViewById(R.id.view_image)
        info = findViewById(R.id.tv_signal_source)
    }

    fun setOnClickExit(onExit: (View) -> Unit) {
        findViewById<View>(R.id.exit).setOnClickListener {
            // Ends the playback session before the exit callback runs.
            tvView.reset()
            onExit(this)
        }
    }

    fun play(source: Int) {
        // Only OPS maps to DisplayPort; every other source number, unknown ones included, looks
        // for HDMI.
        val type = if (source == SignalSource.OPS.source) TvInputInfo.TYPE_DISPLAY_PORT else TvInputInfo.TYPE_HDMI
        // Null on devices without the TV input service, and the input is then treated as missing.
        val manager = context.getSystemService(Context.TV_INPUT_SERVICE) as TvInputManager?
        val input = manager?.tvInputList?.firstOrNull { it.type == type }
        if (input == null) {
            // The label names the SignalSource entry with this number, or shows the bare number
            // when no entry has it.
            info.text = SignalSource.entries.firstOrNull { it.source == source }?.name ?: source.toString()
            info.visibility = View.VISIBLE
            return
        }
        // Hidden again so a label from an earlier failed play doesn't stay over the picture.
        info.visibility = View.GONE
        tvView.tune(input.id, TvContract.buildChannelUriForPassthroughInput(input.id))
    }
}
