package com.obnetec.whiteboard.ui.windows.background

/** Told when the user picks a background item. */
interface IBackgroundSelectBackCall {
    fun onChangeBackground(resData: BackgroundResBean, selectResId: Int)
}
