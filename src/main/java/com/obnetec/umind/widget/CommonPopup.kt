/*
 * All work runs in the constructor: the bitmap goes into a white ImageView made with the top
 * activity, inside a focusable wrap-content PopupWindow with a transparent background, shown
 * centred on that activity's decor view.
 */
package com.obnetec.umind.widget

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.blankj.utilcode.util.ActivityUtils

/** Shows a picture (a QR code) in the middle of the screen; a tap closes it. */
class CommonPopup(bitmap: Bitmap) {
    private val popupWindow: PopupWindow

    init {
        val activity = ActivityUtils.getTopActivity()
        val image = ImageView(activity).apply {
            setImageBitmap(bitmap)
            setBackgroundColor(Color.WHITE)
            setOnClickListener { dismiss() }
        }
        popupWindow = PopupWindow(image, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With no top activity or decor view the popup is built but never shown.
        activity?.window?.decorView?.let { popupWindow.showAtLocation(it, Gravity.CENTER, 0, 0) }
    }

    fun dismiss() {
        popupWindow.dismiss()
    }
}
