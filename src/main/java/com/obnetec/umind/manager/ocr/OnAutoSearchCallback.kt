package com.obnetec.umind.manager.ocr

import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.BaseShape

/** Receives what the AI pen recognised in AutoDraw mode: the query, its box and its strokes. */
interface OnAutoSearchCallback {
    fun onSearch(text: String, box: SerRectF, shapes: List<BaseShape>)
}
