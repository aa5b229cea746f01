/*
 * Inflates the title bar from its layout and exposes its child views for the window to wire up.
 * Touch handling turns a drag on the bar into relative moves. A down stores the raw screen
 * position. Each move reports the change since the previous event through the update-position
 * callback and then stores the new position. Intercepting lets a press that lands on a button
 * become a drag once it passes the touch slop, while shorter presses stay with the button.
 * onThemeChanged reapplies the title colours.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnetec.whiteboard.R

/**
 * Title bar of a floating window: caption, the window buttons, and dragging the bar moves the
 * window (each move hands the distance since the last event to the update-position callback).
 */
class FloatingMaxiBaseTitle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Must stay above the view properties: initialisers run in declaration order, and the lookups
     * below need the inflated children, otherwise the non-null properties fail.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.floating_maxi_base_title, this, true)
    }

    val caption: TextView = findViewById(R.id.caption)
    val custom: ImageView = findViewById(R.id.custom)
    val closeTitle: View = findViewById(R.id.close_title)
    val ai: View = findViewById(R.id.ai)
    val qrCode: View = findViewById(R.id.qr_code)
    val cut: View = findViewById(R.id.cut)
    val placeholder: View = findViewById(R.id.placeholder)
    val middle: View = findViewById(R.id.middle)
    val minimize: View = findViewById(R.id.minimize)
    val maximize: View = findViewById(R.id.maximize)
    val left_2: View = findViewById(R.id.left)
    val right_2: View = findViewById(R.id.right)

    /**
     * Gets deltas in raw screen pixels; for example, a move from raw x 100 to 112 passes preX 12.
     */
    private var updatePosition: ((Float, Float, MotionEvent) -> Unit)? = null
    /**
     * Sees every touch event the bar handles, before the drag logic; its return value is not used.
     */
    private var updateOnTouchEvent: ((MotionEvent) -> Any)? = null
    private var lastRawX = 0f
    private var lastRawY = 0f

    fun setUpdatePosition(callback: (preX: Float, preY: Float, e: MotionEvent) -> Unit) {
        updatePosition = callback
    }

    fun setUpdateOnTouchEvent(callback: (MotionEvent) -> Any) {
        updateOnTouchEvent = callback
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // A drag that starts on a button still moves the window once it really moves.
        when (ev.actionMasked) {
            // Stored here as well, because once the bar intercepts, the gesture's down was never
            // delivered to onTouchEvent, and the first reported delta must run from this point.
            MotionEvent.ACTION_DOWN -> {
                lastRawX = ev.rawX
                lastRawY = ev.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = android.view.ViewConfiguration.get(context).scaledTouchSlop
                // The slop is in pixels; movement within it on both axes leaves the event with the
                // child button.
                if (Math.abs(ev.rawX - lastRawX) > slop || Math.abs(ev.rawY - lastRawY) > slop) return true
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        updateOnTouchEvent?.invoke(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val preX = event.rawX - lastRawX
                val preY = event.rawY - lastRawY
                lastRawX = event.rawX
                lastRawY = event.rawY
                updatePosition?.invoke(preX, preY, event)
            }
        }
        // Consuming every event, the down included, is what makes the later move events reach this
        // view.
        return true
    }

    /**
     * Only entries that are TextViews get the text colour; the safe cast skips the others in the
     * list.
     */
    fun onThemeChanged() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.floating_title))
        val text = ContextCompat.getColor(context, R.color.text_color_style)
        caption.setTextColor(text)
        listOf(ai, qrCode, cut, middle, minimize, maximize, left_2, right_2, closeTitle).forEach {
            (it as? TextView)?.setTextColor(text)
        }
    }
}
