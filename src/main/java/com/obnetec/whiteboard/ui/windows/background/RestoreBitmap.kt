package com.obnetec.whiteboard.ui.windows.background

import android.graphics.Bitmap

/**
 * Same tab-to-creator mapping as restoreBackground, so changes should be made in both.
 * Returns null when the creator fails.
 */
internal suspend fun restoreBitmap(bgRes: BackgroundResBean, dialog: Background2Dialog): Bitmap? = with(dialog) {
    return when (bgRes.type) {
        BackgroundTabEnum.Shape -> createShapeBitmap(context, bgRes, originalBackgroundColor)
        BackgroundTabEnum.Color -> createColorBitmap(originalBackgroundColor)
        BackgroundTabEnum.PicturePath -> createPicturePathBitmap(bgRes)
        else -> createPictureBitmap(context, bgRes)
    }
}
