package com.obnetec.umind.mvvm.vm

import com.obnetec.umind.mvvm.common.PenInfoState
import com.obnetec.umind.mvvm.common.PenType

/** Tells from a touch's contact size which tool it is, by the thresholds the user set. */
object TouchInterceptorKit {

    fun onTouchPenInterceptor(major: Float, major2: Float): PenType =
        PenManagerKit.penManager.touchRange.getTouchType(maxOf(major, major2))

    /** The settings of the pen the contact size selects; null for the eraser and the finger. */
    fun onTouchPenInterceptor(major: Float): PenInfoState? =
        when (onTouchPenInterceptor(major, major)) {
            PenType.TYPE_FINE, PenType.TYPE_THICK -> PenManagerKit.getPenInfo(onTouchPenInterceptor(major, major))
            else -> null
        }
}
