/*
 * Finishes a background download without any UI. Progress is ignored, a failed MD5 check deletes
 * the file, and errors are only logged.
 */
package com.dorrivan.lib.updater

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lib.updater.net.model.AppInfo

/** A download started without a progress dialog: checked when done, then installed or offered. */
class ShowAppInfoDownloadCall(private val info: AppInfo, private val skipInstallTip: Boolean) : DownloadCall {

    override fun onDownloadProgress(value: Float) {}

    override fun onDownloadComplete(path: String) {
        // This callback runs on the MD5 thread, not the main thread, so the branches below run
        // there too.
        info.checkMd5 {
            when {
                !it -> FileUtils.delete(path)
                skipInstallTip -> info.install()
                else -> UpdaterKit.showStartInstall(info)
            }
        }
    }

    override fun onError(error: Exception) {
        LogUtils.e("download", info.url, error)
    }
}
