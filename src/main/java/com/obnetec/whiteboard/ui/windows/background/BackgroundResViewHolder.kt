/*
 * Binds one BackgroundResBean to a row. It clears the image, then fills it according to the item's
 * type, and shows the sel mark; only the Add item shows its name.
 */
package com.obnetec.whiteboard.ui.windows.background

import android.graphics.Color
import android.view.View
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnetec.whiteboard.databinding.LayoutBackgroundListResItemBinding
import java.io.File

/**
 * Row of a background list: the colour, pattern or picture, a mark when selected.
 */
class BackgroundResViewHolder(val binding: LayoutBackgroundListResItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(item: BackgroundResBean) {
        val image = binding.image
        // Holders are reused, so the previous row's picture and colour are cleared first.
        image.setImageDrawable(null)
        image.setBackgroundColor(Color.TRANSPARENT)
        binding.tvName.visibility = if (item.type == BackgroundTabEnum.Add) View.VISIBLE else View.GONE
        when (item.type) {
            // A "#" value wins over a drawable, so preset colours draw as a flat colour.
            BackgroundTabEnum.Color -> if (item.colorValue.startsWith("#")) {
                image.setBackgroundColor(item.colorValue.toColorInt())
            } else if (item.imgRes != 0) {
                image.setImageResource(item.imgRes)
            }
            // Imported pictures load from the file path, and network pictures load from the
            // address.
            BackgroundTabEnum.PicturePath -> Glide.with(image).load(File(item.colorValue)).into(image)
            BackgroundTabEnum.NetImageUrl -> Glide.with(image).load(item.colorValue).into(image)
            BackgroundTabEnum.Add -> Unit
            else -> if (item.imgRes != 0) image.setImageResource(item.imgRes)
        }
        // INVISIBLE keeps the mark's space, so every row keeps the same size.
        binding.sel.visibility = if (item.sel) View.VISIBLE else View.INVISIBLE
    }
}
