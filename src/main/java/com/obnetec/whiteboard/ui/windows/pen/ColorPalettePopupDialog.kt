package com.obnetec.whiteboard.ui.windows.pen

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.obnetec.whiteboard.databinding.LayoutUmindColorPalettePopupViewBinding
import com.obnetec.whiteboard.ui.windows.BasePopupWindow

/**
 * Palette of custom colours (hues in four shades, then greys). A pick reports the ARGB colour and
 * closes the palette.
 */
class ColorPalettePopupDialog(context: Context) : BasePopupWindow(context) {
    private val binding = LayoutUmindColorPalettePopupViewBinding.inflate(LayoutInflater.from(context), null, false)
    private val adapter = PenColorAdapter()
    private var onItemClick: ((Int) -> Unit)? = null

    init {
        val density = context.resources.displayMetrics.density
        setPopupView((8 * 34 * density + 16 * density).toInt(), (6 * 34 * density + 16 * density).toInt(), binding.root)
        binding.colorList.adapter = adapter
        adapter.submitList(COLORS.map { PenColorBean(it) })
        adapter.setOnItemClick { color ->
            onItemClick?.invoke(color)
            dismiss()
        }
    }

    fun setOnItemClick(listener: (color: Int) -> Unit) {
        onItemClick = listener
    }

    /** Toggles the palette in the middle of the anchor's window. */
    override fun showPop(v: View) {
        if (isShowing) {
            dismiss()
        } else {
            showAtLocation(v, Gravity.CENTER, 0, 0)
        }
    }

    private companion object {
        val COLORS: List<Int> = buildList {
            val shades = listOf(floatArrayOf(1f, 0.35f), floatArrayOf(1f, 0.7f), floatArrayOf(0.8f, 1f), floatArrayOf(0.35f, 1f))
            for (shade in shades) {
                for (i in 0 until 8) add(Color.HSVToColor(floatArrayOf(i * 45f, shade[0], shade[1])))
            }
            for (i in 0 until 8) add(Color.rgb(i * 255 / 7, i * 255 / 7, i * 255 / 7) or 0xFF000000.toInt())
            for (i in 0 until 8) add(Color.HSVToColor(floatArrayOf(i * 45f + 22.5f, 1f, 1f)))
        }
    }
}
