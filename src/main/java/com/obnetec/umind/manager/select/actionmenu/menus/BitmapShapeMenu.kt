/*
 * Binds the image menu's buttons to inherited handlers, except text recognition, which calls the
 * selection manager directly without a loading indicator or a result callback.
 */
package com.obnetec.umind.manager.select.actionmenu.menus

import android.widget.PopupWindow
import com.obnetec.umind.databinding.LayoutBaseBitmapShapeActionMenuBinding
import com.obnetec.umind.ktx.setThrottleClickListener
import com.obnetec.umind.manager.select.SelectorShapeManager

/**
 * Menu of images: mirror, text recognition into a text box, search the image.
 */
data class BitmapShapeMenu(
    override val selectorShapeManager: SelectorShapeManager,
    val binding: LayoutBaseBitmapShapeActionMenuBinding,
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
            btnMirror.setOnClickListener {
                onMirror(btnMirror)
            }
            btnTextOcr.setOnClickListener {
                // Unlike the recognition buttons of the stroke menu, no spinner is shown here;
                // whatever follows is left to onImageOcrText.
                selectorShapeManager.onImageOcrText()
            }
            btnSearch.setOnClickListener {
                // An empty lambda is passed as the second argument, so this menu adds no action of
                // its own there.
                onShowSearch(btnSearch) {}
            }
        }
    }
}
