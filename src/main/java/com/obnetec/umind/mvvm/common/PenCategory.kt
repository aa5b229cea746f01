package com.obnetec.umind.mvvm.common

/** The kind of pen: plain, mask, marker or AI. */
enum class PenCategory {
    TYPE_DEF, TYPE_MASK, TYPE_MAKER, TYPE_AI
}
