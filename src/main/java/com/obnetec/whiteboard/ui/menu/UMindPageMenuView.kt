/*
 * The page-info corner of the main screen. It follows the board's scale from
 * InfoManager.sceneScale and writes it as a whole percentage. It observes only while attached to a
 * window, and onThemeChanged reapplies its background drawable.
 */
package com.obnetec.whiteboard.ui.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import com.obnetec.umind.InfoManager
import com.obnetec.whiteboard.R

/** The page corner of the main screen, holding the board's scale. */
class UMindPageMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    // Like the switch menu's label: the fractional part of the scale is dropped.
    private val scaleObserver = Observer<Number> {
        // For example, 149.9 shows "149%".
        findViewById<TextView>(R.id.page_info_scale).text = "${it.toInt()}%"
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_umind_page_menu_view, this, true)
        // Applies the background once here. Later theme changes need an outside call.
        onThemeChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever is not tied to a lifecycle, so attaching starts the observer. If the
        // LiveData already holds a value, it is delivered at once.
        InfoManager.sceneScale.observeForever(scaleObserver)
    }

    override fun onDetachedFromWindow() {
        // Removed on detach, otherwise the shared LiveData would keep calling into a detached
        // view.
        InfoManager.sceneScale.removeObserver(scaleObserver)
        super.onDetachedFromWindow()
    }

    fun onThemeChanged() {
        background = AppCompatResources.getDrawable(context, R.drawable.shape_main_menu_page_info_bg)
    }
}
