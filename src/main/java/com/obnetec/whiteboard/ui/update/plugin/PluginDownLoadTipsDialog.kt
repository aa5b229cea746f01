/*
 * A confirm dialog that shows the name in onCreate. OK closes it and then runs the callback given
 * to setOnInstall; Cancel only closes it.
 */
package com.obnetec.whiteboard.ui.update.plugin

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.obnetec.whiteboard.databinding.DialogPluginDownloadTipsViewBinding

/** Asks whether to download the plugin [name]; OK runs the install callback. */
class PluginDownLoadTipsDialog(context: Context, private val name: String) : Dialog(context) {

    private lateinit var binding: DialogPluginDownloadTipsViewBinding
    /**
     * Read only when OK is tapped, so it may be set before or after show.
     */
    private var onInstall: (() -> Unit)? = null

    fun setOnInstall(block: () -> Unit) {
        onInstall = block
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogPluginDownloadTipsViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.name.text = name
        binding.tvOk.setOnClickListener {
            dismiss()
            // With no callback set, OK only closes the dialog.
            onInstall?.invoke()
        }
        binding.tvCancel.setOnClickListener { dismiss() }
    }
}
