/*
 * Binds each button of the shape menu to a handler inherited from BaseShapeActionMenuView. Border
 * colour, fill colour, size and mirror each pass their own button to their handler as the anchor,
 * so each secondary menu opens under the button that was tapped.
 */
package com.obnetec.umind.manager.select.actionmenu.menus

import android.widget.PopupWindow
import com.obnetec.umind.databinding.LayoutBaseOtherShapeActionMenuBinding
import com.obnetec.umind.ktx.setThrottleClickListener
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.getBorderSize

/**
 * Menu of geometric shapes: border and fill colour, border size, mirror.
 */
data class BaseShapeMenu(
    override val selectorShapeManager: SelectorShapeManager,
    val binding: LayoutBaseOtherShapeActionMenuBinding,
    override val width: Int,
    override val height: Int
) : BaseShapeActionMenuView(selectorShapeManager, binding.root, width, height) {
    override fun setListener(popupWindow: PopupWindow) {
        binding.apply {
            // Delete is the only handler that receives the host popup.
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
            btnFill.setOnClickListener {
                onShowFillColorPalette(btnFill)
            }
            // Read once per setListener call: null keeps the layout's text; otherwise the size is
            // truncated toward zero, so 3.9 shows as 3.
            selectorShapeManager.getBorderSize()?.let {
                btnTextSize.text = it.toInt().toString()
            }
            btnTextSize.setOnClickListener {
                onShowShapeSize(btnTextSize)
            }
            btnMirror.setOnClickListener {
                onMirror(btnMirror)
            }
        }
    }
}
