/*
 * A non-cancelable dialog that starts the download as soon as it is created and mirrors progress
 * in its bar. It closes once the finished file has been checked, or when the download fails.
 */
package com.dorrivan.lib.updater.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lib.updater.AppDownloader
import com.dorrivan.lib.updater.DownloadCall
import com.dorrivan.lib.updater.R
import com.dorrivan.lib.updater.UpdaterKit
import com.dorrivan.lib.updater.databinding.DialogAppDownloadBinding
import com.dorrivan.lib.updater.net.model.AppInfo

/** Downloads the package with a progress bar; a file with the right MD5 goes on to installing. */
class AppDownloadDialog(activity: Activity, val info: AppInfo, val skipInstallTip: Boolean) : AlertDialog(
    activity, R.style.UpdaterDialog
) {

    /**
     * Lazy, so the view is inflated on first use in onCreate, with the dialog's own context.
     */
    private val bind by lazy { DialogAppDownloadBinding.inflate(LayoutInflater.from(context), null, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(bind.root)
        // The back key and outside taps cannot close it, so it stays until the download ends one
        // way or the other.
        setCancelable(false)
        AppDownloader.start(info, object : DownloadCall {
            override fun onDownloadProgress(value: Float) {
                // The fraction becomes a truncated percent: 0.376 gives 37.
                bind.progressBar.progress = (value * 100).toInt()
            }

            override fun onDownloadComplete(path: String) {
                info.checkMd5 {
                    // checkMd5 answers on a background thread, so dismissing and the next step are
                    // posted back to the view's thread.
                    bind.root.post {
                        dismiss()
                        when {
                            !it -> FileUtils.delete(path)
                            skipInstallTip -> info.install()
                            else -> UpdaterKit.showStartInstall(info)
                        }
                    }
                }
            }

            override fun onError(error: Exception) {
                LogUtils.e("download", info.url, error)
                dismiss()
            }
        })
    }
}
