/*
 * Update prompt that shows the app name, the installed version and the offered version. Confirm
 * closes it and opens the download-progress dialog, and cancel just closes it. A release-notes
 * entry stays hidden until an HTTP check of a per-package, per-language notes page reports status
 * 200. Tapping that entry opens DialogUpdateHis over the top activity.
 */
package com.dorrivan.lib.updater.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.lib.updater.HttpStatusChecker
import com.dorrivan.lib.updater.R
import com.dorrivan.lib.updater.UpdaterKit
import com.dorrivan.lib.updater.databinding.DialogAppInfoBinding
import com.dorrivan.lib.updater.net.ApiRetrofit
import com.dorrivan.lib.updater.net.model.AppInfo

import java.util.Locale

import kotlinx.coroutines.launch

// 应用信息对话框类，继承自AlertDialog，接收上下文和应用信息以及是否跳过安装提示作为参数
class AppInfoDialog(context: Context, val info: AppInfo, val skipInstallTip: Boolean) : AlertDialog(
    context, R.style.UpdaterDialog
) {

    // 标记是否已经进行过第二次检查
    private var hasCheckedSecondTime = false

    // 更新说明页面的URL前缀
    private val urlPre = ApiRetrofit.baseUrl() + "update_notes/"

    // 更新历史记录的URL，初始化为空字符串
    private var updateHisUrl = ""

    // 获取当前语言环境
    private val local = Locale.getDefault().language

    // 委托属性，用于初始化和获取DialogAppInfoBinding实例，其inflate方法仅在第一次访问时调用
    private val bind by lazy { DialogAppInfoBinding.inflate(LayoutInflater.from(Utils.getApp()), null, false) }

    // 扩展函数，用于移除包名末尾的版本后缀
    fun String.removeVersionSuffix() = this.replace(Regex("\\.v[^.]*$"), "")

    // 当对话框创建时调用的方法
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first access to bind inflates the layout with the application context, not the
        // dialog's own themed context.
        setContentView(bind.root) // 设置根视图

        // 从绑定对象中获取应用名称和版本号，并设置到对应的TextView中
        bind.tvName.text = AppUtils.getAppName()
        bind.tvVersionCurr.text = AppUtils.getAppVersionName()
        bind.tvVersionNew.text = info.versionName

        // 初始时隐藏更新历史部分
        bind.layoutHistory.visibility = View.GONE

        // 构建更新历史记录的URL
        updateHisUrl = "$urlPre${AppUtils.getAppPackageName().removeVersionSuffix()}_$local.html"
        // Example: package com.example.app.v2 under an English locale gives baseUrl +
        // update_notes/com.example.app_en.html. The regex strips only a final .v segment that
        // holds no further dot.
        LogUtils.a("updateHisUrl", updateHisUrl) // 打印URL到日志

        // 检查构建好的URL
        checkUpdateUrl(updateHisUrl)

        // 设置确认按钮的点击事件
        bind.tvOk.setOnClickListener {
            dismiss() // 关闭当前对话框
            // skipInstallTip is passed on unchanged, and the dialog is already dismissed before
            // the progress dialog opens.
            UpdaterKit.showStartProgress(info, skipInstallTip) // 显示开始更新的进度对话框
        }

        // 设置取消按钮的点击事件
        bind.tvCancel.setOnClickListener {
            dismiss() // 关闭当前对话框
        }

        // 设置查看更新历史的按钮点击事件
        bind.layoutHistory.setOnClickListener {
            // Posted to the UI thread and built on the top activity rather than on this dialog's
            // context. System apps get the overlay window type, as in UpdaterKit.
            ThreadUtils.runOnUiThread {
                // 显示更新历史详情对话框
                DialogUpdateHis(ActivityUtils.getTopActivity(), updateHisUrl).apply {
                    // 如果是系统应用
                    if (UpdaterKit.isSystemApp()) {
                        // 设置窗口类型为应用悬浮窗口
                        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    }
                }.show()
            }
        }
    }

    // 检查更新URL的方法
    private fun checkUpdateUrl(updateUrl: String) {
        // 调用HttpStatusChecker来检查URL是否可以访问，并传入回调
        HttpStatusChecker.checkIfStatusIs200(updateUrl, object : HttpStatusChecker.StatusCheckCallback {
            // lifecycleScope dispatches on the main thread, so the visibility change is made there
            // whatever thread delivers the result.
            override fun onResult(isStatus200: Boolean) {
                // 在协程中处理回调结果
                lifecycleScope.launch {
                    // 页面可访问时显示更新历史入口
                    if (isStatus200) {
                        updateHisUrl = updateUrl
                        // A non-200 result leaves the entry hidden, so the history dialog is
                        // reachable only for a page that answered 200.
                        bind.layoutHistory.visibility = View.VISIBLE
                    }
                }
            }
        })
    }
}
