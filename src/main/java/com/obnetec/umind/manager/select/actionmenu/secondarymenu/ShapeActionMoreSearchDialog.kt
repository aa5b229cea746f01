/*
 * Builds one row per search engine when constructed. A tap on a row closes the popup and asks the
 * selection manager for the query, then posts an OpenBrowser event on EventBus with that engine's
 * URL for the query. Closing the popup for any reason runs the exit callback that setOnExitDialog
 * stores.
 */
package com.obnetec.umind.manager.select.actionmenu.secondarymenu

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.obnetec.umind.R
import com.obnetec.umind.base.OpenBrowser
import com.obnetec.umind.base.SearchEngine
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.SelectorShapeManager
import org.greenrobot.eventbus.EventBus

/**
 * Search engines for the selected text, or for the address of the selected image once it is
 * uploaded; the result page opens in the browser window.
 */
class ShapeActionMoreSearchDialog(
    val context: Context,
    private val selectorShapeManager: SelectorShapeManager
) : PopupWindow(context) {
    private var onExitDialog: (() -> Unit)? = null

    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = LayoutInflater.from(context)
        val list = inflater.inflate(R.layout.dialog_shape_action_search_more, null, false) as LinearLayout
        ENGINES.forEach { engine ->
            val item = inflater.inflate(R.layout.item_shape_action_size, list, false) as TextView
            item.text = engine.getEnginName()
            // Each row captures its own engine, so a tap searches with that engine only.
            item.setOnClickListener { onSearch(engine) }
            list.addView(item)
        }
        contentView = list
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setOnDismissListener { onExitDialog?.invoke() }
    }

    private fun onSearch(engine: SearchEngine) {
        // Dismissing first fires the dismiss listener, so the exit callback runs before the search
        // request is made.
        dismiss()
        selectorShapeManager.onSearch { query ->
            EventBus.getDefault().post(OpenBrowser(engine.createEnginUrl(query)))
        }
    }

    fun showDialog(view: View, rect: Rect) {
        showAtLocation(view, Gravity.NO_GRAVITY, rect.left, rect.bottom + getDp(8))
    }

    fun setOnExitDialog(onExitDialog: () -> Unit) {
        this.onExitDialog = onExitDialog
    }

    companion object {
        /**
         * The list is created once with the class and shared by every instance; its order is the
         * row order.
         */
        private val ENGINES = listOf(SearchEngine.Bing(), SearchEngine.Google(), SearchEngine.Baidu(), SearchEngine.WikiPedia())
    }
}
