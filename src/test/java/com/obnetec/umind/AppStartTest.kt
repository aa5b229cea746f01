package com.obnetec.umind

import android.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsAndThemedViewsInflate() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, App.context)
        assertSame(app, Utils.getApp())
        val themed = ContextThemeWrapper(app, R.style.AppTheme)
        AppCompatTextView(themed)
        RecyclerView(themed)
    }
}
