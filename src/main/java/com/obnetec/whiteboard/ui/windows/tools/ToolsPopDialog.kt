/*
 * Builds a fixed-size popup, getDp(260) by getDp(180), that holds the tools grid and fills it with
 * nine tool entries. A tap on an entry posts a ToolsItemEvent carrying that tool's type code on
 * the default EventBus, then closes the popup. Which tool actually opens is decided by whatever
 * handles that event, not by the popup itself, which keeps only its binding and adapter.
 */
package com.obnetec.whiteboard.ui.windows.tools

import android.content.Context
import android.view.LayoutInflater
import com.dorrivan.lang.kit.LangKit
import com.obnetec.umind.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindToolsViewBinding
import com.obnetec.whiteboard.ktx.getDp
import com.obnetec.whiteboard.ui.windows.BasePopupWindow
import org.greenrobot.eventbus.EventBus

/**
 * The drawing tools of the top menu; a tap posts the tool's code and closes the popup.
 */
class ToolsPopDialog(context: Context) : BasePopupWindow(context) {
    /**
     * Inflated without a parent because the root is handed to setPopupView as the popup's content
     * rather than attached to a view group.
     */
    private val binding = LayoutUmindToolsViewBinding.inflate(LayoutInflater.from(context), null, false)
    private val adapter = ToolsItemAdapter()

    init {
        setPopupView(getDp(260), getDp(180), binding.root)
        binding.recyclerView.adapter = adapter
        // Every entry takes the same two steps, posting the event and dismissing, and only the
        // type code tells them apart.
        adapter.setOnItemClick { type ->
            EventBus.getDefault().post(MessageEvent.ToolsItemEvent(type))
            dismiss()
        }
        // Labels are read from LangKit once, when the popup is built, so it shows whatever strings
        // LangKit returns at that moment. The list order is the grid order. The camera icon comes
        // from the whiteboard module's R class, and the others come from the umind R class.
        adapter.submitList(
            listOf(
                BaseToolsBean(R.drawable.selector_tools_ruler, LangKit.getString("ruler"), ToolsType.TYPE_TOOLS_RULER),
                BaseToolsBean(R.drawable.selector_tools_compasses, LangKit.getString("compasses"), ToolsType.TYPE_TOOLS_COMPASSES),
                BaseToolsBean(R.drawable.selector_tools_triangular, LangKit.getString("triangular"), ToolsType.TYPE_TOOLS_TRIANGULAR),
                BaseToolsBean(R.drawable.selector_tools_protractor, LangKit.getString("protractor"), ToolsType.TYPE_TOOLS_PROTRACTOR),
                BaseToolsBean(R.drawable.selector_tools_browser, LangKit.getString("browser"), ToolsType.TYPE_TOOLS_BROWSER),
                BaseToolsBean(com.obnetec.whiteboard.R.drawable.selector_menu_camera, LangKit.getString("document_camera"), ToolsType.TYPE_TOOLS_CAMERA),
                BaseToolsBean(R.drawable.selector_tools_magnifying_glass, LangKit.getString("magnifying_glass"), ToolsType.TYPE_TOOLS_MAGNIFYING_GLASS),
                BaseToolsBean(R.drawable.selector_comment, LangKit.getString("main_tools_comment"), ToolsType.TYPE_TOOLS_COMMENT),
                BaseToolsBean(R.drawable.selector_tools_ai, LangKit.getString("ask_ai"), ToolsType.TYPE_TOOLS_AI)
            )
        )
    }
}
