/*
 * Shows background choices in a RecyclerView and reports taps back to its owner through two
 * callback properties. Items come in through ListAdapter submissions, and the selection is kept
 * both in selectedId and in each item's mutable sel flag. A tap on an Add item calls onClickAdd;
 * any other tap updates the selection, maps shape previews to their full drawables, and passes the
 * result to onClickRes. User-added file items get a delete button that, after confirmation,
 * removes the file from disk and then drops the item from the list.
 */
package com.obnetec.whiteboard.ui.windows.background

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.obnetec.umind.R
import com.obnetec.whiteboard.databinding.LayoutBackgroundListResItemBinding
import com.dorrivan.lang.kit.LangKit
import java.io.File

class BackgroundItemAdapter : ListAdapter<BackgroundResBean, BackgroundResViewHolder>(diffCallback) {

    companion object {
        /**
         * The sel flag is not compared, so a selection change alone produces no diff update; this
         * is why setSelectStyle and clearSel edit items in place and then call
         * notifyDataSetChanged.
         */
        val diffCallback: DiffUtil.ItemCallback<BackgroundResBean> =
            object : DiffUtil.ItemCallback<BackgroundResBean>() {
                override fun areItemsTheSame(
                    oldItem: BackgroundResBean,
                    newItem: BackgroundResBean
                ): Boolean {
                    return oldItem.type == newItem.type
                            && oldItem.imgRes == newItem.imgRes
                            && oldItem.colorValue == newItem.colorValue
                }

                override fun areContentsTheSame(
                    oldItem: BackgroundResBean,
                    newItem: BackgroundResBean
                ): Boolean {
                    return oldItem.type == newItem.type
                            && oldItem.imgRes == newItem.imgRes
                            && oldItem.colorValue == newItem.colorValue
                }
            }
    }

    /**
     * Adapter position of the selected item, or -1 when nothing is selected.
     */
    var selectedId: Int = -1

    //点击背景项的回调
    var onClickRes: ((BackgroundResBean, Int) -> Unit)? = null

    //点击“+”图标，触发onClickAdd回调
    var onClickAdd: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundResViewHolder {
        val binding = LayoutBackgroundListResItemBinding.inflate(LayoutInflater.from(parent.context))
        return BackgroundResViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BackgroundResViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)

        // 设置删除按钮的可见性
        holder.binding.deleteButton.visibility = if (item.isExtraFile) View.VISIBLE else View.GONE

        // 设置删除按钮的点击事件
        holder.binding.deleteButton.setOnClickListener {
            showDeleteConfirmationDialog(
                holder.itemView.context,
                item,
                position
            )
        }

        // 设置设置background的事件
        holder.binding.root.setOnClickListener {
            // The position is read at click time rather than captured at bind time, because
            // deletions and appends can shift items; NO_POSITION means the holder no longer
            // matches an item, so the click is ignored.
            val currentPosition = holder.bindingAdapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                onClick(item, currentPosition)
            }
        }
    }

    private fun showDeleteConfirmationDialog(
        context: Context,
        item: BackgroundResBean,
        position: Int
    ) {
        AlertDialog.Builder(context)
            .setTitle(LangKit.getString("Delete_Confirm"))
            .setMessage(LangKit.getString("Sure_to_delete"))
            .setPositiveButton(
                LangKit.getString("yes")
            ) { _, _ ->
                deleteFile(context, item, position)
            }
            .setNegativeButton(
                LangKit.getString("no"), null
            )
            .show()
    }

    private fun deleteFile(context: Context, item: BackgroundResBean, position: Int) {
        // For deletable items, colorValue holds a file path. A missing file or a failed delete
        // leaves the list unchanged and shows the failure toast.
        val file = File(item.colorValue)
        if (file.exists() && file.delete()) {
            // 更新列表数据
            val newData = currentList.toMutableList()
            newData.remove(item)
            submitList(newData)

            // 显示删除成功的 Toast
            Toast.makeText(
                context, LangKit.getString("Delete_Success"),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // 显示删除失败的 Toast
            Toast.makeText(
                context, LangKit.getString("Delete_Fail"),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    private fun onClick(item: BackgroundResBean, position: Int) {
        when (item.type) {
            BackgroundTabEnum.Add -> {
                onClickAdd?.invoke()
            }
            else -> {
                // A second tap on the already selected Shape item clears the selection and passes
                // back the unmapped item with its own imgRes.
                if (selectedId == position && item.type == BackgroundTabEnum.Shape) {
                    //再次点击已选中的形状背景，把选中状态置回去
                    selectedId = -1
                    clearSel()
                    onClickRes?.invoke(item, item.imgRes)
                } else {
                    //图片用的预览效果图，所以先换成对应的源图
                    setSelectStyle(position)
                    selectedId = position
                    // The mapped item, not the list item, goes to the listener, so it receives the
                    // full shape drawable instead of the preview.
                    val insteadItem = InsteadShapeItem(item)
                    LogUtils.w("ClickBackground", insteadItem.imgRes)
                    onClickRes?.invoke(insteadItem, insteadItem.imgRes)
                }
            }
        }
    }

    /**
     * Maps each of the five preview drawables to its full shape drawable, with an empty colorValue
     * and the tapped item's sel. Any other item is returned as a copy, so the listener gets a
     * separate object from the one in the list.
     */
    private fun InsteadShapeItem(item: BackgroundResBean): BackgroundResBean {
        val insteadItem = when(item.imgRes){
            R.drawable.bg_shape_preview_lattice1 ->{
                BackgroundResBean(R.drawable.bg_shape_lattice1, "",BackgroundTabEnum.Shape, item.sel, false)
            }
            R.drawable.bg_shape_preview_lattice2 ->{
                BackgroundResBean(R.drawable.bg_shape_lattice2, "",BackgroundTabEnum.Shape, item.sel, false)
            }
            R.drawable.bg_shape_preview_lattice3 ->{
                BackgroundResBean(R.drawable.bg_shape_lattice3, "",BackgroundTabEnum.Shape, item.sel, false)
            }
            R.drawable.bg_shape_preview_vertical1 ->{
                BackgroundResBean(R.drawable.bg_shape_vertical1, "",BackgroundTabEnum.Shape, item.sel, false)
            }
            R.drawable.bg_shape_preview_vertical2 ->{
                BackgroundResBean(R.drawable.bg_shape_vertical2, "",BackgroundTabEnum.Shape, item.sel, false)
            }
            else -> item.copy()
        }
        return insteadItem
    }

    //获取选中项的位置
    fun GetSelectedId(): Int {
        return selectedId
    }

    /**
     * Sets the index only; sel flags and the views keep their state until the next redraw.
     */
    public fun SetSelectedId(selectedId: Int) {
        this.selectedId = selectedId
    }

    // 设置选择项
    private fun setSelectStyle(position: Int) {
        // Add items keep their flag. For example, with [Add, A, B] and position 2, A becomes false
        // and B becomes true.
        currentList.forEachIndexed { index, item ->
            if (item.type != BackgroundTabEnum.Add) {
                item.sel = index == position
            }
        }
        notifyDataSetChanged()

    }

    // 清空选择项
    fun clearSel() {
        // Unlike setSelectStyle, this also clears the flag on Add items.
        currentList.forEach {
            it.sel = false
        }
        selectedId = -1
        notifyDataSetChanged()
    }

    // 添加数据
    fun updateImage(newData: List<BackgroundResBean>) {
        // Appends newData to the end of the current items without dropping duplicates; the diff
        // then adds only the new rows.
        val mList = currentList.toMutableList()
        mList.addAll(newData)
        submitList(mList)
    }

}
