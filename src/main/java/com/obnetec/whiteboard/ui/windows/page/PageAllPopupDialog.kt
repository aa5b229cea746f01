package com.obnetec.whiteboard.ui.windows.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obnetec.umind.ktx.setLangString
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindPageAllPopViewBinding
import com.obnetec.whiteboard.ktx.getDp
import org.greenrobot.eventbus.EventBus

/**
 * All pages in a grid: go to a page, delete one (never the last), reorder by dragging, or clear
 * all pages.
 */
class PageAllPopupDialog : DialogFragment() {
    private var binding: LayoutUmindPageAllPopViewBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = LayoutUmindPageAllPopViewBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        b.tvTitle.setLangString("all_page")
        b.btnDel.setLangString("clear")
        b.tvCancel.setLangString("cancel")
        PageListController(b.listPage, false) { dismiss() }
        b.btnDel.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.PageDeleteAllEvent())
            dismiss()
        }
        b.tvCancel.setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(getDp(900), getDp(560))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        val TAG: String = PageAllPopupDialog::class.java.simpleName
    }
}
