/*
 * Plain holder of save settings, where title and showInDir may be null.
 */
package com.obnetec.whiteboard.ui.widget.view

class SaveTipOption(
    val title: String?,
    val fileName: String,
    val fileDir: String,
    val types: ArrayList<SaveType>,
    val showInDir: Boolean?
)
