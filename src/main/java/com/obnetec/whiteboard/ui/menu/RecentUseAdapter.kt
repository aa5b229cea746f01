/*
 * Shows RecentUseData entries in a RecyclerView, with one inflated item binding per row and the
 * holder filling it from the entry. Subclasses add the click behaviour.
 */
package com.obnetec.whiteboard.ui.menu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.obnetec.whiteboard.databinding.LayoutRecentUseItemBinding

open class RecentUseAdapter :
    ListAdapter<RecentUseData, RecentUseToolsViewHolder>(object : DiffUtil.ItemCallback<RecentUseData>() {
        /**
         * Both checks compare identity, so an entry counts as unchanged only when it is the same
         * object. A new object with the same label is drawn as a new row.
         */
        override fun areItemsTheSame(oldItem: RecentUseData, newItem: RecentUseData) = oldItem === newItem
        override fun areContentsTheSame(oldItem: RecentUseData, newItem: RecentUseData) = oldItem === newItem
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecentUseToolsViewHolder(LayoutRecentUseItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecentUseToolsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
