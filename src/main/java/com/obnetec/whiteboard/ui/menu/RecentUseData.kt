package com.obnetec.whiteboard.ui.menu

import com.obnetec.whiteboard.ui.windows.InsertPopDialog

/** One entry of a recently-used list: its label, icon and the action it repeats. */
class RecentUseData(val nameStr: String, val icon: Int, val onClick: () -> Unit) {

    /** Records this entry in the bottom tools menu's recently-used row. */
    fun sendInsert(): RecentUseData {
        UMindMainToolsMenuView.recentUseInsertList.postValue(this)
        return this
    }

    /** Records this entry in the insert popup's recently-used list. */
    fun send() {
        InsertPopDialog.recentUseData.postValue(this)
    }
}
