package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.obnetec.whiteboard.R

/**
 * Radio buttons that wrap onto as many rows as they need; one of them is checked at a time.
 */
class FlexboxRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlexboxLayout(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: FlexboxRadioGroup, checkedId: Int)
    }

    var checkedRadioButtonId: Int = View.NO_ID
        private set
    private var listener: OnCheckedChangeListener? = null
    private var updating = false

    private val childListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (isChecked && !updating) check(button.id)
    }

    init {
        flexWrap = FlexWrap.WRAP
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    /** Checks the button with this id and unchecks the others. */
    fun check(id: Int) {
        if (id == checkedRadioButtonId) return
        updating = true
        for (i in 0 until childCount) {
            (getChildAt(i) as? RadioButton)?.let { it.isChecked = it.id == id }
        }
        updating = false
        checkedRadioButtonId = id
        listener?.onCheckedChanged(this, id)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is RadioButton) {
            child.setOnCheckedChangeListener(childListener)
            if (child.isChecked) checkedRadioButtonId = child.id
        }
        super.addView(child, index, params)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        checkedRadioButtonId = View.NO_ID
    }

    /** Reloads the buttons' theme-dependent background and text colour. */
    fun onThemeChanged() {
        for (i in 0 until childCount) {
            (getChildAt(i) as? RadioButton)?.let {
                it.setBackgroundResource(R.drawable.floating_ai_lesson_option_round_item_bg)
                it.setTextColor(context.getColorStateList(R.color.text_color_style))
            }
        }
    }
}
