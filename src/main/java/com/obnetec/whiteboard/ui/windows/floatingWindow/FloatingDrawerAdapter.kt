/*
 * Keeps the drawer's list in step with the open floating windows. flushItem adds a window, or,
 * when it is already listed, only rebinds its row so the thumbnail is redrawn. remove drops a
 * window and sends the matching removal notice. Each bind shows the window's current bitmap and a
 * name taken from its class name.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.databinding.FloatingDrawerItemBinding

/**
 * The window drawer: one thumbnail per open floating window, tapping it brings that window back
 * to the front.
 */
class FloatingDrawerAdapter : RecyclerView.Adapter<FloatingDrawerAdapter.ViewHolder>() {
    /**
     * Windows are matched by indexOf, so the same window is listed once; rows keep the order in
     * which windows were first flushed.
     */
    private val items = ArrayList<AbsFloatingBase>()

    /** Adds the window, or refreshes its thumbnail when it is already listed. */
    fun flushItem(floating: AbsFloatingBase) {
        val index = items.indexOf(floating)
        if (index < 0) {
            items.add(floating)
            notifyItemInserted(items.size - 1)
        } else {
            notifyItemChanged(index)
        }
    }

    fun remove(floating: AbsFloatingBase) {
        val index = items.indexOf(floating)
        // Removing a window that is not listed does nothing.
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(FloatingDrawerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val floating = items[position]
        holder.binding.img.setImageBitmap(floating.mBitmap)
        // For example, class MediaFloating shows "Media"; a class whose name does not end in
        // "Floating" shows its whole simple name.
        holder.binding.tvName.text = floating.javaClass.simpleName.removeSuffix("Floating")
        holder.itemView.setOnClickListener { floating.liftMe() }
    }

    class ViewHolder(val binding: FloatingDrawerItemBinding) : RecyclerView.ViewHolder(binding.root)
}
