/*
 * Shows a list of BaseToolsBean items as icon-and-label buttons and hands a tap on one to a single
 * listener as that item's type code. The DiffUtil callback treats items with equal type as the
 * same row and compares them with == to decide whether a row needs rebinding.
 */
package com.obnetec.whiteboard.ui.windows.tools

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.databinding.LayoutBaseMenuButtonItemBinding

/**
 * Grid of tools; a tap reports the tool's code.
 */
class ToolsItemAdapter : ListAdapter<BaseToolsBean, ToolsItemAdapter.ViewHolder>(DIFF) {
    /**
     * Stays null until setOnItemClick runs, so taps before that do nothing. A later call replaces
     * the earlier listener.
     */
    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClick(listener: (type: Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutBaseMenuButtonItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.img.setImageResource(item.icon)
        holder.binding.tvName.text = item.name
        // The listener is looked up when the tap happens, not at bind time, so one set after
        // binding still gets taps. The type comes from the item bound at this position.
        holder.itemView.setOnClickListener { onItemClick?.invoke(item.type) }
    }

    class ViewHolder(val binding: LayoutBaseMenuButtonItemBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<BaseToolsBean>() {
            // The type code is the row identity, so two items sharing a type would be diffed as
            // one row.
            override fun areItemsTheSame(oldItem: BaseToolsBean, newItem: BaseToolsBean) = oldItem.type == newItem.type
            override fun areContentsTheSame(oldItem: BaseToolsBean, newItem: BaseToolsBean) = oldItem == newItem
        }
    }
}
