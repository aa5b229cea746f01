/*
 * Builds the colour list for the background dialog: eleven presets first, then the colours stored
 * as one comma-separated string in the background_colors preferences, then an Add item.
 * addCacheColor appends to that string but does not touch data, so a new colour shows only after
 * the next loadData.
 */
package com.obnetec.whiteboard.ui.windows.background.viewModel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnetec.umind.App
import com.obnetec.umind.R
import com.obnetec.whiteboard.ui.windows.background.BackgroundResBean
import com.obnetec.whiteboard.ui.windows.background.BackgroundTabEnum

/**
 * Colours of the background dialog: the preset colours, the colours the user added (kept in the
 * preferences) and the Add item at the end.
 */
class ColorViewModel : ViewModel() {
    private val _data = MutableLiveData<List<BackgroundResBean>>()
    val data: LiveData<List<BackgroundResBean>> = _data

    /** Position of the colour chosen last time, -1 if it is not in the list. */
    var initSelectedID: Int = -1
        private set

    /**
     * Read from the application context on each use.
     */
    private val prefs get() = App.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun loadData(selectedRes: Int) {
        val list = ArrayList<BackgroundResBean>()
        PRESETS.forEach { (res, color) -> list.add(BackgroundResBean(res, color, BackgroundTabEnum.Color)) }
        cachedColors().forEach { list.add(BackgroundResBean(0, it, BackgroundTabEnum.Color)) }
        // Computed before Add is appended and only over items that have a drawable. A stored
        // colour (imgRes 0) or a selectedRes of 0 therefore gives -1, while ic_bg_color_2 gives 2.
        initSelectedID = list.indexOfFirst { it.imgRes != 0 && it.imgRes == selectedRes }
        list.add(BackgroundResBean(0, "", BackgroundTabEnum.Add))
        _data.value = list
    }

    fun addCacheColor(color: Int) {
        // Eight upper-case hex digits including alpha: 0xFF1B3A2F becomes "#FF1B3A2F".
        val value = String.format("#%08X", color)
        val colors = cachedColors()
        // A colour that is already stored is not added twice.
        if (value in colors) return
        prefs.edit().putString(KEY, (colors + value).joinToString(",")).apply()
    }

    private fun cachedColors(): List<String> =
        prefs.getString(KEY, "").orEmpty().split(",").filter { it.startsWith("#") }

    private companion object {
        const val PREFS = "background_colors"
        const val KEY = "cache_colors"
        val PRESETS = listOf(
            R.drawable.ic_bg_color_14 to "#FFFFFFFF",
            R.drawable.ic_bg_color_1 to "#FF000000",
            R.drawable.ic_bg_color_2 to "#FF1B3A2F",
            R.drawable.ic_bg_color_3 to "#FF263238",
            R.drawable.ic_bg_color_4 to "#FF0D47A1",
            R.drawable.ic_bg_color_5 to "#FFFFF8E1",
            R.drawable.ic_bg_color_6 to "#FFE8F5E9",
            R.drawable.ic_bg_color_7 to "#FFE3F2FD",
            R.drawable.ic_bg_color_8 to "#FFFCE4EC",
            R.drawable.ic_bg_color_9 to "#FF7E89A5",
            R.drawable.ic_bg_color_10 to "#FF9E9E9E"
        )
    }
}
