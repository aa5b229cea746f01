package com.obnetec.whiteboard.ui.windows.floatingWindow

import com.dorrivan.plug.web.data.ImageAction

/**
 * What a browser web view reports while an image is dragged out of it: the long press on an image,
 * each move of the finger, and the release.
 */
sealed class BrowserActionType {
    data class ImageActionEvent(val action: ImageAction) : BrowserActionType()
    data class UpdateEvent(val x: Float, val y: Float) : BrowserActionType()
    data class ReleaseEvent(val action: ImageAction) : BrowserActionType()
}
