/*
 * Shows a question's choice strings one per row; the lists arrive through ListAdapter's
 * submitList. The DiffUtil callback uses string equality for both identity and contents, so two
 * choices with the same text count as the same item.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.R

/**
 * The choices of a question, one row each.
 */
class OptionsAdapter : ListAdapter<String, OptionsAdapter.OptionViewHolder>(object : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
}) {
    class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tv_option_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.layout_ai_answer_options_item, parent, false)
    )

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        // Each row shows the string as is.
        holder.text.text = getItem(position)
    }
}
