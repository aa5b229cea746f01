/*
 * A vertical menu popup whose entries forward taps to an IMainView set through setMainView. The
 * entries cover cloud files, mail, open, save, export, settings, QR code, about and quit. initView
 * sizes the window, makes it focusable and dismissable by outside touches, and sets the localized
 * labels; setListener routes most rows to onClick. Most actions close the menu after calling the
 * listener, while quit closes it first.
 */
package com.obnetec.whiteboard.ui.windows

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import com.obnetec.umind.ktx.setLangString
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.whiteboard.databinding.LayoutUmingMenuPopViewBinding
import com.obnetec.whiteboard.ktx.getDp

class MenuPopDialog(context: Context) : BasePopupWindow(context), View.OnClickListener {

    /**
     * May be null, in which case the listener-based entries only close the menu.
     */
    private var listener: IMainView? = null

    fun setMainView(listener: IMainView?) {
        this.listener = listener
    }

    private val binding: LayoutUmingMenuPopViewBinding

    init {
        val inflater = LayoutInflater.from(context)
        binding = LayoutUmingMenuPopViewBinding.inflate(inflater, null, false)
        initView()
        setListener()
    }

    private fun initView() {
        width = getDp(46)
        height = getDp(290)
        contentView = binding.root
        isFocusable = true
        isOutsideTouchable = true
        // The transparent colour lets the layout draw its own shape.
        setBackgroundDrawable(ColorDrawable(0))
        binding.tvCloud.setLangString("cloud")
        binding.tvEmail.setLangString("emails")
        binding.tvMail.setLangString("mail")
        binding.tvOpen.setLangString("open")
        binding.tvSave.setLangString("save")
        binding.tvExport.setLangString("export")
        binding.tvSetting.setLangString("setting")
        binding.tvQr.setLangString("qr_code_text")
        binding.tvAbout.setLangString("about")
        binding.tvQuit.setLangString("quit")
    }

    private fun setListener() {
        binding.cloud.setOnClickListener(this)
        binding.email.setOnClickListener(this)
        binding.open.setOnClickListener(this)
        binding.save.setOnClickListener(this)
        binding.export.setOnClickListener(this)
        binding.mail.setOnClickListener(this)
        binding.setting.setOnClickListener(this)
        binding.about.setOnClickListener(this)
        binding.quit.setOnClickListener(this)
        // The QR row opens its own submenu next to the qr view and leaves this menu open.
        binding.llQr.setOnClickListener {
            RqCodeToolsMenuPopDialog(it.context).apply {
                showLeft(binding.qr)
            }
        }
    }

    /**
     * Views are matched by reference against the binding. The integer codes passed to
     * showFileBrowser and showSendMail are forwarded without change; email and mail both make the
     * same showSendMail(v, 1) call. About opens a new AboutDialog each time.
     */
    override fun onClick(v: View) {
        when (v) {
            binding.cloud -> {
                listener?.showFileBrowser(v, 100, true)
                dismiss()
            }

            binding.email -> {
                listener?.showSendMail(v, 1)
                dismiss()
            }

            binding.about -> {
                AboutDialog(v.context).showPop()
                dismiss()
            }

            binding.open -> {
                listener?.showFileBrowser(v, 1, false)
                dismiss()
            }

            binding.export -> {
                listener?.showFileBrowser(v, 3, false)
                dismiss()
            }

            binding.mail -> {
                listener?.showSendMail(v, 1)
                dismiss()
            }

            binding.save -> {
                listener?.showFileBrowser(v, 0, false)
                dismiss()
            }

            binding.setting -> {
                listener?.showMore(v)
                dismiss()
            }

            // Closes the menu before asking the view to exit, unlike the other entries.
            binding.quit -> {
                dismiss()
                listener?.showExitWhiteboard()
            }
        }
    }

}
