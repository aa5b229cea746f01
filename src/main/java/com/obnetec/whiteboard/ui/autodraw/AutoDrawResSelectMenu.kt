/*
 * Popup listing the AutoDraw result images in a row, each shown with its file name as a label.
 * Tapping an item passes that file path and the strokes' rect to the select callback, then closes
 * the popup. Every way of closing, whether by a pick, the close button or an outside dismissal,
 * ends in the single dismiss listener that calls the exit callback. The popup is placed against
 * the strokes' rect, to the right of the strokes.
 */
package com.obnetec.whiteboard.ui.autodraw

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.windows.BasePopupWindow
import java.io.File

/**
 * Row of AutoDraw pictures beside the strokes they were found for. Picking one hands its file and
 * the strokes' rect on; closing the row in any way reports the exit.
 */
class AutoDrawResSelectMenu(
    private val activity: Activity,
    items: List<String>,
    private val rect: SerRectF
) : BasePopupWindow(activity) {

    /**
     * Both callbacks stay null until set. A tap before then still closes the popup but reports
     * nothing.
     */
    private var onExit: (() -> Unit)? = null
    private var onSelect: ((String, SerRectF) -> Unit)? = null

    init {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_auto_draw_res_select_menu, null)
        val list = view.findViewById<LinearLayout>(R.id.list)
        for (path in items) {
            val item = inflater.inflate(R.layout.item_auto_draw_res, list, false)
            // decodeFile returns null for an unreadable file, which leaves that item's image
            // empty.
            item.findViewById<ImageView>(R.id.iv_auto_draw).setImageBitmap(BitmapFactory.decodeFile(path))
            // For example, "/cache/cat.png" is labelled "cat".
            item.findViewById<TextView>(R.id.tv_auto_draw).text = File(path).nameWithoutExtension
            item.setOnClickListener {
                // Select runs before dismiss, so the caller learns the pick before the exit
                // callback fires.
                onSelect?.invoke(path, rect)
                dismiss()
            }
            list.addView(item)
        }
        view.findViewById<View>(R.id.close_view).setOnClickListener { dismiss() }
        setPopupView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, view)
        // This also fires after a pick, so onExit follows every onSelect.
        setOnDismissListener { onExit?.invoke() }
    }

    fun setOnExit(block: () -> Unit) {
        onExit = block
    }

    fun setOnSelectAutoDraw(block: (path: String, rect: SerRectF) -> Unit) {
        onSelect = block
    }

    override fun showPop(v: View) {
        // With TOP|START gravity the popup's top-left corner goes to (rect.right, rect.top), which
        // is the strokes' top-right corner. The float coordinates are truncated.
        showAtLocation(v, Gravity.TOP or Gravity.START, rect.right.toInt(), rect.top.toInt())
    }
}
