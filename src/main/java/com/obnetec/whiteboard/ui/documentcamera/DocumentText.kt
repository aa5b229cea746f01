package com.obnetec.whiteboard.ui.documentcamera

import android.graphics.Rect

/** Text read from a document and where it stood, on its way to the board. */
data class DocumentText(val text: String, val box: Rect)
