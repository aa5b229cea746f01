package com.obnetec.whiteboard.ui.update.plugin

import android.app.Activity
import com.dorrivan.lib.updater.UpdaterKit
import com.obnetec.whiteboard.ui.update.common.data.PluginInfo

/** Holds the plugin list for the dialogs that offer plugins. */
object PluginManage {

    var viewModel: PluginManageViewModel? = null
        private set

    fun initManage(vm: PluginManageViewModel) {
        viewModel = vm
        vm.loadPlugins()
    }

    fun find(packageName: String?): PluginInfo? = viewModel?.plugins?.value?.firstOrNull { it.packageName == packageName }

    /** Installs a file already downloaded with the right MD5, otherwise downloads it first. */
    fun install(activity: Activity, info: PluginInfo) {
        info.apk.checkMd5 {
            activity.runOnUiThread {
                if (it) {
                    UpdaterKit.showStartInstall(info.apk)
                } else {
                    PluginDownLoadDialog(activity).apply {
                        onNext(info.apk)
                        show()
                    }
                }
            }
        }
    }
}
