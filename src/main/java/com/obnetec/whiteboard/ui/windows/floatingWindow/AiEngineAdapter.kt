/*
 * ListAdapter of AiEngine rows that shows each engine's icon and name. Until the first tap, each
 * row's highlight comes from its engine's isSelStatus. After a tap, only the tapped instance is
 * highlighted, every row is redrawn and that engine goes to the setOnSelectEngin listener.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiEngine

/**
 * The AI window's model list; a tap marks the model chosen and hands it to the listener.
 */
class AiEngineAdapter : ListAdapter<AiEngine, AiEngineAdapter.ViewHolder>(
    object : DiffUtil.ItemCallback<AiEngine>() {
        /**
         * Rows match by engine class, so two engines of the same class count as the same row.
         */
        override fun areItemsTheSame(oldItem: AiEngine, newItem: AiEngine) = oldItem.javaClass == newItem.javaClass
        override fun areContentsTheSame(oldItem: AiEngine, newItem: AiEngine) = oldItem == newItem
    }
) {
    private var onSelectEngin: ((AiEngine) -> Unit)? = null
    private var selected: AiEngine? = null

    fun setOnSelectEngin(listener: (AiEngine) -> Unit) {
        onSelectEngin = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_model, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val engine = getItem(position)
        holder.icon.setImageResource(engine.getEnginIconResId())
        holder.name.text = engine.getEnginName()
        // This is an identity check, so once new instances are submitted none of them matches and
        // no row is highlighted.
        holder.itemView.isSelected = selected?.let { it === engine } ?: engine.isSelStatus()
        holder.itemView.setOnClickListener {
            selected = engine
            // The highlight can move between any two rows, so every row is rebound.
            notifyDataSetChanged()
            onSelectEngin?.invoke(engine)
        }
    }
}
