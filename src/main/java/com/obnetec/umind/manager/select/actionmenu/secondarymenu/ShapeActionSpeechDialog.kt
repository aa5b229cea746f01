/*
 * Drives read-aloud for the selection from one bar. isSpeaking and the play or pause icon change
 * together through setSpeaking, and a LiveData observer turns them back when speech is reported
 * done. showDialog refreshes the labels from TTSManagerPanel and registers that observer;
 * dismissing removes it, stops speech and runs the exit callback, so every show should be paired
 * with a dismissal. Speed and voice each open a short-lived chooser popup that writes the choice
 * into TTSManagerPanel and onto the label.
 */
package com.obnetec.umind.manager.select.actionmenu.secondarymenu

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnetec.umind.R
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.actionmenu.SpeechState
import com.obnetec.umind.manager.select.actionmenu.TTSManagerPanel

/**
 * Read-aloud bar: play or stop reading the selected texts, the speed and the voice.
 */
class ShapeActionSpeechDialog(
    val context: Context,
    private val selectorShapeManager: SelectorShapeManager
) : PopupWindow(context) {
    private var onExitDialog: (() -> Unit)? = null
    private val inflater = LayoutInflater.from(context)
    private val view = inflater.inflate(R.layout.dialog_shape_action_speech, null, false)
    private val ivSpeech: ImageView = view.findViewById(R.id.iv_speech)
    private val tvSpeed: TextView = view.findViewById(R.id.tv_speech_speed)
    private val tvVoice: TextView = view.findViewById(R.id.tv_voice_type)
    private var isSpeaking = false
    /**
     * In the UI, speaking ends only through this observer or a new showDialog; other states are
     * ignored.
     */
    private val speechObserver = Observer<SpeechState> {
        if (it is SpeechState.SpeechDone) setSpeaking(false)
    }

    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = getDp(24)
        ivSpeech.setOnClickListener {
            // Stopping leaves isSpeaking true here, so the icon returns to play only once
            // SpeechDone arrives.
            if (isSpeaking) {
                selectorShapeManager.onSpeechStop()
            } else {
                // The icon switches to pause before the request, so a second tap goes to the stop
                // branch.
                setSpeaking(true)
                selectorShapeManager.onTextToSpeech()
            }
        }
        tvSpeed.setOnClickListener { showSpeed() }
        tvVoice.setOnClickListener { showVoice() }
        setOnDismissListener {
            // The observer was added with observeForever, which no lifecycle removes, so this is
            // where it is detached.
            TTSManagerPanel.speechState.removeObserver(speechObserver)
            selectorShapeManager.onSpeechStop()
            onExitDialog?.invoke()
        }
    }

    fun showDialog(view: View, rect: Rect) {
        tvSpeed.text = "${TTSManagerPanel.speechRate}x"
        tvVoice.text = if (TTSManagerPanel.isMan) "Man" else "Woman"
        // Resets to play each time the bar opens, whatever state a previous showing ended in.
        setSpeaking(false)
        TTSManagerPanel.speechState.observeForever(speechObserver)
        showAtLocation(view, Gravity.NO_GRAVITY, rect.left, rect.bottom + getDp(8))
    }

    fun setOnExitDialog(onExitDialog: () -> Unit) {
        this.onExitDialog = onExitDialog
    }

    private fun setSpeaking(speaking: Boolean) {
        isSpeaking = speaking
        ivSpeech.setImageResource(if (speaking) R.drawable.ic_speech_pause else R.drawable.ic_speech_play)
    }

    private fun showSpeed() {
        val popup = choicePopup(R.layout.dialog_shape_action_speech_speed)
        // Maps each choice view to its rate; tapping tv_speed_1_5 stores 1.5 and labels the bar
        // 1.5x.
        mapOf(
            R.id.tv_speed_0_5 to 0.5f, R.id.tv_speed_1_0 to 1.0f, R.id.tv_speed_1_2 to 1.2f,
            R.id.tv_speed_1_5 to 1.5f, R.id.tv_speed_2_0 to 2.0f
        ).forEach { (id, rate) ->
            popup.contentView.findViewById<View>(id).setOnClickListener {
                TTSManagerPanel.speechRate = rate
                tvSpeed.text = "${rate}x"
                popup.dismiss()
            }
        }
        popup.showAsDropDown(tvSpeed)
    }

    private fun showVoice() {
        val popup = choicePopup(R.layout.dialog_shape_action_speech_type)
        popup.contentView.findViewById<View>(R.id.tv_speech_box).setOnClickListener {
            TTSManagerPanel.setManVoice()
            tvVoice.text = "Man"
            popup.dismiss()
        }
        popup.contentView.findViewById<View>(R.id.tv_speech_girl).setOnClickListener {
            TTSManagerPanel.setHuManVoice()
            tvVoice.text = "Woman"
            popup.dismiss()
        }
        popup.showAsDropDown(tvVoice)
    }

    /**
     * A new focusable popup is built for each tap, at wrap-content size, and it is dismissed after
     * a choice.
     */
    private fun choicePopup(layout: Int) = PopupWindow(
        inflater.inflate(layout, null, false),
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
    ).apply {
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
