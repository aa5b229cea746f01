/*
 * Turns the dialog's current selection into a background bitmap, saves the choice to shared
 * preferences and posts it over EventBus with the given radius. Which adapters have a selection
 * decides the creator, and the chosen branch may rewrite the bean's type, which then sets the
 * saved tab and which keys are cleared. The restore flag is saved on every path.
 */
package com.obnetec.whiteboard.ui.windows.background

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import androidx.core.content.ContextCompat
import com.obnetec.umind.util.SharedPreferencesUtil
import com.obnetec.whiteboard.common.MessageEvent
import org.greenrobot.eventbus.EventBus

internal suspend fun applySelectedBackground(
    applyRadius: BackgroundRadius,
    dialog: Background2Dialog,
    isRestoreSelected: Boolean
): Unit = with(dialog) {
    if (applyRadius == BackgroundRadius.APPLY_NEW) {
        docancelsync()
    }
    val backgroundRes = selectBackground
    // With no selection, only the restore flag is saved and nothing is posted.
    if (backgroundRes == null) {
        SharedPreferencesUtil.put(context, "select_last_restore", isRestoreSelected)
        return

    }
    // The checks run in order, so a colour-plus-shape selection wins over a picture selection, and
    // the colour branch runs only when neither the picture nor the shape adapter reports an id of
    // zero or more.
    var bitmap: Bitmap?
    //选择色环和形状时
    if (shapeAdapter.GetSelectedId() >= 0 && colorAdapter.GetSelectedId() >= 0) {
        //选择色环中的形状作为背景
        val curShape = previousBackgroundShape
        // The remembered shape is tried first; if its bitmap fails, the selected bean is drawn
        // with the same colour instead.
        if (curShape != null) {
            backgroundRes.type = BackgroundTabEnum.Shape
            previousBackgroundShapeRes = curShape.imgRes
            //背景形状
            bitmap = createShapeBitmap(context, curShape, previousBackgroundColor)
            if (bitmap == null) {
                bitmap = createShapeBitmap(context, backgroundRes, previousBackgroundColor)
            }
        } else {
            bitmap = createShapeBitmap(context, backgroundRes, previousBackgroundColor)
        }
    } else if (pictureAdapter.GetSelectedId() >= 0) {
        bitmap = createPictureBitmap(context, backgroundRes)
    } else if (shapeAdapter.GetSelectedId() >= 0) {
        bitmap = createShapeBitmap(context, backgroundRes, previousBackgroundColor)
    } else {
        try {
            // For example "#FF0000" has length 7 and becomes opaque 0xFFFF0000, while "#80FF0000"
            // has length 9 and keeps alpha 0x80; a '#' string of any other length falls through to
            // the resource check or black.
            val colorInt = when {
                // 处理ARGB格式 (#AARRGGBB)
                backgroundRes.colorValue.startsWith("#") && backgroundRes.colorValue.length == 9 -> {
                    Color.parseColor(backgroundRes.colorValue)
                }
                // 处理RGB格式 (#RRGGBB)
                backgroundRes.colorValue.startsWith("#") && backgroundRes.colorValue.length == 7 -> {
                    Color.parseColor(backgroundRes.colorValue) or 0xFF000000.toInt()
                }
                // 处理资源颜色
                backgroundRes.imgRes != 0 -> ContextCompat.getColor(
                    requireContext(),
                    backgroundRes.imgRes
                )

                // 默认黑色
                else -> Color.BLACK
            }

            previousBackgroundColor = colorInt
            Log.d("ColorDebug", "Set ARGB color: ${colorInt.toHexString()}")

        } catch (e: Exception) {
            // Color.parseColor throws on text it cannot read, which lands here and falls back to
            // black.
            Log.e("ColorDebug", "Invalid color: ${backgroundRes.colorValue}", e)
            previousBackgroundColor = Color.BLACK
        }


        // Setting type changes the same bean held by selectBackground, and the tab saved below
        // follows it.
        backgroundRes.type = BackgroundTabEnum.Color

        bitmap = createColorBitmap(previousBackgroundColor)
    }

    if (bitmap != null) {
        // Read after the branches above, so it reflects any type they assigned.
        val bgTab = backgroundRes.type.ordinal
        SharedPreferencesUtil.put(context, "select_bg_res", backgroundRes.imgRes)
        SharedPreferencesUtil.put(context, "select_bg_color_res", previousBackgroundColorRes)
        SharedPreferencesUtil.put(context, "select_bg_shape_res", previousBackgroundShapeRes)
        SharedPreferencesUtil.put(context, "select_bg_image_res", backgroundRes.imgRes)
        SharedPreferencesUtil.put(context, "select_bg_tab", bgTab)

        // Each tab clears the keys of the other kinds; for PicturePath the file path is kept in
        // colorValue.
        if (bgTab == BackgroundTabEnum.PicturePath.ordinal) {
            // 本地图片：保存文件路径
            SharedPreferencesUtil.put(context, "select_bg_image_path", backgroundRes.colorValue)
            SharedPreferencesUtil.put(context, "select_bg_shape_res", null)
        } else if (bgTab == BackgroundTabEnum.Picture.ordinal) {
            SharedPreferencesUtil.put(context, "select_bg_shape_res", null)
        } else if (bgTab == BackgroundTabEnum.Color.ordinal) {
            SharedPreferencesUtil.put(context, "select_bg_image_path", null)
            SharedPreferencesUtil.put(context, "select_bg_image_res", null)
            SharedPreferencesUtil.put(context, "select_bg_shape_res", null)
        } else if (bgTab == BackgroundTabEnum.Shape.ordinal) {
            SharedPreferencesUtil.put(context, "select_bg_image_path", null)
            SharedPreferencesUtil.put(context, "select_bg_image_res", null)
        }

        SharedPreferencesUtil.put(context, "select_bg_color", previousBackgroundColor)

        EventBus.getDefault().post(MessageEvent.BackgroundEvent(bitmap, 0, applyRadius))
    }
    SharedPreferencesUtil.put(context, "select_last_restore", isRestoreSelected)
}
