package com.obnetec.umind.shape.pressurebrush

import com.obnetec.umind.serialization.SerPaint
import com.obnetec.umind.serialization.SerPath
import java.io.Serializable

/**
 * One segment of a pressure stroke with the paint (width) it was drawn with.
 */
class DrawPathAndPaint(var path: SerPath?, var paint: SerPaint) : Serializable
