/*
 * Popup with two rows that both call share, one with TYPE_CURRENT and one with TYPE_ALL. share
 * posts a RqCodeUpdateEvent to the default EventBus and dismisses, so the QR code work is done by
 * the event's subscribers.
 */
package com.obnetec.whiteboard.ui.windows

import android.content.Context
import android.view.LayoutInflater
import com.obnetec.umind.ktx.setLangString
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.common.RqCodeUpdateType
import com.obnetec.whiteboard.databinding.LayoutUmindQrCodePopViewBinding
import com.obnetec.whiteboard.ktx.getDp
import org.greenrobot.eventbus.EventBus

/**
 * Share by QR code: the current page or all pages.
 */
class RqCodeToolsMenuPopDialog(context: Context) : BasePopupWindow(context) {
    private val binding = LayoutUmindQrCodePopViewBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        setPopupView(getDp(120), getDp(90), binding.root)
        binding.tvCurrent.setLangString("current_page")
        binding.tvAll.setLangString("all_page")
        binding.tvCurrent.setOnClickListener { share(RqCodeUpdateType.TYPE_CURRENT) }
        binding.tvAll.setOnClickListener { share(RqCodeUpdateType.TYPE_ALL) }
    }

    /**
     * Both rows go through this one path, so every choice closes the popup right after posting.
     */
    private fun share(type: RqCodeUpdateType) {
        EventBus.getDefault().post(MessageEvent.RqCodeUpdateEvent(type))
        dismiss()
    }
}
