/*
 * Popup holding an 8 x 8 grid view under a label. Each touch on the grid turns its position into a
 * rows x columns size, shows it in the label and redraws the marked cells. Lifting the finger
 * passes that size to the setOnSelect listener and dismisses the popup. GridView is an inner class
 * so it can reach the binding, the listener and dismiss.
 */
package com.obnetec.whiteboard.ui.windows

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.obnetec.whiteboard.databinding.LayoutCreateFormShapePopViewBinding

/**
 * Table picker: sliding over the grid marks rows x columns, lifting the finger on a cell picks
 * that size and closes the popup.
 */
class CreateFormPopDialog(context: Context) : BasePopupWindow(context) {
    private val binding = LayoutCreateFormShapePopViewBinding.inflate(LayoutInflater.from(context), null, false)
    private var onSelect: ((Int, Int) -> Unit)? = null
    private val grid = GridView(context)

    init {
        val density = context.resources.displayMetrics.density
        // Width is the 192 dp grid plus 16 dp, and height is the grid plus 48 dp; at density 2
        // that is 416 x 480 px.
        setPopupView((CELLS * CELL_DP * density + 16 * density).toInt(), (CELLS * CELL_DP * density + 48 * density).toInt(), binding.root)
        binding.container.addView(grid, ViewGroup.LayoutParams(-1, -1))
    }

    /** [listener] gets the picked number of rows and columns. */
    fun setOnSelect(listener: (row: Int, column: Int) -> Unit) {
        onSelect = listener
    }

    private inner class GridView(context: Context) : View(context) {
        private var rows = 0
        private var columns = 0
        private val line = Paint().apply { color = 0xFFBDBDBD.toInt(); style = Paint.Style.STROKE }
        private val fill = Paint().apply { color = 0x661E88E5 }

        override fun onDraw(canvas: Canvas) {
            // Cells are square and sized from the shorter side, so the grid never overflows the
            // view.
            val cell = width.coerceAtMost(height) / CELLS.toFloat()
            for (r in 0 until CELLS) for (c in 0 until CELLS) {
                val l = c * cell
                val t = r * cell
                if (r < rows && c < columns) canvas.drawRect(l, t, l + cell, t + cell, fill)
                canvas.drawRect(l, t, l + cell, t + cell, line)
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val cell = width.coerceAtMost(height) / CELLS.toFloat()
            // Before layout the size is zero, so the touch is refused.
            if (cell <= 0f) return false
            // Positions are clamped to 1..8. With 48 px cells, a touch at (130, 60) gives 3
            // columns and 2 rows, shown as "2 x 3".
            columns = (event.x / cell).toInt().coerceIn(0, CELLS - 1) + 1
            rows = (event.y / cell).toInt().coerceIn(0, CELLS - 1) + 1
            binding.text.text = "$rows x $columns"
            invalidate()
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                onSelect?.invoke(rows, columns)
                dismiss()
            }
            return true
        }
    }

    private companion object {
        const val CELLS = 8
        const val CELL_DP = 24
    }
}
