package com.obnetec.whiteboard.ui.menu

/** One entry of a recently-used list: its label, icon and the action it repeats. */
class RecentUseData(val nameStr: String, val icon: Int, val onClick: () -> Unit)
