package com.obnetec.umind.manager

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import com.obnetec.umind.view.Whiteboard

/**
 * Colour pick mode of the whiteboard (status EDIT_BACKGROUND_COLOR): reports the colour shown
 * under the finger, the drawing over the background, when the finger lifts.
 */
class ColorPickupManager(val context: Context, val whiteboard: Whiteboard) {

    private var colorChangeListener: ((Int) -> Unit)? = null

    fun setColorChangeListener(listener: (Int) -> Unit) {
        colorChangeListener = listener
    }

    fun onTouchEvent(event: MotionEvent) {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            colorChangeListener?.invoke(getColor(event.x.toInt(), event.y.toInt()))
        }
    }

    /**
     * The background pixel (the background is stretched over the board) with the drawing's pixel
     * blended over it by its alpha.
     */
    private fun getColor(x: Int, y: Int): Int {
        val board = whiteboard.bitmap
        val bg = whiteboard.bgBitmap
        var color = Color.WHITE
        if (bg != null && board != null && board.width > 0 && board.height > 0) {
            val bx = (x.toLong() * bg.width / board.width).toInt().coerceIn(0, bg.width - 1)
            val by = (y.toLong() * bg.height / board.height).toInt().coerceIn(0, bg.height - 1)
            color = bg.getPixel(bx, by)
        }
        if (board != null && x in 0 until board.width && y in 0 until board.height) {
            val top = board.getPixel(x, y)
            val a = Color.alpha(top) / 255f
            color = Color.rgb(
                (Color.red(top) * a + Color.red(color) * (1 - a)).toInt(),
                (Color.green(top) * a + Color.green(color) * (1 - a)).toInt(),
                (Color.blue(top) * a + Color.blue(color) * (1 - a)).toInt()
            )
        }
        return color
    }
}
