/*
 * An "about" popup showing the localized title, app name and version; tapping the version posts an
 * update-check event on the default EventBus, and confirm closes it.
 */
package com.obnetec.whiteboard.ui.windows

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.obnetec.umind.ktx.setLangString
import com.obnetec.umind.ktx.getDp
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.DialogUmaindAboutBinding
import com.dorrivan.lang.kit.LangKit
import org.greenrobot.eventbus.EventBus

class AboutDialog(val context: Context) : BasePopupWindow(context) {
    private val binding: DialogUmaindAboutBinding =
        DialogUmaindAboutBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        setPopupView(getDp(132), getDp(124), binding.root)
        initView()
        setListener()
    }

    /**
     * Works as a toggle: a second call while showing closes the popup. The root is measured with
     * zero specs before showing; the popup is anchored to the activity's content view, or to a new
     * detached View when the context is not an Activity.
     */
    fun showPop() {
        if (isShowing) {
            dismiss()
        } else {
            binding.root.measure(
                View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0)
            )
            showAtLocation(
                (context as? Activity)?.window?.decorView?.findViewById<View>(android.R.id.content)
                    ?: View(context),
                17,
                0,
                0
            )
        }
    }

    private fun initView() {
        binding.title.setLangString("about")
        binding.name.setLangString("meeting_whiteboard")
        binding.version.text = LangKit.getString("version") + ": 4.2.2"
    }

    /**
     * Nothing in this class handles the posted event.
     */
    private fun setListener() {
        binding.confirm.setOnClickListener { dismiss() }
        binding.version.setOnClickListener {
            //检查最新版本：
            EventBus.getDefault().post(MessageEvent.UpDateAction())
        }
    }

}
