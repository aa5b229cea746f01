/*
 * Inflates the menu layout into a horizontal bar and exposes its parts through getters, so the
 * owning window attaches their click handlers. A click on the bar itself goes to onRootClick.
 * Every touch that reaches the bar first goes to updatePosition, which lets the owner drag the
 * split. onThemeChanged reapplies the background and label colours after a theme switch.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.obnetec.whiteboard.R

/**
 * The AI window's menu bar between chat and panel: model and search-engine switches, quiz,
 * lesson, text to image and text to video; dragging the bar moves the split.
 */
class AiMenuBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Both callbacks are null until set, and their events are ignored until then.
     */
    private var onRootClick: (() -> Unit)? = null
    private var updatePosition: ((MotionEvent) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.floating_ai_menu, this, true)
        setOnClickListener { onRootClick?.invoke() }
    }

    fun setOnRootClick(listener: () -> Unit) {
        onRootClick = listener
    }

    fun setUpdatePosition(listener: (MotionEvent) -> Unit) {
        updatePosition = listener
    }

    /**
     * The bar always returns true so it keeps receiving the move and up events of a drag. super
     * still runs, so a tap still triggers onRootClick. Touches handled by a clickable child never
     * reach here.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        updatePosition?.invoke(event)
        super.onTouchEvent(event)
        return true
    }

    /**
     * Each getter looks its view up in the inflated floating_ai_menu layout every time it is
     * called.
     */
    fun getContainerMenuSwitchModel(): View = findViewById(R.id.container_menu_switch_model)
    fun getContainerMenuSwitchModelIcon(): ImageView = findViewById(R.id.container_menu_switch_model_icon)
    fun getContainerMenuSwitchModelText(): TextView = findViewById(R.id.container_menu_switch_model_text)
    fun getContainerMenuSwitchSearchEngin(): View = findViewById(R.id.container_menu_switch_search_engin)
    fun getContainerMenuSwitchSearchEnginIcon(): ImageView = findViewById(R.id.container_menu_switch_search_engin_icon)
    fun getContainerMenuSwitchSearchEnginText(): TextView = findViewById(R.id.container_menu_switch_search_engin_text)
    fun getContainerMenuQa(): View = findViewById(R.id.container_menu_qa)
    fun getContainerLesson(): View = findViewById(R.id.container_menu_lesson)
    fun getContainerModelT2i(): View = findViewById(R.id.container_model_t2i)
    fun getContainerModelT2v(): View = findViewById(R.id.container_model_t2v)

    /** Reloads the bar's theme-dependent background and text colours. */
    fun onThemeChanged() {
        // Resources are read again so the values of the current theme are applied. The label list
        // also covers the quiz and lesson texts, which have no getters.
        background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_container_bg)
        listOf(
            R.id.container_menu_switch_model_text, R.id.container_menu_switch_search_engin_text,
            R.id.container_menu_qa_text, R.id.container_menu_lesson_text,
            R.id.container_model_t2i_text, R.id.container_model_t2v_text
        ).forEach { findViewById<TextView>(it).setTextColor(context.getColor(R.color.text_color_style)) }
    }
}
