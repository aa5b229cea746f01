package com.obnetec.whiteboard.ui.menu

import com.obnetec.umind.mvvm.common.PenCategory
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.whiteboard.common.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Choosing the pen in a tools menu tells the board which stroke the chosen pen draws. */
@RunWith(RobolectricTestRunner::class)
class ToolMenuSelectTest {

    class Board {
        val pens = mutableListOf<MessageEvent.PanEvent>()

        @Subscribe
        fun onEvent(event: MessageEvent.PanEvent) {
            pens.add(event)
        }
    }

    @Test
    fun selectingThePenPostsTheStrokeOfItsCategory() {
        val board = Board()
        val category = PenManagerKit.getPenDataInfo().penCategory
        EventBus.getDefault().register(board)
        try {
            UMindMenu.setSelectMenuSel()
            PenManagerKit.setPenDataInfo(PenManagerKit.getPenDataInfo().apply { penCategory = PenCategory.TYPE_MAKER })
            UMindMenu.setSelectMenuPen()

            assertEquals(MainMenuType.Pan, UMindMenu.selectMenuType)
            assertEquals(13, board.pens.single().shape)
            assertEquals(PenManagerKit.getPenDataInfo().size, board.pens.single().strokeSize)
        } finally {
            EventBus.getDefault().unregister(board)
            PenManagerKit.setPenDataInfo(PenManagerKit.getPenDataInfo().apply { penCategory = category })
        }
    }
}
