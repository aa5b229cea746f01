package com.obnetec.whiteboard.ui.menu

/** The recently-used list of the insert popup: a tap repeats the entry, then calls the callback. */
class RecentUseInsertAdapter : RecentUseAdapter() {
    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun onBindViewHolder(holder: RecentUseToolsViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)
        holder.itemView.setOnClickListener {
            item.onClick()
            callback?.invoke()
        }
    }
}
