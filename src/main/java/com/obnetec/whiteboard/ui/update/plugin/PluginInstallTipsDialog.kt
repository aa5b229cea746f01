/*
 * Looks the package up in PluginManage's loaded list. The plugin's name is shown, or the raw
 * package when it is unknown. OK, which starts the install, is shown only for a known plugin on an
 * Activity host.
 */
package com.obnetec.whiteboard.ui.update.plugin

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.obnetec.whiteboard.databinding.DialogPluginInstallTipsBinding

/** Tells that the plugin with package [pageName] is missing and offers to install it when it is known. */
class PluginInstallTipsDialog(private val host: Context, private val pageName: String?) : Dialog(host) {

    private lateinit var binding: DialogPluginInstallTipsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogPluginInstallTipsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val plugin = PluginManage.find(pageName)
        // find gives null when no list is loaded yet or no entry matches, which includes a null
        // pageName.
        binding.name.text = plugin?.name ?: pageName
        binding.tvOk.visibility = if (plugin != null && host is Activity) View.VISIBLE else View.GONE
        binding.tvOk.setOnClickListener {
            dismiss()
            // The cast and !! hold because this button is visible only when plugin is non-null and
            // host is an Activity.
            PluginManage.install(host as Activity, plugin!!)
        }
        binding.tvCancel.setOnClickListener { dismiss() }
    }
}
