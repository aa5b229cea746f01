package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Spinner entries shown with the given item layout (a TextView root).
 */
class CustomSpinnerAdapter(context: Context, items: List<String>, layoutRes: Int) :
    ArrayAdapter<String>(context, layoutRes, items) {
    init {
        setDropDownViewResource(layoutRes)
    }
}
