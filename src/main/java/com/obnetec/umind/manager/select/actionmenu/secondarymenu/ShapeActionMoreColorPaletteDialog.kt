/*
 * Renders a small hue-by-brightness bitmap once and stretches it over an image view. Each touch is
 * mapped back through the same colorAt function that drew the bitmap, so the reported colour
 * matches the fraction of the view under the finger. Moving the finger only updates the preview
 * swatch; the chosen colour goes to the callback on lift, if a callback has been set.
 */
package com.obnetec.umind.manager.select.actionmenu.secondarymenu

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.obnetec.umind.R
import com.obnetec.umind.ktx.getDp

/**
 * The full palette: hue runs left to right, from full colour at the top to black at the bottom; a
 * touch picks the colour under the finger.
 */
class ShapeActionMoreColorPaletteDialog(val context: Context) : PopupWindow(context) {
    private var onChangeColor: ((Int) -> Unit)? = null
    private val preview: View

    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_shape_action_more_color_palette, null, false)
        preview = view.findViewById(R.id.view_color)
        val palette = view.findViewById<ImageView>(R.id.color_palette)
        palette.setImageBitmap(paletteBitmap())
        palette.scaleType = ImageView.ScaleType.FIT_XY
        palette.setOnTouchListener(::onPick)
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onPick(v: View, event: MotionEvent): Boolean {
        // A view that is not laid out yet has zero size, and the division below would give
        // infinity or NaN, so the touch is not consumed.
        if (v.width == 0 || v.height == 0) return false
        val color = colorAt(event.x / v.width, event.y / v.height)
        preview.setBackgroundColor(color)
        // Only the lift reports a colour; returning true below keeps the move and up events coming
        // to this listener.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            onChangeColor?.invoke(color)
        }
        return true
    }

    fun show(view: View, rect: Rect) {
        showAtLocation(view, Gravity.NO_GRAVITY, rect.left, rect.bottom + getDp(8))
    }

    fun setOnChangeColor(onChangeColor: (Int) -> Unit) {
        this.onChangeColor = onChangeColor
    }

    companion object {
        private const val W = 90
        private const val H = 30

        /** Colour at the fractions [fx] (hue) and [fy] (darkness) of the palette, each 0..1. */
        private fun colorAt(fx: Float, fy: Float): Int {
            // Touches outside the view are clamped to its edge. For fx = 0.5 and fy = 0.25 the hue
            // is 180 and the value 0.75, at full saturation.
            val hue = fx.coerceIn(0f, 1f) * 360f
            val value = 1f - fy.coerceIn(0f, 1f)
            // The cap keeps the hue inside the [0, 360) range that HSVToColor takes.
            return Color.HSVToColor(floatArrayOf(hue.coerceAtMost(359.9f), 1f, value))
        }

        private fun paletteBitmap(): Bitmap {
            val bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
            for (x in 0 until W) for (y in 0 until H) {
                // Dividing by W - 1 and H - 1 makes the last column reach hue fraction 1 and the
                // last row reach value 0, which is black.
                bitmap.setPixel(x, y, colorAt(x / (W - 1f), y / (H - 1f)))
            }
            return bitmap
        }
    }
}
