/*
 * A RecyclerView adapter that shows page thumbnails, each with a 1-based page number, a delete
 * button, tap-to-select and long-press drag. Rows come from the shared `data` list, which setData
 * replaces as a whole. Selection is kept in each PageInfo's `sel` flag: a tap sets it on that row,
 * clears it on the others, and the bind step picks the frame drawable from it. Taps and deletes go
 * out through the lambda properties, while long presses go to OnItemClickListener.onItemTouchDrag.
 * Row height is recomputed on every bind.
 */
package com.obnetec.whiteboard.ui.windows.page

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.page_manager.PageInfo
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.databinding.LayoutPageListItemViewBinding
import com.obnetec.whiteboard.ktx.getDp

class PageListAdapter(private var onItemClickListener: OnItemClickListener,
private val isMain: Boolean
) :
    RecyclerView.Adapter<PageListAdapter.PageListItemViewHolder>() {
    val data: MutableList<PageInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageListItemViewHolder {
        val binding = LayoutPageListItemViewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return PageListItemViewHolder(binding)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: PageListItemViewHolder, position: Int) {
        // The shown number is 1-based, so position 0 is labelled "1" and this value is also what
        // onItemClick and the delete callback receive.
        val pageCurIndex = holder.absoluteAdapterPosition + 1
        holder.bind(data[position], pageCurIndex,onItemClickListener)
        // Deletion is ignored while only one page is left, so the list never reaches zero pages
        // through this button.
        holder.onItemDelClick = {
            if (data.size > 1) onItemDelClick?.invoke(it)
        }
        holder.itemView.setOnClickListener {
            setItemChoose(position)
            onItemClick?.invoke(pageCurIndex)
        }
        // 设置高度
        val context = holder.itemView.context
            val widthPixels = context.resources.displayMetrics.widthPixels
            // Width rule example: for a non-main list on a screen 1200 px wide that differs from
            // Constant.GlobalConstant.width, w = 1200 * 0.7 / 3 = 280 px.
            val w = if (isMain) 96.getDp() else  if (widthPixels != Constant.GlobalConstant.width) (widthPixels * 0.7f / 3).toInt() else 261.getDp()
            // Height is 0.6 of w, so 280 px gives 168 px; only the height is applied to the row.
            val h = (w * 0.6).toInt()
            holder.itemView.layoutParams.height = h
    }

    /**
     * 设置选中
     * */
    private fun setItemChoose(position: Int){
        // Each entry is rewritten and each row is notified, so every visible row rebinds and
        // redraws its selected or default frame.
        data.forEachIndexed { index, entity ->  entity.sel =  (index == position)
            notifyItemChanged(index)
        }
    }

    var onItemClick: ((Int) -> Unit)? = null
    var onItemDelClick: ((Int) -> Unit)? = null
    var onMoveClickItem: ((Int) -> Unit)? = null

    fun setData(entity: List<PageInfo>) {
        // The caller's elements are copied into `data`, and notifyDataSetChanged rebinds every
        // row.
        if (data.isNotEmpty()) {
            data.clear()
        }
        data.addAll(entity)
        notifyDataSetChanged()
    }

    /**
     * Only onItemTouchDrag is called here, with the adapter position from a long press.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onItemTouchDrag(position: Int)
    }

    class PageListItemViewHolder(val binding: LayoutPageListItemViewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        var onItemDelClick: ((Int) -> Unit)? = null
        @SuppressLint("ClickableViewAccessibility")
        fun bind(item: PageInfo, pageIndex: Int,onItemClickListener: OnItemClickListener) {
            binding.pageIndex.text = pageIndex.toString()
            Glide.with(binding.root.context)
                .load(item.thumbnail)
                .transform(RoundedCorners(ConvertUtils.dp2px(4.5f)))
                .into(binding.img)
            // The foreground frame reflects `sel` at bind time, so it changes only after the row
            // is notified.
            binding.root.foreground = binding.root.context
                .getDrawable(if (item.sel) R.drawable.shape_page_select_bg else R.drawable.shape_page_select_def)
            binding.imgDel.setOnClickListener {
                onItemDelClick?.invoke(pageIndex)
            }
            // Returning true consumes the long press, so it is not also handled as a click.
            binding.root.setOnLongClickListener{
                onItemClickListener.onItemTouchDrag(bindingAdapterPosition)
                true
            }
        }
    }
}
