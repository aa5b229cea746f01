package com.obnetec.whiteboard.ui.windows

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.obnetec.umind.R
import com.obnetec.whiteboard.ui.windows.background.BackgroundItemAdapter
import com.obnetec.whiteboard.ui.windows.background.BackgroundResBean
import com.obnetec.whiteboard.ui.windows.background.BackgroundTabEnum
import com.obnetec.whiteboard.ui.windows.background.viewModel.ColorViewModel
import com.obnetec.whiteboard.ui.windows.background.viewModel.PictureViewModel
import com.obnetec.whiteboard.ui.windows.background.viewModel.ShapesViewModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingAnimation
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingAnimationType
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingPosition
import com.obnetec.whiteboard.ui.windows.floatingWindow.addAnimation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WindowPiecesTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun windowAnimationsMoveResizeAndHide() {
        val parent = FrameLayout(context)
        val window = View(context)
        parent.addView(window, FrameLayout.LayoutParams(100, 100))
        var ended = 0
        // A plain move keeps the window's size, whatever size the target names.
        window.addAnimation(
            FloatingAnimation(FloatingPosition(0, 0, 100, 100), FloatingPosition(50, 60, 900, 900), FloatingAnimationType.MOVE_SAMPLE_MOVE)
        ) { ended++ }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(50f, window.x)
        assertEquals(60f, window.y)
        assertEquals(100, window.layoutParams.width)
        // A fading exit ends invisible but opaque, so the next entrance can fade it in again.
        window.addAnimation(FloatingAnimation(null, FloatingPosition(0, 0, 10, 10), FloatingAnimationType.EXEUNT_MOVE_FADE)) { ended++ }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(View.INVISIBLE, window.visibility)
        assertEquals(1f, window.alpha)
        assertEquals(10, window.layoutParams.width)
        assertEquals(2, ended)
    }

    @Test
    fun tablePickerReportsRowsAndColumnsUnderTheFinger() {
        val dialog = CreateFormPopDialog(context)
        var picked: Pair<Int, Int>? = null
        dialog.setOnSelect { row, column -> picked = row to column }
        val grid = (dialog.contentView as android.view.ViewGroup).let { root ->
            (root.getChildAt(1) as FrameLayout).getChildAt(0)
        }
        grid.layout(0, 0, 800, 800)
        val t = SystemClock.uptimeMillis()
        // 800 px over 8 cells: (250, 520) lies in column 3, row 6.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250f, 520f, 0))
        assertNull(picked)
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250f, 520f, 0))
        assertEquals(6 to 3, picked)
    }

    @Test
    fun addedBackgroundColoursAreKeptOnceBeforeTheAddItem() {
        val vm = ColorViewModel()
        vm.addCacheColor(0xFF123456.toInt())
        vm.addCacheColor(0xFF123456.toInt())
        vm.loadData(com.obnetec.umind.R.drawable.ic_bg_color_14)
        val list = vm.data.value!!
        assertEquals(1, list.count { it.colorValue == "#FF123456" })
        assertEquals(BackgroundTabEnum.Add, list.last().type)
        assertEquals(0, vm.initSelectedID)
    }

    @Test
    fun importedBackgroundPictureIsCopiedAndAMissingOneIsNot() {
        val vm = PictureViewModel()
        vm.loadData(-1)
        val builtIn = vm.data.value!!.size
        val source = File(context.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        vm.addBackgroundItem(Uri.fromFile(source), context.contentResolver)
        vm.addBackgroundItem(Uri.fromFile(File(context.cacheDir, "missing.png")), context.contentResolver)
        vm.addBackgroundItem(null, context.contentResolver)
        val added = vm.data.value!!.drop(builtIn)
        assertEquals(1, added.size)
        assertTrue(added[0].isExtraFile)
        assertNotNull(File(added[0].colorValue).takeIf { it.readBytes().contentEquals(byteArrayOf(1, 2, 3)) })
        // A new load lists the copied picture again.
        vm.loadData(-1)
        assertEquals(builtIn + 1, vm.data.value!!.size)
    }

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
