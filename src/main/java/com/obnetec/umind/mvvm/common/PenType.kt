package com.obnetec.umind.mvvm.common

/** What a touch is taken for, by its contact size. */
enum class PenType {
    TYPE_FINE, TYPE_THICK, TYPE_ERASER, TYPE_FINGER
}
