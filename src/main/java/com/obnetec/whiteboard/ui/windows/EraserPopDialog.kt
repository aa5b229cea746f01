/*
 * Eraser popup sized in init from getDp(140) by getDp(130). Each of its three rows posts one event
 * to the default EventBus and then dismisses the popup: EraserEvent(2), EraserEvent(8) or
 * ClearSceneEvent. Switching the eraser mode or clearing the page is left to whoever subscribes to
 * those events.
 */
package com.obnetec.whiteboard.ui.windows

import android.content.Context
import android.view.LayoutInflater
import com.obnetec.umind.ktx.setLangString
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindEraserPopViewBinding
import com.obnetec.whiteboard.ktx.getDp
import org.greenrobot.eventbus.EventBus

/**
 * Eraser popup: the plain eraser (board status 2), the area eraser (status 8) and clearing the
 * page.
 */
class EraserPopDialog(context: Context) : BasePopupWindow(context) {
    private val binding = LayoutUmindEraserPopViewBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        setPopupView(getDp(140), getDp(130), binding.root)
        binding.llClear.setLangString("clear")
        binding.popEraserDef.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.EraserEvent(2))
            dismiss()
        }
        binding.popEraserArea.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.EraserEvent(8))
            dismiss()
        }
        binding.llClear.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.ClearSceneEvent())
            dismiss()
        }
    }
}
