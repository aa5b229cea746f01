/*
 * Builds the menu for a selection of mixed kinds, where the only bound action is delete, which is
 * handed the host popup along with the request.
 */
package com.obnetec.umind.manager.select.actionmenu.menus

import android.widget.PopupWindow
import com.obnetec.umind.databinding.LayoutBaseShapeActionMenuBinding
import com.obnetec.umind.manager.select.SelectorShapeManager

/**
 * Menu of a mixed selection: delete.
 */
data class GroupShapeMenu(
    override val selectorShapeManager: SelectorShapeManager,
    val binding: LayoutBaseShapeActionMenuBinding,
    override val width: Int,
    override val height: Int
) : BaseShapeActionMenuView(selectorShapeManager, binding.root, width, height) {
    override fun setListener(popupWindow: PopupWindow) {
        binding.apply {
            btnDel.setOnClickListener {
                onClickDelete(popupWindow)
            }
        }
    }
}
