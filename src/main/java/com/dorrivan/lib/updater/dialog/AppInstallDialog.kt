/*
 * Asks the user to install a downloaded update. Confirm closes the dialog and calls install on the
 * AppInfo, and cancel only closes it.
 */
package com.dorrivan.lib.updater.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.Utils
import com.dorrivan.lib.updater.R
import com.dorrivan.lib.updater.databinding.DialogAppInstallBinding
import com.dorrivan.lib.updater.net.model.AppInfo

class AppInstallDialog(context: Context, val info: AppInfo) : AlertDialog(
    context, R.style.UpdaterDialog
) {

    private val bind by lazy { DialogAppInstallBinding.inflate(LayoutInflater.from(Utils.getApp()), null, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(bind.root)

        bind.tvOk.setOnClickListener {
            // The dialog is dismissed before install is called, so it is already gone when install
            // runs.
            dismiss()
            info.install()
        }

        bind.tvCancel.setOnClickListener {
            dismiss()
        }
    }
}
