package com.obnetec.whiteboard.ui.windows.floatingWindow.common

import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * A picture (the window's QR code) shown in the middle of a floating window's content; a tap on it
 * closes it.
 */
class PopupInWindow {
    private var view: ImageView? = null

    val isShowing: Boolean get() = view?.parent != null

    fun show(bitmap: Bitmap, container: ViewGroup) {
        dismiss()
        val image = ImageView(container.context).apply {
            setImageBitmap(bitmap)
            setBackgroundColor(Color.WHITE)
            val pad = bitmap.width / 20
            setPadding(pad, pad, pad, pad)
            elevation = 8f
            setOnClickListener { dismiss() }
        }
        view = image
        container.addView(image, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
    }

    fun dismiss() {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}
