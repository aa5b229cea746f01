package com.obnetec.whiteboard.ui.windows.background

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import com.obnetec.umind.R
import com.obnetec.whiteboard.ui.windows.background.viewModel.ShapesViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackgroundItemAdapterTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun patternPickReportsTheFullPatternAndASecondTapDeselects() {
        val vm = ShapesViewModel()
        vm.loadData(R.drawable.bg_shape_vertical1)
        // The saved full pattern selects its preview in the list.
        assertEquals(3, vm.initSelectedID)
        val adapter = BackgroundItemAdapter()
        adapter.submitList(vm.data.value)
        val picks = ArrayList<BackgroundResBean>()
        adapter.onClickRes = { item, _ -> picks.add(item) }
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        holder.binding.root.performClick()
        assertEquals(R.drawable.bg_shape_lattice1, picks.last().imgRes)
        assertEquals(0, adapter.GetSelectedId())
        holder.binding.root.performClick()
        assertEquals(-1, adapter.GetSelectedId())
        assertEquals(2, picks.size)
    }
}
