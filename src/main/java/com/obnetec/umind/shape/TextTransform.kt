package com.obnetec.umind.shape

/**
 * Which case a text shape's next onTransform gives.
 */
enum class TextTransform {
    TYPE_UPPER_CASE,
    TYPE_LOWE_CASE
}
