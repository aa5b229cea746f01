/*
 * Builds a fixed row for each border size once. showDialog stores the callback and shows the list
 * 8dp under the rect's left corner, and a tap reports the size without closing the popup.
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
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.obnetec.umind.R
import com.obnetec.umind.ktx.getDp

/** The border sizes to choose from. */
class ShapeActionSizeDialog(val context: Context) : PopupWindow(context) {
    private var onSize: ((Int) -> Unit)? = null

    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = LayoutInflater.from(context)
        val list = inflater.inflate(R.layout.dialog_shape_action_size, null, false) as LinearLayout
        SIZES.forEach { size ->
            val item = inflater.inflate(R.layout.item_shape_action_size, list, false) as TextView
            item.text = size.toString()
            // onSize is read at tap time, so the callback stored by the latest showDialog receives
            // the size; before any showDialog a tap does nothing.
            item.setOnClickListener { onSize?.invoke(size) }
            list.addView(item)
        }
        contentView = list
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun showDialog(view: View, rect: Rect, onSize: (Int) -> Unit) {
        this.onSize = onSize
        showAtLocation(view, Gravity.NO_GRAVITY, rect.left, rect.bottom + getDp(8))
    }

    companion object {
        /**
         * The offered sizes, in display order; a tap on the fourth row reports 6.
         */
        private val SIZES = listOf(1, 2, 4, 6, 8, 12, 16)
    }
}
