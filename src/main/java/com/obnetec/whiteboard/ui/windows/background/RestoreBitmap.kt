package com.obnetec.whiteboard.ui.windows.background

import android.graphics.Bitmap

/**
 * Same tab-to-creator mapping as restoreBackgroundOnCancel, so changes should be made in both.
 * Returns null when the creator fails.
 */
private suspend fun Background2Dialog.restoreBitmap(bgRes: BackgroundResBean): Bitmap? {
    return when (bgRes.type) {
        BackgroundTabEnum.Shape -> createShapeBitmap(context, bgRes, originalBackgroundColor)
        BackgroundTabEnum.Color -> createColorBitmap(originalBackgroundColor)
        BackgroundTabEnum.PicturePath -> createPicturePathBitmap(bgRes)
        else -> createPictureBitmap(context, bgRes)
    }
}
