/*
 * Builds its rows only when showDialog is called: it asks the selection manager for candidate
 * texts and shows the popup from inside that callback. A null or empty answer shows a toast and no
 * popup. Otherwise the rows are rebuilt, and a tap closes the popup and passes the chosen text
 * back through the one-argument onShapeToText.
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
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.R
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.SelectorShapeManager

/**
 * The texts the selected handwriting may say; the one picked replaces the strokes as a text box.
 */
class ShapeActionMoreTextListDialog(
    val context: Context,
    private val selectorShapeManager: SelectorShapeManager
) : PopupWindow(context) {
    private val inflater = LayoutInflater.from(context)
    private val list = inflater.inflate(R.layout.dialog_shape_action_search_more, null, false) as LinearLayout

    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = list
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun showDialog(view: View, rect: Rect) {
        selectorShapeManager.onShapeToText { texts ->
            if (texts.isNullOrEmpty()) {
                ToastUtils.showShort(R.string.text_not_recognized)
                return@onShapeToText
            }
            // Earlier candidates are cleared, so opening the list again does not stack old rows
            // under the new ones.
            list.removeAllViews()
            texts.forEach { text ->
                val item = inflater.inflate(R.layout.item_shape_action_size, list, false) as TextView
                item.text = text
                item.setOnClickListener {
                    dismiss()
                    // This overload takes the chosen text, unlike the callback form used to fetch
                    // the candidates.
                    selectorShapeManager.onShapeToText(text)
                }
                list.addView(item)
            }
            showAtLocation(view, Gravity.NO_GRAVITY, rect.left, rect.bottom + getDp(8))
        }
    }
}
