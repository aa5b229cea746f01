/*
 * Binds the three buttons of the right-edge menu to handlers inherited from
 * BaseShapeActionMenuView. The AI button is passed to its handler as the anchor, copy goes through
 * the throttled listener, and delete also receives the host popup.
 */
package com.obnetec.umind.manager.select.actionmenu.menus

import android.widget.PopupWindow
import com.obnetec.umind.databinding.LayoutBaseRightShapeActionMenuBinding
import com.obnetec.umind.ktx.setThrottleClickListener
import com.obnetec.umind.manager.select.SelectorShapeManager

/**
 * Menu at the right edge of any selection: the "AI more" items, copy, delete.
 */
data class RightActionMenuView(
    override val selectorShapeManager: SelectorShapeManager,
    val binding: LayoutBaseRightShapeActionMenuBinding,
    override val width: Int,
    override val height: Int
) : BaseShapeActionMenuView(selectorShapeManager, binding.root, width, height) {
    override fun setListener(popupWindow: PopupWindow) {
        binding.apply {
            btnAi.setOnClickListener {
                onShowAiMore(btnAi)
            }
            btnCopy.setThrottleClickListener {
                onClickCopy()
            }
            btnDel.setOnClickListener {
                onClickDelete(popupWindow)
            }
        }
    }
}
