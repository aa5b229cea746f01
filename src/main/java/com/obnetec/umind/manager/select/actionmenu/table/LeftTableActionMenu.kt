/*
 * Popup menu for a table cell with two buttons that insert or delete the row of tableNode in
 * formShape. Each change goes through onChange, which takes an undo snapshot first, then closes
 * the popup and redraws the board.
 */
package com.obnetec.umind.manager.select.actionmenu.table

import android.widget.PopupWindow
import com.obnetec.umind.databinding.LayoutBaseActionMenuLeftTableBinding
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.shape.TableNode

/** Inserts or deletes the row of the chosen cell. */
class LeftTableActionMenu(
    selectorShapeManager: SelectorShapeManager,
    formShape: FormShape,
    tableNode: TableNode,
    val binding: LayoutBaseActionMenuLeftTableBinding,
    width: Int,
    height: Int
) : TableShapeActionMenuData(selectorShapeManager, formShape, tableNode, binding.root, width, height) {
    /**
     * Called from setContentView; each click handler keeps popupWindow so that the tap dismisses
     * this popup.
     */
    override fun setListener(popupWindow: PopupWindow) {
        binding.formAddRow.setOnClickListener {
            onChange(popupWindow) { formShape.insertRow(tableNode) }
        }
        binding.formLessRow.setOnClickListener {
            onChange(popupWindow) { formShape.delRow(tableNode) }
        }
    }
}
