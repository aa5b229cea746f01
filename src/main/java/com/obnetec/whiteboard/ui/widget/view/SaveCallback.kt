/*
 * Callback for a save choice: the SaveType, file name, folder and showInDir, or a cancel.
 */
package com.obnetec.whiteboard.ui.widget.view

interface SaveCallback {
    fun onSave(st: SaveType, fileName: String, fileDir: String, showInDir: Boolean)
    fun onCancel()
}
