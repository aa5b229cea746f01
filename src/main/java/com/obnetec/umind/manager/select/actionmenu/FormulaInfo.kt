package com.obnetec.umind.manager.select.actionmenu

import android.graphics.Bitmap
import java.io.Serializable

/**
 * A formula as text with the look it is rendered in. The bitmap is the rendering and is not
 * serialized: a saved board keeps its bytes in the shape and rebuilds it from them.
 */
class FormulaInfo(
    var formula: String,
    @Transient var bitmap: Bitmap?,
    var color: Int,
    var fontSize: Float
) : Serializable
