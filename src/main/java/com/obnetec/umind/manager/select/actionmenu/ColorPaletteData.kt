package com.obnetec.umind.manager.select.actionmenu

import android.graphics.drawable.ColorDrawable
import androidx.annotation.DrawableRes

/**
 * One entry of the shape colour palette: a colour swatch, or (isPalette) the entry that opens the
 * full palette.
 */
data class ColorPaletteData(
    val isPalette: Boolean,
    @DrawableRes val colorPaletteRes: Int,
    val colorDrawable: ColorDrawable?,
    val color_2: Int
)
