/*
 * Shows a bar of two mirror buttons, fixed at 24dp high, under a rect's left edge. Each button
 * calls mirrorShapes on the selection manager and leaves the bar open, so a user can flip the
 * selection repeatedly until a tap outside closes it.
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
import android.widget.PopupWindow
import com.obnetec.umind.R
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.SelectorShapeManager

/** Mirror the selection left-right or upside down. */
class ShapeActionMirrorDialog(
    val context: Context,
    private val selectorShapeManager: SelectorShapeManager
) : PopupWindow(context) {
    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_shape_action_mirror, null, false)
        view.findViewById<View>(R.id.btn_mirror_h).setOnClickListener {
            // The btn_mirror_h button passes false and btn_mirror_v passes true; the flag is the
            // only difference between the two calls.
            selectorShapeManager.mirrorShapes(false)
        }
        view.findViewById<View>(R.id.btn_mirror_v).setOnClickListener {
            selectorShapeManager.mirrorShapes(true)
        }
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = getDp(24)
    }

    fun showDialog(view: View, rect: Rect) {
        showAtLocation(view, Gravity.NO_GRAVITY, rect.left, rect.bottom + getDp(8))
    }
}
