/*
 * Transparent-background popup that shows one BaseShapeActionMenuView at a time. changeMenuUI
 * dismisses any open popup and posts the new view, and the observer attaches it as content and
 * records its size. show and transform use that size to centre the popup on x, 9 dp below y.
 */
package com.obnetec.umind.manager.select.actionmenu.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.MutableLiveData
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.actionmenu.menus.BaseShapeActionMenuView

class ShapeActionMenu(
    val context: Context,
): PopupWindow(context) {

    private val actionMenuStatus = MutableLiveData<BaseShapeActionMenuView>()

    private var menuWidth = 0
    private var menuHeight = 0

    init {
        // 设置背景，使得点击外部返回时隐藏
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        initListener()
    }

    private fun initListener() {
        // The size is read from the view as it currently is, so an unlaid-out view gives 0 and the
        // popup is then placed with its left edge at x.
        actionMenuStatus.observeForever {
            it.setContentView(this@ShapeActionMenu)
            menuWidth = it.width
            menuHeight = it.height
        }
    }

    fun changeMenuUI (menu: BaseShapeActionMenuView) {
        if (this@ShapeActionMenu.isShowing) {
            dismiss()
        }
        actionMenuStatus.value = menu
    }

    fun show(
        /** PopupWindow 依附的view */
        parent: View,
        x: Float, y: Float,
    ) {
        if (this.isShowing) {
            transform(x, y)
        }
        // Gravity 0 takes the offsets from the top-left. With x = 300 and menuWidth = 200, the
        // left edge is at 200.
        this.showAtLocation(parent, 0, (x - this.menuWidth / 2f).toInt(),
            (y).toInt() + getDp(9))
    }

    fun transform(x: Float, y: Float) {
        this.update((x - this.menuWidth / 2f).toInt(),
            (y).toInt() + getDp(9),
            this.menuWidth,
            this.menuHeight
        )
    }
}
