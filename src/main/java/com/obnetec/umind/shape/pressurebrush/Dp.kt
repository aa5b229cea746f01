package com.obnetec.umind.shape.pressurebrush

import android.content.res.Resources
import android.util.TypedValue

/**
 * dp to px with the display's density.
 */
@get:JvmName("floatDp")
val Float.dp: Float
    get() = getDp(this)

fun getDp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().displayMetrics)
