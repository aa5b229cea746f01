package com.obnetec.umind.manager.select

import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.BaseShape

/**
 * Posted when selected strokes are recognised as an AutoDraw query: the board shows the pictures
 * found for [text] and the one picked replaces [shapes] inside [rect].
 */
data class AutoDrawEventData(val text: String, val rect: SerRectF, val shapes: List<BaseShape>)
