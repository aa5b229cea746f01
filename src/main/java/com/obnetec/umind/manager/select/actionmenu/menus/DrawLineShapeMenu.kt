/*
 * Binds the stroke menu. Editing buttons go to inherited handlers, while shape, AutoDraw and
 * formula conversion each show a spinner under their button, call the selection manager, and hide
 * the spinner from the callback they pass. Text conversion instead opens a list of candidate texts
 * anchored at its button.
 */
package com.obnetec.umind.manager.select.actionmenu.menus

import android.widget.PopupWindow
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.R
import com.obnetec.umind.databinding.LayoutBaseDrawLineShapeActionMenuBinding
import com.obnetec.umind.ktx.setThrottleClickListener
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.getBorderSize

/**
 * Menu of a stroke selection: colours, size, mirror, and turning the strokes into a shape, text, an
 * AutoDraw picture or a formula.
 */
data class DrawLineShapeMenu(
    override val selectorShapeManager: SelectorShapeManager,
    val binding: LayoutBaseDrawLineShapeActionMenuBinding,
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
            btnFill.setOnClickListener {
                onShowFillColorPalette(btnFill)
            }
            selectorShapeManager.getBorderSize()?.let {
                btnTextSize.text = it.toInt().toString()
            }
            btnTextSize.setOnClickListener {
                onShowShapeSize(btnTextSize)
            }
            btnMirror.setOnClickListener {
                onMirror(btnMirror)
            }
            btnToShape.setOnClickListener {
                // The spinner is shown before the request, so it is already visible however long
                // recognition takes; the lambda given to onDrawToShape is the only place it is
                // hidden.
                onShowLoading(btnToShape)
                selectorShapeManager.onDrawToShape {
                    onHideLoading()
                }
            }
            btnToText.setOnClickListener {
                onShowTextList(btnToText)
            }
            btnAutoDraw.setOnClickListener {
                onShowLoading(btnAutoDraw)
                selectorShapeManager.onDrawToAutoShape {
                    onHideLoading()
                }
            }
            btnFormula.setOnClickListener {
                onShowLoading(btnFormula)
                // Two callbacks are passed: the first hides the spinner, and the second also hides
                // it and shows a try-again toast, so the spinner is closed on both paths of
                // onFormula.
                selectorShapeManager.onFormula({
                    onHideLoading()
                }) {
                    onHideLoading()
                    ToastUtils.showShort(R.string.try_again)
                }
            }
        }
    }
}
