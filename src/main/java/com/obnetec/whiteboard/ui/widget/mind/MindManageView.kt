/*
 * Inflates the mind map layout into this frame and wires its plus button so that each tap appends
 * a new EditText, at least eight ems wide, to the R.id.mind container. setOnClickExit hands this
 * overlay, not the button, to the callback.
 */
package com.obnetec.whiteboard.ui.widget.mind

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.obnetec.whiteboard.R

/** Mind map over the board: a central topic and the branches added with the plus button. */
class MindManageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val branches: LinearLayout

    init {
        tag = MindManageView::class.simpleName
        // Attaching to this frame is what lets the findViewById calls below reach the layout's
        // views.
        LayoutInflater.from(context).inflate(R.layout.mind_manager_view, this, true)
        branches = findViewById(R.id.mind)
        findViewById<View>(R.id.img_add_right).setOnClickListener {
            branches.addView(EditText(context).apply { minEms = 8 })
        }
    }

    fun setOnClickExit(onExit: (View) -> Unit) {
        findViewById<View>(R.id.exit).setOnClickListener { onExit(this) }
    }
}
