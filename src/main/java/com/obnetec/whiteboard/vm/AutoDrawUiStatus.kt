package com.obnetec.whiteboard.vm

import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.BaseShape

/**
 * Result of an AutoDraw search: the picture files found (local paths), the board rect they would
 * fill, whether the strokes searched for are to be replaced (isDraw) and those strokes.
 */
class AutoDrawUiStatus(
    val items: List<String>,
    val rect: SerRectF,
    val isDraw: Boolean = false,
    val shapes: List<BaseShape>? = null
)
