/*
 * Shows SearchEngine items in a RecyclerView. DiffUtil treats two items of the same subclass as
 * one entry and compares only their isSel flag. A tap sets isSel on every item of the current list
 * so that only the tapped one is true, rebinds every row, and then calls the listener.
 */
package com.obnetec.umind.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.R

/**
 * List of search engines; a tap marks the engine chosen and hands it to the listener.
 */
class SearchEngineAdapter : ListAdapter<SearchEngine, SearchEngineAdapter.EngineViewHolder>(
    object : DiffUtil.ItemCallback<SearchEngine>() {
        /**
         * Identity comes from the subclass, since each engine type carries fixed content.
         */
        override fun areItemsTheSame(oldItem: SearchEngine, newItem: SearchEngine) = oldItem.javaClass == newItem.javaClass
        /**
         * Name and icon are fixed per subclass, so only selection counts as a change in content.
         */
        override fun areContentsTheSame(oldItem: SearchEngine, newItem: SearchEngine) = oldItem.isSel == newItem.isSel
    }
) {
    private var onSelectEngin: ((SearchEngine) -> Unit)? = null

    fun setOnSelectEngin(listener: (SearchEngine) -> Unit) {
        onSelectEngin = listener
    }

    class EngineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EngineViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_engine, parent, false))

    override fun onBindViewHolder(holder: EngineViewHolder, position: Int) {
        val engine = getItem(position)
        holder.icon.setImageResource(engine.getEnginIconResId())
        holder.name.text = engine.getEnginName()
        // The row shows the selection through its selected state.
        holder.itemView.isSelected = engine.isSelStatus()
        holder.itemView.setOnClickListener {
            // Compared by identity, so only the tapped instance stays selected, even if the list
            // holds another instance of the same engine.
            currentList.forEach { it.isSel = it === engine }
            // Every row is rebound because the previously selected row, wherever it is, has to
            // lose its state.
            notifyDataSetChanged()
            onSelectEngin?.invoke(engine)
        }
    }
}
