/*
 * Builds a focusable swatch popup once: a six-column grid holding a fixed list of eleven colours
 * followed by one palette entry, sized to fit that grid exactly. showDialog swaps in the colour
 * callback and places the popup. setOnShowMoreColorPalette wraps its handler so this popup closes
 * before it runs. Both only replace callbacks on the one shared adapter, so the last caller's
 * callbacks are the ones used.
 */
package com.obnetec.umind.manager.select.actionmenu

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.umind.R
import com.obnetec.umind.ktx.getDp

/**
 * The swatch row shown under a colour button; the last entry opens the full palette.
 */
class ShapeActionColorPaletteDialog(val context: Context) : PopupWindow(context) {

    private val adapter = ShapeActionColorPaletteAdapter()

    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_shape_action_color_palette, null, false)
        view.findViewById<RecyclerView>(R.id.color_palette).apply {
            layoutManager = GridLayoutManager(context, COLUMNS)
            adapter = this@ShapeActionColorPaletteDialog.adapter
        }
        contentView = view
        width = getDp(28) * COLUMNS + getDp(8)
        // The row count is (n + 6) / 6 with integer division, which equals the ceiling of (n + 1)
        // / 6 for n colours plus the palette entry: 11 colours give 17 / 6 = 2 rows, so 56dp plus
        // 8dp of padding; the width is 6 × 28dp + 8dp = 176dp.
        height = getDp(28) * ((COLORS.size + COLUMNS) / COLUMNS) + getDp(8)
        adapter.submitList(COLORS.map { ColorPaletteData(false, 0, ColorDrawable(it), it) } +
                ColorPaletteData(true, R.drawable.ic_shape_action_color_palette, null, 0))
    }

    fun showDialog(parent: View, rect: Rect, onColor: (Int) -> Unit) {
        adapter.onChangeColor = onColor
        // Centres the popup under the anchor: x is the rect's centre minus half the popup width,
        // and y sits 8dp below the rect's bottom.
        showAtLocation(parent, Gravity.NO_GRAVITY, rect.centerX() - width / 2, rect.bottom + getDp(8))
    }

    fun setOnShowMoreColorPalette(onShow: () -> Unit) {
        adapter.onShowMoreColorPalette = {
            dismiss()
            onShow()
        }
    }

    companion object {
        private const val COLUMNS = 6
        private val COLORS = listOf(
            Color.BLACK, Color.WHITE, Color.RED, Color.parseColor("#FF9800"), Color.YELLOW,
            Color.GREEN, Color.parseColor("#00BCD4"), Color.BLUE, Color.parseColor("#9C27B0"),
            Color.parseColor("#795548"), Color.GRAY
        )
    }
}
