package com.obnetec.umind.mvvm.common

/** What the AI pen turns handwriting into: text, a shape or an AutoDraw picture. */
enum class AiType {
    TYPE_AI_OCR, TYPE_AI_SHAPE, TYPE_AI_AUTO_DRAW
}
