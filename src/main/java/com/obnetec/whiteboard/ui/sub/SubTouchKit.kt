package com.obnetec.whiteboard.ui.sub

import android.view.View
import androidx.viewbinding.ViewBinding
import com.obnetec.whiteboard.R

/**
 * The two narrow strips at the screen's left and right edges: a tap on one brings the tools menu
 * to that side (as the side's own menu button does).
 */
object SubTouchKit {

    private var root: View? = null

    fun start(binding: ViewBinding) {
        val view = binding.root
        root = view
        view.findViewById<View>(R.id.sub_view_left)?.setOnClickListener {
            view.findViewById<View>(R.id.main_left)?.callOnClick()
        }
        view.findViewById<View>(R.id.sub_view_right)?.setOnClickListener {
            view.findViewById<View>(R.id.main_right)?.callOnClick()
        }
    }

    fun stop() {
        root?.findViewById<View>(R.id.sub_view_left)?.setOnClickListener(null)
        root?.findViewById<View>(R.id.sub_view_right)?.setOnClickListener(null)
        root = null
    }
}
