package com.obnetec.whiteboard.ui.windows.pen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.databinding.LayoutUmindPenColorViewBinding

/**
 * Colour swatches; a tap reports the swatch's value (resource id or ARGB) and marks it selected.
 */
class PenColorAdapter : ListAdapter<PenColorBean, PenColorAdapter.ViewHolder>(DIFF) {
    private var selColor: Int? = null
    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    /** Marks the swatch holding [color]; a colour no swatch holds clears the mark. */
    fun setSelItem(color: Int) {
        selColor = color
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutUmindPenColorViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val context = holder.itemView.context
        val argb = if (item.colorRes > 0) ContextCompat.getColor(context, item.colorRes) else item.colorRes
        holder.binding.color.setBackgroundColor(argb)
        holder.binding.sel.visibility = if (item.colorRes == selColor) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            setSelItem(item.colorRes)
            onItemClick?.invoke(item.colorRes)
        }
    }

    class ViewHolder(val binding: LayoutUmindPenColorViewBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<PenColorBean>() {
            override fun areItemsTheSame(oldItem: PenColorBean, newItem: PenColorBean) = oldItem == newItem
            override fun areContentsTheSame(oldItem: PenColorBean, newItem: PenColorBean) = oldItem == newItem
        }
    }
}
