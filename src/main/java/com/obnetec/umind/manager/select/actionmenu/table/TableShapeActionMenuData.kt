package com.obnetec.umind.manager.select.actionmenu.table

import android.view.View
import android.widget.PopupWindow
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.shape.TableNode

/**
 * A table cell menu: its view and size, and the cell of [formShape] it acts on.
 */
abstract class TableShapeActionMenuData(
    val selectorShapeManager: SelectorShapeManager,
    val formShape: FormShape,
    val tableNode: TableNode,
    val view: View,
    val width: Int,
    val height: Int
) {
    abstract fun setListener(popupWindow: PopupWindow)

    fun setContentView(popupWindow: PopupWindow) {
        popupWindow.contentView = view
        popupWindow.width = width
        popupWindow.height = height
        setListener(popupWindow)
    }

    /** Runs a table change with an undo snapshot, then redraws the board and the selection. */
    protected fun onChange(popupWindow: PopupWindow, change: () -> Unit) {
        val whiteboard = selectorShapeManager.whiteboard
        whiteboard.mShapeManager.makeHistory()
        change()
        popupWindow.dismiss()
        whiteboard.invalidate_()
        whiteboard.mHillManager.reBuild(whiteboard.allList)
        selectorShapeManager.onTableChange()
    }
}
