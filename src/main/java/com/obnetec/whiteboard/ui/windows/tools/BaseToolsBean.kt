package com.obnetec.whiteboard.ui.windows.tools

/**
 * One tool of a tools grid: its icon, its label and the tool code posted when it is tapped
 * (0 is the ruler).
 */
data class BaseToolsBean(
    val icon: Int,
    val name: String,
    val type: Int = ToolsType.TYPE_TOOLS_RULER
)
