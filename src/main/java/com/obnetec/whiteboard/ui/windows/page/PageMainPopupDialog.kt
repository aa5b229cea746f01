package com.obnetec.whiteboard.ui.windows.page

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnetec.umind.ktx.setLangString
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindPageMianPopViewBinding
import com.obnetec.whiteboard.ktx.getDp
import com.obnetec.whiteboard.ui.windows.BasePopupWindow
import org.greenrobot.eventbus.EventBus

/**
 * Page strip of the main menu: page thumbnails (tap to go, delete, drag to reorder) and the way to
 * the all-pages dialog.
 */
class PageMainPopupDialog(context: Context) : BasePopupWindow(context) {
    private val binding = LayoutUmindPageMianPopViewBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        setPopupView(getDp(560), getDp(150), binding.root)
        binding.listPage.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PageListController(binding.listPage, true) { dismiss() }
        binding.tvAllPage.setLangString("all_page")
        binding.tvAllPage.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.OpenPageAllDialogEvent())
            dismiss()
        }
    }
}

/**
 * Joins a page list to the pages: fills it from PageManagerKit, marks the current page, and turns
 * taps, deletes and drags into the page events the activity handles. Page numbers are 1-based.
 */
internal class PageListController(
    private val list: androidx.recyclerview.widget.RecyclerView,
    isMain: Boolean,
    private val onSelected: () -> Unit
) : PageListAdapter.OnItemClickListener {
    private val adapter = PageListAdapter(this, isMain)
    private val touchHelper = androidx.recyclerview.widget.ItemTouchHelper(object :
        androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback(
            androidx.recyclerview.widget.ItemTouchHelper.LEFT or androidx.recyclerview.widget.ItemTouchHelper.RIGHT or
                    androidx.recyclerview.widget.ItemTouchHelper.UP or androidx.recyclerview.widget.ItemTouchHelper.DOWN, 0
        ) {
        override fun isLongPressDragEnabled() = false
        override fun onMove(
            recyclerView: androidx.recyclerview.widget.RecyclerView,
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            target: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            adapter.data.add(to, adapter.data.removeAt(from))
            adapter.notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(
            recyclerView: androidx.recyclerview.widget.RecyclerView,
            viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        ) {
            super.clearView(recyclerView, viewHolder)
            val newList = adapter.data.toMutableList()
            PageManagerKit.flushPageList(newList)
            val current = newList.indexOfFirst { it.sel }.coerceAtLeast(0)
            EventBus.getDefault().post(MessageEvent.PageSequenceChangeEvent(current, newList))
            adapter.notifyDataSetChanged()
        }
    })

    init {
        list.adapter = adapter
        touchHelper.attachToRecyclerView(list)
        adapter.onItemClick = { pageNo ->
            EventBus.getDefault().post(MessageEvent.PageSelectIndexEvent(pageNo))
            onSelected()
        }
        adapter.onItemDelClick = { pageNo ->
            PageManagerKit.delPage(pageNo) { pageInfo, index, count ->
                EventBus.getDefault().post(MessageEvent.PageChangeEvent(pageInfo, index, count))
            }
            // delPage stored the board already; it may still show the deleted page.
            load(false)
        }
        load()
    }

    fun load(store: Boolean = true) {
        PageManagerKit.updatePreview(store)
        val pages = PageManagerKit.getPages()
        val current = PageManagerKit.getCurrPageIndex()
        pages.forEachIndexed { index, page -> page.sel = index + 1 == current }
        adapter.setData(pages)
    }

    override fun onItemClick(position: Int) {}

    override fun onItemTouchDrag(position: Int) {
        list.findViewHolderForAdapterPosition(position)?.let { touchHelper.startDrag(it) }
    }
}
