package com.obnetec.whiteboard.ui.windows

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat

/**
 * Base of the app's popups: a focusable popup closed by an outside touch, opened next to the
 * button that asked for it. Each show call toggles: while shown it closes the popup instead.
 */
open class BasePopupWindow(context: Context) : PopupWindow(context) {

    var showType: ShowType = ShowType.SHOW_DEF
        protected set

    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
    }

    fun setPopupView(width: Int, height: Int, view: View) {
        this.width = width
        this.height = height
        contentView = view
    }

    /** Centred above the anchor (the bottom tools menu). */
    open fun showPop(v: View) {
        if (isShowing) {
            dismiss()
            return
        }
        showType = ShowType.SHOW_DEF
        val xOff = v.width / 2 - width / 2
        val yOff = -height - v.height
        PopupWindowCompat.showAsDropDown(this, v, xOff, yOff, Gravity.TOP or Gravity.START)
    }

    /** Beside the anchor of the left tools menu: to its right, vertically centred on it. */
    open fun showLeft(v: View) {
        if (isShowing) {
            dismiss()
            return
        }
        showType = ShowType.SHOW_LEFT
        val yOff = -(height + v.height) / 2
        PopupWindowCompat.showAsDropDown(this, v, v.width, yOff, Gravity.TOP or Gravity.START)
    }

    /** Beside the anchor of the right tools menu: to its left, vertically centred on it. */
    open fun showRight(v: View) {
        if (isShowing) {
            dismiss()
            return
        }
        showType = ShowType.SHOW_RIGHT
        val yOff = -(height + v.height) / 2
        PopupWindowCompat.showAsDropDown(this, v, -width, yOff, Gravity.TOP or Gravity.START)
    }
}
