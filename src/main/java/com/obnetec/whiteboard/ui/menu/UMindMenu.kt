/*
 * Holds the currently selected drawing tool for the whole process. Each setter records the tool
 * and then posts the matching EventBus event, so the view that changes the selection and the event
 * subscribers stay in step.
 */
package com.obnetec.whiteboard.ui.menu

import com.obnetec.umind.constant.Constant.GlobalConstant.whiteboard
import com.obnetec.umind.ktx.toColor
import com.obnetec.umind.mvvm.common.PenCategory
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.common.UsbEventListener
import org.greenrobot.eventbus.EventBus

object UMindMenu {
    /**
     * Starts as Pan. The menu view reads it to decide whether a tap opens a tool popup.
     */
    var selectMenuType = MainMenuType.Pan

    var usbEventListener: UsbEventListener? = null

    fun setSelectMenuPen() {
        selectMenuType = MainMenuType.Pan
        sendPenEvent()
    }

    fun setSelectMenuEraser() {
        selectMenuType = MainMenuType.Eraser
        sendEraserEvent()
    }

    fun setSelectMenuSel() {
        selectMenuType = MainMenuType.Select
        sendSelectEvent()
    }


    private fun sendPenEvent() {
        val penDataInfo = PenManagerKit.getPenDataInfo()
        // A `when` used as an expression must cover every PenCategory, so adding a category
        // without a code here fails to compile. For example, TYPE_MASK maps to 16.
        val drawType = when (penDataInfo.penCategory) {
            PenCategory.TYPE_DEF -> 0
            PenCategory.TYPE_MAKER -> 13
            PenCategory.TYPE_MASK -> 16
            PenCategory.TYPE_AI -> 36
        }
        EventBus.getDefault().post(
            MessageEvent.PanEvent(
                penDataInfo.color.toColor(),
                penDataInfo.thickColor.toColor(),
                penDataInfo.size,
                penDataInfo.alphe,
                drawType,
                penDataInfo.penType
            )
        )
    }

    private fun sendEraserEvent() {
        // Status 8 is passed through, while 2 and every other status post 2. For example, status 4
        // from roam mode still posts EraserEvent(2).
        when (whiteboard.status) {
            2 -> {
                EventBus.getDefault().post(MessageEvent.EraserEvent(2))
            }

            8 -> {
                EventBus.getDefault().post(MessageEvent.EraserEvent(8))
            }

            else -> {
                EventBus.getDefault().post(MessageEvent.EraserEvent(2))
            }
        }
    }

    private fun sendSelectEvent() {
        EventBus.getDefault().post(MessageEvent.SelectEvent())
    }
}
