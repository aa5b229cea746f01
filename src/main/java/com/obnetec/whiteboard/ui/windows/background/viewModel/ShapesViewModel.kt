package com.obnetec.whiteboard.ui.windows.background.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnetec.umind.R
import com.obnetec.whiteboard.ui.windows.background.BackgroundResBean
import com.obnetec.whiteboard.ui.windows.background.BackgroundTabEnum

/**
 * Patterns of the background dialog. The list shows the small previews; the saved choice is the
 * full pattern drawable that each preview stands for.
 */
class ShapesViewModel : ViewModel() {
    private val _data = MutableLiveData<List<BackgroundResBean>>()
    val data: LiveData<List<BackgroundResBean>> = _data

    /** Position of the pattern chosen last time, -1 if none. */
    var initSelectedID: Int = -1
        private set

    fun loadData(selectedRes: Int) {
        initSelectedID = SHAPES.indexOfFirst { it.second == selectedRes || it.first == selectedRes }
        _data.value = SHAPES.mapIndexed { index, (preview, _) ->
            BackgroundResBean(preview, "", BackgroundTabEnum.Shape, index == initSelectedID)
        }
    }

    private companion object {
        val SHAPES = listOf(
            R.drawable.bg_shape_preview_lattice1 to R.drawable.bg_shape_lattice1,
            R.drawable.bg_shape_preview_lattice2 to R.drawable.bg_shape_lattice2,
            R.drawable.bg_shape_preview_lattice3 to R.drawable.bg_shape_lattice3,
            R.drawable.bg_shape_preview_vertical1 to R.drawable.bg_shape_vertical1,
            R.drawable.bg_shape_preview_vertical2 to R.drawable.bg_shape_vertical2
        )
    }
}
