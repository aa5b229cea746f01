package com.obnetec.whiteboard.ui.windows.floatingWindow.common

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Loading overlay shown over a floating window's content. Tapping it dismisses it, which tells the
 * dismiss listener (the window then cancels its work).
 */
class LoadingInView(context: Context) {
    private val text = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }
    private val overlay = FrameLayout(context).apply {
        setBackgroundColor(0x88000000.toInt())
        isClickable = true
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(ProgressBar(context))
            addView(text)
        }, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        setOnClickListener { dismiss() }
    }
    private var dismissListener: (() -> Unit)? = null

    val isShowing: Boolean get() = overlay.parent != null

    fun show(container: ViewGroup) {
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        container.addView(overlay, ViewGroup.LayoutParams(-1, -1))
    }

    fun setText(message: String) {
        text.text = message
    }

    fun dismiss() {
        val parent = overlay.parent as? ViewGroup ?: return
        parent.removeView(overlay)
        dismissListener?.invoke()
    }

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }
}
