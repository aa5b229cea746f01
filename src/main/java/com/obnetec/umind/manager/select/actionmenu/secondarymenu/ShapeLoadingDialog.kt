/*
 * Shows a spinner popup 8dp below a rect's left corner. Unlike the other secondary menus, it is
 * neither focusable nor closed by outside touches, so it stays up without taking input until it is
 * dismissed in code.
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

/** A spinner under a menu button while its recognition runs. */
class ShapeLoadingDialog(val context: Context) : PopupWindow(context) {
    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The content is inflated with no parent, so the layout's root dimensions are not applied;
        // the wrap-content sizes set below decide the popup's size.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_shape_action_loading, null, false)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun showDialog(view: View, rect: Rect) {
        showAtLocation(view, Gravity.NO_GRAVITY, rect.left, rect.bottom + getDp(8))
    }
}
