/*
 * Dialog that shows an available update, then downloads and installs its APK. On confirm it
 * switches to a progress view and asks AppInfo.checkMd5 about the expected file. A true result
 * opens the installer straight away, and false starts AppDownloader. Download progress drives the
 * bar. On completion the MD5 is checked again: a mismatch deletes the file, and a match opens the
 * installer and closes the dialog. An error resets the bar and brings the buttons back.
 */
package com.obnetec.whiteboard.ui.update

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.FileUtils
import com.obnetec.whiteboard.databinding.DialogUpDateBinding
import com.obnetec.whiteboard.ktx.dp
import com.obnetec.whiteboard.ui.update.common.data.UpDateInfo
import com.dorrivan.lib.updater.AppDownloader
import com.dorrivan.lib.updater.DownloadCall
import com.dorrivan.lib.updater.UpdaterKit
import com.dorrivan.lib.updater.net.model.AppInfo

class UpDateTipsDialog(context: Context?, updateInfo: UpDateInfo) : Dialog(context) {

    private val upDateInfo: UpDateInfo = updateInfo

    private lateinit var binding: DialogUpDateBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogUpDateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView(upDateInfo)
    }

    private fun initView(updateInfo:UpDateInfo){
        // upDateInfo and updateInfo are the same object, passed in from onCreate.
        binding.name.text = upDateInfo.appName +" "+updateInfo.versionName
        binding.historicalName.text = "bate 4.2.2"
        binding.updateDescription.text = updateInfo.msg
        binding.tvOk.setOnClickListener {
            onNext()
        }
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun onNext(){
        // The progress view is shown before the MD5 check, which hides both buttons while it runs.
        showProgressBar()
        val info = AppInfo(md5 = upDateInfo.apk.md5,
            url = upDateInfo.apk.url, versionName = upDateInfo.apk.versionName, name = "")
        info.checkMd5 {
            if (it){
                UpdaterKit.showStartInstall(info)
                dismiss()
            }else{
                downLoadApk(info)
            }
        }
    }

    private fun downLoadApk(appInfo: AppInfo){
        AppDownloader.start(appInfo, object : DownloadCall {
            override fun onDownloadProgress(value: Float) {
                // value is multiplied by 100 and truncated, so 0.375 sets the bar to 37.
                val p = value*100
                binding.progressBar.progress = p.toInt()
            }
            override fun onDownloadComplete(path: String) {
                appInfo.checkMd5 {
                    if (!it){
                        // Deleting the file means the next checkMd5 cannot accept it.
                        FileUtils.delete(appInfo.path())
                    }else{
                        UpdaterKit.showStartInstall(appInfo)
                        dismiss()
                    }
                }
            }

            override fun onError(error: Exception) {
                // Errors are logged, and the buttons come back so the download can be retried.
                Log.e("tt", "onError : $error")
                // post runs the view changes on the view's UI thread.
                binding.root.post {
                    binding.progressBar.progress = 0
                    showProgressBar(false)
                }
            }
        })
    }

    /**
     * Hiding both buttons stops a second download from being started, and touching outside no
     * longer closes the dialog. With [show] false the details and buttons come back instead.
     */
    private fun showProgressBar(show: Boolean = true){
        val details = if (show) View.GONE else View.VISIBLE
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        binding.name.visibility = details
        binding.historicalName.visibility = details
        binding.scrollView.visibility = details
        binding.tvOk.visibility = details
        binding.tvCancel.visibility = details
        setCanceledOnTouchOutside(!show)
    }

    override fun onStart() {
        super.onStart()
        val attributes = window?.attributes
        // The width is set in onStart, after the window exists, and 600.dp converts the value to
        // pixels.
        attributes?.width = 600.dp
        window?.attributes = attributes
    }

}
