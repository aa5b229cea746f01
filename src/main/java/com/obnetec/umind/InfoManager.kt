package com.obnetec.umind

import androidx.lifecycle.MutableLiveData

/** Board state the menus show. */
object InfoManager {
    /** The board's zoom in percent; the zoom handling posts it. */
    val sceneScale = MutableLiveData(100f)
}
