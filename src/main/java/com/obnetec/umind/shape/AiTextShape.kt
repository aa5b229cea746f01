package com.obnetec.umind.shape

import com.obnetec.umind.constant.Constant
import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerRectF

/**
 * Text put on the board by the AI pen or a stroke-to-text action: a text box in the default font
 * size over the rect of the strokes it replaces.
 */
class AiTextShape(text: String, rectF: SerRectF, paint: SerPaint) :
    TextEditShape(text, rectF, TextEditShape.DEF_FONT_SIZE, paint) {

    companion object {
        /** Text boxes stay between these x positions and never grow wider than MAX_TEXT_WIDTH. */
        val MAX_LEFT_X: Float
            get() = Constant.GlobalConstant.WIDTH * 0.05f
        val MAX_RIGHT_X: Float
            get() = Constant.GlobalConstant.WIDTH * 0.95f
        val MAX_TEXT_WIDTH: Float
            get() = Constant.GlobalConstant.WIDTH * 0.6f
    }
}
