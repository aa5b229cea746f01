/*
 * Magnifier overlay: onDraw clips to a circle at the lens position and draws the stored bitmap at
 * twice its size about that centre, while onTouchEvent only moves the lens and redraws. Nothing
 * shows until setBitmap is called, and before the first touch the lens sits at the view centre.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Magnifier: a round lens following the finger shows the board snapshot around that point at
 * twice its size. The red button at the top right closes it.
 */
class ZoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var bitmap: Bitmap? = null
    private val radius = resources.displayMetrics.density * 120
    private val scale = 2f
    private var lensX = -1f
    private var lensY = -1f
    private val lensPath = Path()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.DKGRAY
    }
    private val exit = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFFD83A3A.toInt())
        }
    }

    init {
        tag = ZoomView::class.simpleName
        // A FrameLayout skips onDraw by default; without this the lens never appears.
        setWillNotDraw(false)
        val size = (resources.displayMetrics.density * 32).toInt()
        addView(exit, LayoutParams(size, size, android.view.Gravity.TOP or android.view.Gravity.END).apply { marginEnd = size })
    }

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        invalidate()
    }

    fun setOnClickExit(onExit: (View) -> Unit) {
        // The callback gets the overlay itself, not the button, so it can remove the whole
        // magnifier.
        exit.setOnClickListener { onExit(this) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        lensX = event.x
        lensY = event.y
        invalidate()
        // Taking every event keeps the moves coming and keeps them from the views below.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        if (lensX < 0) {
            lensX = width / 2f
            lensY = height / 2f
        }
        lensPath.reset()
        lensPath.addCircle(lensX, lensY, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(lensPath)
        canvas.drawColor(Color.WHITE)
        // Scaling about the lens centre keeps the bitmap pixel under it fixed and doubles
        // distances from it: with the lens at (300, 200), bitmap pixel (350, 200) lands at (400,
        // 200).
        canvas.scale(scale, scale, lensX, lensY)
        canvas.drawBitmap(bmp, 0f, 0f, null)
        canvas.restore()
        canvas.drawCircle(lensX, lensY, radius, borderPaint)
    }
}
