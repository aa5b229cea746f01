/*
 * Hosts a row menu whose content the table data installs through setTableNode, which first closes
 * an open popup. show moves an open popup with update, keeping its size, instead of showing it
 * again.
 */
package com.obnetec.umind.manager.select.actionmenu.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow
import com.obnetec.umind.manager.select.actionmenu.table.TableShapeActionMenuData

/**
 * The row menu shown left of a table cell: insert or delete the cell's row.
 */
class LeftShapeActionMenu(val context: Context) : PopupWindow(context) {

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setTableNode(info: TableShapeActionMenuData) {
        if (isShowing) {
            dismiss()
        }
        info.setContentView(this)
    }

    fun show(parent: View, x: Float, y: Float) {
        if (isShowing) {
            update(x.toInt(), y.toInt(), width, height)
            return
        }
        // Gravity 0 means no gravity, so x and y place the popup's top-left corner.
        showAtLocation(parent, 0, x.toInt(), y.toInt())
    }
}
