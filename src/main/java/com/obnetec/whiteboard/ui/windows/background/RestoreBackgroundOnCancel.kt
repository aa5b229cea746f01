/*
 * On cancel, rebuilds the bitmap for the given background from the dialog's original colour and
 * bean, posts it over EventBus to apply to the current board, then drops the preview and resets
 * the selection to the original background.
 */
package com.obnetec.whiteboard.ui.windows.background

import com.blankj.utilcode.util.LogUtils
import com.obnetec.whiteboard.common.MessageEvent
import org.greenrobot.eventbus.EventBus

//处理点击取消时，背景还原的处理
internal suspend fun restoreBackground(bgRes: BackgroundResBean, dialog: Background2Dialog): Unit = with(dialog) {
    try {
        val bitmap = when (bgRes.type) {
            BackgroundTabEnum.Shape -> createShapeBitmap(
                context,
                bgRes,
                originalBackgroundColor
            )

            BackgroundTabEnum.Color -> createColorBitmap(originalBackgroundColor)
            BackgroundTabEnum.PicturePath -> createPicturePathBitmap(bgRes)
            else -> createPictureBitmap(context, bgRes)
        }

        // A failed creator returns here before the state reset, so the preview and the selection
        // stay as they were.
        if (bitmap == null) {
            LogUtils.w("docancel", "位图创建失败！bgType=${bgRes.type}")
            return
        }

        EventBus.getDefault().post(
            MessageEvent.BackgroundEvent(
                bitmap,
                0,
                BackgroundRadius.APPLY_CURRENT
            )
        )
        previewBackground = null
        selectBackground = originalBackground
    } catch (e: Exception) {
        LogUtils.e("docancel", "恢复背景时异常: ${e.message}", e)
    }
}
