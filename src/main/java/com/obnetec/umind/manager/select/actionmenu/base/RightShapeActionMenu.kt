/*
 * Hosts whichever selection menu changeMenuUI installs, closing an open popup first. show and
 * transform share a 9dp shift to the right of x: an open popup is moved by transform and a closed
 * one is shown with the same offset, so x = 300 gives a left edge at 300 + 9dp.
 */
package com.obnetec.umind.manager.select.actionmenu.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.actionmenu.menus.BaseShapeActionMenuView

/**
 * The small menu beside the right edge of a selection, its top at the given y.
 */
class RightShapeActionMenu(val context: Context) : PopupWindow(context) {

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun changeMenuUI(menu: BaseShapeActionMenuView) {
        if (isShowing) {
            dismiss()
        }
        menu.setContentView(this)
    }

    fun show(parent: View, x: Float, y: Float) {
        if (isShowing) {
            transform(x, y)
            return
        }
        showAtLocation(parent, 0, x.toInt() + getDp(9), y.toInt())
    }

    fun transform(x: Float, y: Float) {
        update(x.toInt() + getDp(9), y.toInt(), width, height)
    }
}
