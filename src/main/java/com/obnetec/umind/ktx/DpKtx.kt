/*
 * Conversions use the system display density. Int forms round to nearest, so 3 dp at density 1.5
 * gives 5.
 */
package com.obnetec.umind.ktx

import android.content.res.Resources
import kotlin.math.roundToInt

/** dp to pixels. */
fun getDp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Not rounded: 3 dp at density 1.5 stays 4.5.
 */
fun getDp(value: Float): Float = value * Resources.getSystem().displayMetrics.density

@JvmName("intGetDp")
fun Int.getDp(): Int = getDp(this)

val Int.getDp: Int
    get() = getDp(this)

val Int.dp: Int
    @JvmName("intDp") get() = getDp(this)
