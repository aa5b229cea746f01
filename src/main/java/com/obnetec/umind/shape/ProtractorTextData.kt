package com.obnetec.umind.shape

import java.io.Serializable

/**
 * The measured angle of a protractor shape: its label, the arc centre, the two edge angles in
 * degrees, the arc radius and the edge length.
 */
data class ProtractorTextData(
    val text: String,
    var centerX: Float,
    var centerY: Float,
    val startLineAngle: Float,
    val endLineAngle: Float,
    val drawRadius: Float,
    val arrowStartHeight: Float
) : Serializable
