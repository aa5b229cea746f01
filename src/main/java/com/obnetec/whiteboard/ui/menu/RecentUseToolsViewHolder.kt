/*
 * Binds one recent-use tool entry to a fixed 47 dp square cell whose label, icon and click action
 * come from RecentUseData; bind resets every view property because RecyclerView reuses holders.
 */
package com.obnetec.whiteboard.ui.menu

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.ktx.setLangString
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.databinding.LayoutRecentUseItemBinding

class RecentUseToolsViewHolder(val binding: LayoutRecentUseItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    val context: Context
        get() = binding.root.context

    fun bind(item: RecentUseData) {
        // Background and text color are state lists, so pressed or selected states change the look
        // without extra code.
        binding.root.background = AppCompatResources.getDrawable(binding.root.context, R.drawable.selector_menu_bg)
        binding.name.setTextColor(ContextCompat.getColorStateList(binding.root.context, R.drawable.selector_menu_item_color))
        binding.name.setLangString(item.nameStr)
        binding.icon.setImageResource(item.icon)
        // Params can be null if the item was inflated without a parent; an existing one is resized
        // in place and reassigned so the view lays out again.
        if (binding.root.layoutParams == null) {
            binding.root.layoutParams = RecyclerView.LayoutParams(getDp(47), getDp(47))
        } else {
            val lp = binding.root.layoutParams as RecyclerView.LayoutParams
            lp.width = getDp(47)
            lp.height = getDp(47)
            binding.root.layoutParams = lp
        }
        binding.root.setOnClickListener {
            item.onClick()
        }
    }

}
