package com.obnetec.umind.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils

/**
 * A message at the bottom of the screen that can count down: when the count ends the listener's
 * [AdvanceToastListener.onToastFinished] runs; a tap before that cancels it instead.
 * [anchor] is the view it shows over (the top activity's window when null); with [countDownOnShow]
 * the count starts as soon as it shows.
 */
class AdvanceToast(context: Context, private val anchor: View?, private val countDownOnShow: Boolean) {

    interface AdvanceToastListener {
        fun onToastFinished()
        fun onToastCancelled()
    }

    private val text = TextView(context).apply {
        setBackgroundColor(Color.parseColor("#E6333333"))
        setTextColor(Color.WHITE)
        setPadding(32, 20, 32, 20)
    }
    private val popupWindow = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = false
    }
    private var listener: AdvanceToastListener? = null
    private var timer: CountDownTimer? = null

    init {
        text.setOnClickListener {
            val counting = timer != null
            dismiss()
            if (counting) listener?.onToastCancelled()
        }
    }

    fun setlListener(listener: AdvanceToastListener) {
        this.listener = listener
    }

    fun changeMessage(message: String) {
        text.text = message
    }

    fun show() {
        if (!popupWindow.isShowing) {
            val parent = anchor ?: ActivityUtils.getTopActivity()?.window?.decorView ?: return
            popupWindow.showAtLocation(parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 120)
        }
        if (countDownOnShow) startCountDown()
    }

    fun startCountDown() {
        timer?.cancel()
        timer = object : CountDownTimer(COUNT_DOWN_MS, COUNT_DOWN_MS) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                timer = null
                dismiss()
                listener?.onToastFinished()
            }
        }.start()
    }

    fun dismiss() {
        timer?.cancel()
        timer = null
        popupWindow.dismiss()
    }

    companion object {
        private const val COUNT_DOWN_MS = 3000L
    }
}
