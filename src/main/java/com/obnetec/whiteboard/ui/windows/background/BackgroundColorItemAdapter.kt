/*
 * ListAdapter of background colour rows that keeps the selection twice: as selectedId and as the
 * sel flag of each item, which SetSelectedId and clearSel rewrite together. A row tap either opens
 * a ColorPalettePopupDialog for the Add item or selects the row and calls the onClickRes listener.
 */
package com.obnetec.whiteboard.ui.windows.background

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.databinding.LayoutBackgroundListResItemBinding
import com.obnetec.whiteboard.ui.windows.pen.ColorPalettePopupDialog

/**
 * The colour list of the background dialog. Tapping a colour selects it; the Add item opens the
 * colour palette and hands the picked colour to the add-colour listener.
 */
class BackgroundColorItemAdapter :
    ListAdapter<BackgroundResBean, BackgroundResViewHolder>(DIFF) {

    /** -1 means nothing is selected; any other value is an adapter position. */
    private var selectedId = -1
    private var onClickRes: ((BackgroundResBean, Int) -> Unit)? = null
    private var onAddColor: ((Int) -> Unit)? = null

    fun setOnClickRes(listener: (BackgroundResBean, Int) -> Unit) {
        onClickRes = listener
    }

    fun setOnAddColor(listener: (Int) -> Unit) {
        onAddColor = listener
    }

    fun SetSelectedId(selectedId: Int) {
        this.selectedId = selectedId
        // The sel flags are changed in place and DIFF ignores them, so only the full refresh below
        // redraws the marks.
        currentList.forEachIndexed { index, item -> item.sel = index == selectedId }
        notifyDataSetChanged()
    }

    fun GetSelectedId(): Int = selectedId

    fun clearSel() {
        currentList.forEach { it.sel = false }
        selectedId = -1
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundResViewHolder =
        BackgroundResViewHolder(LayoutBackgroundListResItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BackgroundResViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // This list never shows the delete button.
        holder.binding.deleteButton.visibility = android.view.View.GONE
        holder.binding.root.setOnClickListener {
            // The position is read at click time because the bound position may be stale;
            // NO_POSITION during a removal drops the tap.
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            if (item.type == BackgroundTabEnum.Add) {
                // The Add row leaves the selection alone: the palette opens at the tapped row, and
                // each picked colour goes to onAddColor.
                ColorPalettePopupDialog(it.context).apply {
                    setOnItemClick { color -> onAddColor?.invoke(color) }
                }.showPop(it)
                return@setOnClickListener
            }
            SetSelectedId(pos)
            // imgRes is 0 for colours that have no built-in drawable.
            onClickRes?.invoke(item, item.imgRes)
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<BackgroundResBean>() {
            override fun areItemsTheSame(oldItem: BackgroundResBean, newItem: BackgroundResBean) =
                oldItem.type == newItem.type && oldItem.imgRes == newItem.imgRes && oldItem.colorValue == newItem.colorValue
            override fun areContentsTheSame(oldItem: BackgroundResBean, newItem: BackgroundResBean) =
                areItemsTheSame(oldItem, newItem)
        }
    }
}
