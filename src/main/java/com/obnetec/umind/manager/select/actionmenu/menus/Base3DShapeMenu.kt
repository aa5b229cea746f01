/*
 * Wires the solid's menu buttons to the shared handlers of BaseShapeActionMenuView. setListener
 * receives the host popup, and only the delete handler is given it.
 */
package com.obnetec.umind.manager.select.actionmenu.menus

import android.widget.PopupWindow
import com.obnetec.umind.databinding.LayoutBase3dShapeActionMenuBinding
import com.obnetec.umind.ktx.setThrottleClickListener
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.getBorderSize

/**
 * Menu of 3D solids: line colour and size.
 */
data class Base3DShapeMenu(
    override val selectorShapeManager: SelectorShapeManager,
    val binding: LayoutBase3dShapeActionMenuBinding,
    override val width: Int,
    override val height: Int
) : BaseShapeActionMenuView(selectorShapeManager, binding.root, width, height) {
    override fun setListener(popupWindow: PopupWindow) {
        binding.apply {
            btnDel.setOnClickListener {
                onClickDelete(popupWindow)
            }
            btnCopy.setThrottleClickListener {
                onClickCopy()
            }
            btnTop.setOnClickListener {
                onTop()
            }
            btnColor.setOnClickListener {
                onShowColorPalette(btnColor)
            }
            // The label is filled once, when the listeners are set: a null border size leaves the
            // layout's own text, and a size such as 2.7 is truncated to show 2.
            selectorShapeManager.getBorderSize()?.let {
                btnTextSize.text = it.toInt().toString()
            }
            btnTextSize.setOnClickListener {
                onShowShapeSize(btnTextSize)
            }
        }
    }
}
