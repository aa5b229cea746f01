package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Point
import android.view.View

enum class FloatingAnimationType {
    /** Moves only, the size stays. */
    MOVE_SAMPLE_MOVE,
    /** Moves and resizes. */
    MOVE_ZOOM,
    /** Shows the window, moving and fading in. */
    ENTRANCE_MOVE_FADE,
    /** Jumps to the target at once. */
    ENTRANCE_NONE,
    /** Moves and fades out, the window ends invisible. */
    EXEUNT_MOVE_FADE,
    /** Fades out in place, the window ends invisible. */
    EXEUNT_FADE
}

/**
 * One animation of a floating window from [from] (null: where it is now) to [to].
 */
data class FloatingAnimation(
    val from: FloatingPosition?,
    val to: FloatingPosition,
    val type: FloatingAnimationType,
    val durationMs: Int = 200
)

/**
 * Runs [anim] on this window: x, y, width and height (and alpha for the fading types) go from the
 * start to the target, then [onEnd] runs.
 */
fun View.addAnimation(anim: FloatingAnimation, onEnd: (() -> Unit)? = null) {
    val from = anim.from ?: FloatingPosition(x.toInt(), y.toInt(), width, height)
    val to = when (anim.type) {
        FloatingAnimationType.MOVE_SAMPLE_MOVE -> anim.to.copy(sizeX = from.sizeX, sizeY = from.sizeY)
        FloatingAnimationType.EXEUNT_FADE -> from
        else -> anim.to
    }
    val fadeIn = anim.type == FloatingAnimationType.ENTRANCE_MOVE_FADE
    val fadeOut = anim.type == FloatingAnimationType.EXEUNT_MOVE_FADE || anim.type == FloatingAnimationType.EXEUNT_FADE
    if (fadeIn) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    fun apply(f: Float) {
        x = from.positionX + (to.positionX - from.positionX) * f
        y = from.positionY + (to.positionY - from.positionY) * f
        val w = (from.sizeX + (to.sizeX - from.sizeX) * f).toInt()
        val h = (from.sizeY + (to.sizeY - from.sizeY) * f).toInt()
        layoutParams?.let {
            if (it.width != w || it.height != h) {
                it.width = w
                it.height = h
                layoutParams = it
            }
        }
        if (fadeIn) alpha = f
        if (fadeOut) alpha = 1f - f
    }
    if (anim.type == FloatingAnimationType.ENTRANCE_NONE || anim.durationMs <= 0) {
        apply(1f)
        onEnd?.invoke()
        return
    }
    ValueAnimator.ofFloat(0f, 1f).apply {
        duration = anim.durationMs.toLong()
        addUpdateListener { apply(it.animatedValue as Float) }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                apply(1f)
                if (fadeOut) {
                    visibility = View.INVISIBLE
                    alpha = 1f
                }
                onEnd?.invoke()
            }
        })
        start()
    }
}

/**
 * Resizes this window to the size of [newPos]. A negative position keeps [anchor] (a screen point
 * inside the window) at the same relative place, so the window grows or shrinks around it.
 */
fun View.changeSize(anchor: Point, newPos: FloatingPosition, onEnd: () -> Unit) {
    val loc = IntArray(2)
    getLocationOnScreen(loc)
    val fx = if (width > 0) (anchor.x - loc[0]).toFloat() / width else 0.5f
    val fy = if (height > 0) (anchor.y - loc[1]).toFloat() / height else 0.5f
    val newX = if (newPos.positionX < 0) (x + fx * (width - newPos.sizeX)).toInt() else newPos.positionX
    val newY = if (newPos.positionY < 0) (y + fy * (height - newPos.sizeY)).toInt() else newPos.positionY
    addAnimation(
        FloatingAnimation(null, FloatingPosition(newX, newY, newPos.sizeX, newPos.sizeY), FloatingAnimationType.MOVE_ZOOM),
        onEnd
    )
}
