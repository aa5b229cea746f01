package com.obnetec.umind.shape

/**
 * A shape carrying plain text.
 */
class TextShape(var text: String) : BaseShape()
