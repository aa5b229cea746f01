/*
 * Immutable model for one AI menu entry, pairing an option with its label and optional drawable.
 */
package com.obnetec.umind.base

import androidx.annotation.DrawableRes

data class AiMenuItemsModel(
    val id: ShapeAiOption,
    val title: String,
    @DrawableRes
    val resId: Int? = null
)
