package com.obnetec.umind.mvvm.vm

import com.obnetec.umind.mvvm.common.PenCategory
import com.obnetec.umind.mvvm.common.PenType
import kotlin.math.roundToInt

/**
 * What the pen panel shows and edits: the active pen's size, alpha (0-255) and the fine and thick
 * colours, plus the mode toggles.
 */
class PenDataStatus {
    var size: Float = 0f
    var alphe: Float = 255f
    var color: Int = 0
    var thickColor: Int = 0
    var penType: PenType = PenType.TYPE_FINE
    var penCategory: PenCategory = PenCategory.TYPE_DEF
    var enablePressure: Boolean = false
    var enableAutoDraw: Boolean = false
    var enableInputText: Boolean = false
    var enableHigh: Boolean = false
    var enableShape: Boolean = false
    var enableSmear: Boolean = false
    var enableMaker: Boolean = false
    var enableBackground: Boolean = false

    /** The alpha as a percentage. */
    val alphe_2: Int
        get() = (alphe * 100f / 255f).roundToInt()

    fun setEnableBackgroundValue(enable: Boolean) {
        enableBackground = enable
        if (enable) enableMaker = false
    }

    fun setEnableMakerValue(enable: Boolean) {
        enableMaker = enable
        if (enable) enableBackground = false
    }

    /** Pressure, shape, auto-draw, text input, highlight and smear exclude each other. */
    private fun only(enable: Boolean, keep: () -> Unit) {
        if (enable) {
            enablePressure = false
            enableShape = false
            enableAutoDraw = false
            enableInputText = false
            enableHigh = false
            enableSmear = false
        }
        keep()
    }

    /** Back to the plain pen: default category, every mode off. */
    fun restoreDefPen() {
        penCategory = PenCategory.TYPE_DEF
        enableMaker = false
        enableBackground = false
        only(true) {}
    }

    fun setEnablePressureValue(enable: Boolean) = only(enable) { enablePressure = enable }

    fun setEnableShapeValue(enable: Boolean) = only(enable) { enableShape = enable }

    fun setEnableAutoDrawValue(enable: Boolean) = only(enable) { enableAutoDraw = enable }

    fun setEnableInputTextValue(enable: Boolean) = only(enable) { enableInputText = enable }

    fun setEnableHighValue(enable: Boolean) = only(enable) { enableHigh = enable }

    fun setEnableSmearValue(enable: Boolean) = only(enable) { enableSmear = enable }
}
