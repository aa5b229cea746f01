/*
 * Binds one action-menu row: it sets the title and its colour, shows the icon only when the item
 * has a resource id, and forwards clicks to the listener. A one-second guard drops repeated
 * clicks.
 */
package com.obnetec.umind.manager.select.actionmenu.base

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.R
import com.obnetec.umind.base.AiMenuItemsModel
import com.obnetec.umind.databinding.DialogShapeActionMoreListItemBinding
import com.obnetec.umind.ktx.setThrottleClickListener

class MenuViewHolder(
    val item: DialogShapeActionMoreListItemBinding
) : RecyclerView.ViewHolder(item.root) {

    /**
     * Time of the last accepted click; starts at zero so the first click is always accepted.
     */
    private var lastTime: Long = 0L

    fun bind(menuItem: AiMenuItemsModel, listener: AiOptionMenusAdapter.OnMenuItemClickListener) {
        with(item) {
            // 设置标题
            title.text = menuItem.title
            title.setTextColor(ContextCompat.getColorStateList(root.context, R.color.bottom_tools_menu_font_color))

            // 设置图标
            menuItem.resId?.let {
                this.icon.setImageResource(it)
                this.icon.visibility = View.VISIBLE
                it
            } ?: let {
                this.icon.visibility = View.GONE
                0
            }

            // 处理点击事件
            itemView.setThrottleClickListener {
                val currentTime = System.currentTimeMillis()
                // Clicks less than 1000 ms after the last accepted one are dropped. lastTime
                // belongs to the holder and survives rebinding, so a recycled row keeps its
                // timing.
                if (currentTime - lastTime >= 1000) {
                    lastTime = currentTime
                    listener.onMenuItemClick(menuItem)
                }
            }
        }
    }

}
