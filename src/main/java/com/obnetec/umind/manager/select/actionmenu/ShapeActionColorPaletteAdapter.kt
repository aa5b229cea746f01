/*
 * Lists colour swatches in a RecyclerView ListAdapter. Glide loads either a palette icon or a
 * colour drawable into each row. A tap on a row goes to one of two callbacks that the owner sets:
 * a palette row opens more colours, and any other row reports its colour.
 */
package com.obnetec.umind.manager.select.actionmenu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obnetec.umind.databinding.ItemShapeActionColorPaletteBinding

/**
 * ShapeActionColorPalette 颜色列表适配器
 */
class ShapeActionColorPaletteAdapter() :
    ListAdapter<ColorPaletteData, ShapeActionColorPaletteAdapter.ShapeActionColorPaletteViewHolder>(
        DIFF_CALLBACK
    ) {
    /**
     * Receives color_2 of a tapped non-palette item; while this is null, such taps do nothing.
     */
    var onChangeColor: ((Int) -> Unit)? = null
    var onShowMoreColorPalette: (() -> Unit)? = null


    companion object {

        /**
         * Both checks use equals, so an item whose fields change counts as removed and inserted
         * rather than changed.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<ColorPaletteData> =
            object : DiffUtil.ItemCallback<ColorPaletteData>() {
                override fun areItemsTheSame(
                    oldItem: ColorPaletteData,
                    newItem: ColorPaletteData,
                ): Boolean = oldItem == newItem

                override fun areContentsTheSame(
                    oldItem: ColorPaletteData,
                    newItem: ColorPaletteData,
                ): Boolean = oldItem == newItem

            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShapeActionColorPaletteViewHolder {
        val binding = ItemShapeActionColorPaletteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ShapeActionColorPaletteViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ShapeActionColorPaletteViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // The listener captures the item bound at this position and is replaced on every rebind.
        holder.itemView.setOnClickListener {
            if (item.isPalette) {
                onShowMoreColorPalette?.invoke()
            } else {
                onChangeColor?.invoke(item.color_2)
            }
        }
    }


    class ShapeActionColorPaletteViewHolder(val binding: ItemShapeActionColorPaletteBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ColorPaletteData) {
            // isPalette picks between the palette resource and the item's colour drawable as the
            // image source.
            Glide
                .with(binding.colorItem)
                .load(if (item.isPalette) item.colorPaletteRes else item.colorDrawable)
                .into(binding.colorItem)
        }
    }
}
