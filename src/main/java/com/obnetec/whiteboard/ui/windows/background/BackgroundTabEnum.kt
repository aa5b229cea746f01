package com.obnetec.whiteboard.ui.windows.background

/**
 * Kind of a background item. The ordinal is saved as the last chosen kind (select_bg_tab), so new
 * entries go at the end.
 */
enum class BackgroundTabEnum {
    Color,
    Shape,
    Picture,
    PicturePath,
    NetImageUrl,
    Add
}
