package com.obnetec.umind.mvvm.common

/**
 * One pen's settings. color is a colour resource id when positive, else an ARGB value; alpha is
 * 0-255.
 */
class PenInfoState {
    var size: Float = 3f
    var color: Int = 0
    var alpha: Float = 255f
    var pressure: Boolean = false
}
