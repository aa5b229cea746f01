package com.obnetec.whiteboard.ui.menu

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An insert-popup action used once shows up in the bottom tools menu's recently-used row. */
@RunWith(RobolectricTestRunner::class)
class RecentUseInsertTest {

    @Test
    fun usedInsertActionFillsTheRecentRow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val menu = UMindMainToolsMenuView(activity)
        activity.setContentView(menu)

        RecentUseData("ruler", 0) {}.sendInsert()
        shadowOf(Looper.getMainLooper()).idle()

        val list = menu.findViewById<RecyclerView>(R.id.recent_use_list)
        assertEquals(1, list.adapter!!.itemCount)
    }
}
