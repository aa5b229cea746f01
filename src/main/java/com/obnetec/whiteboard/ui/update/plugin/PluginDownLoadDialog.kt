/*
 * Can be filled before or after show(). onNext starts AppDownloader and tracks progress. On
 * completion it checks the file's MD5, then on the main thread closes the dialog and either starts
 * the install or deletes the file and shows a toast. A download error logs, shows a toast and
 * closes.
 */
package com.obnetec.whiteboard.ui.update.plugin

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorrivan.lib.updater.AppDownloader
import com.dorrivan.lib.updater.DownloadCall
import com.dorrivan.lib.updater.UpdaterKit
import com.dorrivan.lib.updater.net.model.AppInfo
import com.obnetec.whiteboard.databinding.DialogPluginDownloadViewBinding

/** Downloads a plugin with progress, then hands a file with the right MD5 to the installer. */
class PluginDownLoadDialog(activity: Activity) : Dialog(activity) {

    /**
     * Lazy, so onNext can set texts before onCreate has run; onCreate then shows this same
     * binding.
     */
    private val binding by lazy { DialogPluginDownloadViewBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
    }

    fun onNext(info: AppInfo) {
        binding.name.text = info.versionName
        AppDownloader.start(info, object : DownloadCall {
            override fun onDownloadProgress(value: Float) {
                // The value is read as a fraction: 0.42 becomes 42.
                binding.pluginProgress.progress = (value * 100).toInt()
            }

            override fun onDownloadComplete(path: String) {
                info.checkMd5 {
                    // Posted to the view so dismissing and installing run on the main thread,
                    // whatever thread the MD5 check answers on.
                    binding.root.post {
                        dismiss()
                        if (it) {
                            UpdaterKit.showStartInstall(info)
                        } else {
                            FileUtils.delete(path)
                            ToastUtils.showShort("MD5 mismatch: ${info.versionName}")
                        }
                    }
                }
            }

            override fun onError(error: Exception) {
                LogUtils.e("plugin download", error)
                ToastUtils.showShort(error.message)
                dismiss()
            }
        })
    }
}
