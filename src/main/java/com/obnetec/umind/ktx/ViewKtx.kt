package com.obnetec.umind.ktx

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

/** A colour resource id (positive) resolved to its colour; any other value is a colour already. */
fun Int.toColor(): Int = if (this > 0) ContextCompat.getColor(Utils.getApp(), this) else this

/** Where this view's parent sits on the screen, so raw touch coordinates can be put in the parent's. */
fun View.parentOriginOnScreen(): IntArray {
    val location = IntArray(2)
    (parent as? View)?.getLocationOnScreen(location)
    return location
}

/** The contact size of a pointer, on the scale the pen touch ranges use. */
fun touchSize(event: MotionEvent, index: Int): Float = event.getSize(index) * 1000f

/** Clicks closer together than interval ms after the last one taken are dropped. */
fun View.setThrottleClickListener(interval: Long = 500, block: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= interval) {
            last = now
            block(it)
        }
    }
}

/** A click calls onClick; a second click soon after calls onDoubleClick instead. */
fun View.setOnPlusDoubleClickListener(onClick: (View) -> Unit, onDoubleClick: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last <= ViewConfiguration.getDoubleTapTimeout()) {
            last = 0L
            onDoubleClick(it)
        } else {
            last = now
            onClick(it)
        }
    }
}

/**
 * Touch handling with a long press: down reports where it started; held past the long-press
 * time it is a long click, released before it is a click; up is reported either way.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setOnClickAndLongClick(
    onClick: () -> Unit,
    onTouchDown: (Float, Float) -> Unit,
    onLongClick: () -> Unit,
    onTouchUp: () -> Unit
) {
    var longClicked = false
    val longPress = Runnable {
        longClicked = true
        onLongClick()
    }
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                longClicked = false
                onTouchDown(event.x, event.y)
                v.postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_UP -> {
                v.removeCallbacks(longPress)
                if (!longClicked) onClick()
                onTouchUp()
            }
            MotionEvent.ACTION_CANCEL -> {
                v.removeCallbacks(longPress)
                onTouchUp()
            }
        }
        true
    }
}
