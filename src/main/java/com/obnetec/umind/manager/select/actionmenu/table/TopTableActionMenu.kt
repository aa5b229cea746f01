/*
 * Popup menu for a table cell with two buttons that insert or delete the column of tableNode in
 * formShape. Each change goes through onChange, which takes an undo snapshot first, then closes
 * the popup and redraws the board.
 */
package com.obnetec.umind.manager.select.actionmenu.table

import android.widget.PopupWindow
import com.obnetec.umind.databinding.LayoutBaseActionMenuTopTableBinding
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.shape.TableNode

/** Inserts or deletes the column of the chosen cell. */
class TopTableActionMenu(
    selectorShapeManager: SelectorShapeManager,
    formShape: FormShape,
    tableNode: TableNode,
    val binding: LayoutBaseActionMenuTopTableBinding,
    width: Int,
    height: Int
) : TableShapeActionMenuData(selectorShapeManager, formShape, tableNode, binding.root, width, height) {
    /**
     * Called from setContentView; each click handler keeps popupWindow so that the tap dismisses
     * this popup.
     */
    override fun setListener(popupWindow: PopupWindow) {
        binding.formAddColumn.setOnClickListener {
            onChange(popupWindow) { formShape.insertCol(tableNode) }
        }
        binding.formLessColumn.setOnClickListener {
            onChange(popupWindow) { formShape.delCol(tableNode) }
        }
    }
}
