/*
 * Entry point of the update library: it asks the update API for the latest AppInfo and then shows
 * an info dialog, a download-progress dialog or an install prompt, or starts a download or install
 * with no dialog, depending on the flags. autoCheckUpdate sets the shared hasWindow flag that
 * every show method reads. When that flag is false and no dismiss callback is given, the request
 * goes to ProxyAct instead of opening a dialog over the top activity. Dialogs switch to the
 * overlay window type when the app runs under the system user id.
 */
package com.dorrivan.lib.updater

import android.view.WindowManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lib.updater.dialog.AppDownloadDialog
import com.dorrivan.lib.updater.dialog.AppInfoDialog
import com.dorrivan.lib.updater.dialog.AppInstallDialog
import com.dorrivan.lib.updater.net.AbsCall
import com.dorrivan.lib.updater.net.ApiRetrofit
import com.dorrivan.lib.updater.net.model.AppInfo

object UpdaterKit {

    /**
     * Read by the three show methods. Only autoCheckUpdate writes it here, so its most recent call
     * decides how later dialogs appear.
     */
    var hasWindow = true

    /**
     * Download URLs. showAppInfo and showStartProgress return without showing anything while this
     * set holds the info's url.
     */
    val task = HashSet<String>()

    @JvmStatic
    fun checkAppInfo(call: QueryCall) {
        ApiRetrofit.getAppApi().queryUpdate().enqueue(object : AbsCall<AppInfo>() {
            override fun onSuccess(data: AppInfo) {
                call.onSuccess(data)
            }

            override fun onFail(code: Int, msg: String) {
                call.onFail(code, msg)
            }
        })
    }

    @JvmStatic
    fun autoCheckUpdate(
        skipProgress: Boolean = false,
        skipInstallTip: Boolean = false,
        hasWindow: Boolean = true
    ) {
        this.hasWindow = hasWindow
        ApiRetrofit.getAppApi().queryUpdate(AppUtils.getAppPackageName())
            .enqueue(object : AbsCall<AppInfo>() {
                override fun onSuccess(data: AppInfo) {
                    // Both checks must pass. With local 10 / "1.0.9", a remote 11 / "1.1.0"
                    // proceeds, but a remote 11 / "1.0.9" or a remote 10 does nothing.
                    if (data.versionCode.toLong() > AppUtils.getAppVersionCode() && data.versionName != AppUtils.getAppVersionName()) {
                        data.checkMd5 {
                            // A true checkMd5 result goes straight to installing, silently when
                            // skipInstallTip is set. A false result falls back to the info or
                            // download path.
                            if (it) {
                                if (skipInstallTip) {
                                    data.install()
                                } else {
                                    showStartInstall(data)
                                }
                            } else {
                                showAppInfo(data, skipProgress, skipInstallTip)
                            }
                        }

                    }
                }

                override fun onFail(code: Int, msg: String) {
                    LogUtils.a("autoCheckUpdate-fail", code, msg)
                }
            })
    }

    fun showAppInfo(
        data: AppInfo,
        skipProgress: Boolean = false,
        skipInstallTip: Boolean = false,
        f: (() -> Unit)? = null
    ) {
        if (!hasWindow && f == null) {
            ProxyAct.showAppInfo(data, skipProgress, skipInstallTip)
            return
        }
        if (task.contains(data.url)) return
        // When skipProgress is set, the info dialog is skipped and the download starts at once,
        // with ShowAppInfoDownloadCall receiving its result.
        if (!skipProgress) {
            ThreadUtils.runOnUiThread {
                AppInfoDialog(ActivityUtils.getTopActivity(), data, skipInstallTip).apply {
                    // 如果是系统应用
                    if (isSystemApp()) {
                        // 设置窗口类型为应用悬浮窗口
                        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    }
                    setOnDismissListener { f?.invoke() }
                }.show()
            }
        } else {
            AppDownloader.start(data, ShowAppInfoDownloadCall(data, skipInstallTip))
        }
    }

    fun showStartProgress(info: AppInfo, skipInstallTip: Boolean = false, f: (() -> Unit)? = null) {
        if (!hasWindow && f == null) {
            ProxyAct.showProgress(info, skipInstallTip)
            return
        }
        // Unlike showAppInfo, this builds the dialog on the calling thread, so it needs the UI
        // thread, which AppInfoDialog's confirm click provides.
        if (task.contains(info.url)) return
        AppDownloadDialog(ActivityUtils.getTopActivity(), info, skipInstallTip).apply {
            // 如果是系统应用
            if (isSystemApp()) {
                // 设置窗口类型为应用悬浮窗口
                window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            }
            setOnDismissListener { f?.invoke() }
        }.show()
    }

    fun showStartInstall(info: AppInfo, f: (() -> Unit)? = null) {
        if (!hasWindow && f == null) {
            ProxyAct.showStartInstall(info)
            return
        }
        ThreadUtils.runOnUiThread {
            AppInstallDialog(ActivityUtils.getTopActivity(), info).apply {
                // 如果是系统应用
                if (isSystemApp()) {
                    // 设置窗口类型为应用悬浮窗口
                    window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                }
                setOnDismissListener { f?.invoke() }
            }.show()
        }
    }

    @Suppress("DEPRECATION")
    fun isSystemApp(): Boolean {
        // True only when the package shares the system user id. The dialogs above then switch to
        // TYPE_APPLICATION_OVERLAY.
        return Utils.getApp().packageManager.getPackageInfo(AppUtils.getAppPackageName(), 0).sharedUserId == "android.uid.system"
    }
}
