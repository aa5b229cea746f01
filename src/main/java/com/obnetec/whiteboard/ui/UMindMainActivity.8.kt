package com.obnetec.whiteboard.ui

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.obnetec.umind.R
import com.obnetec.umind.base.UFilePicker
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.manager.select.actionmenu.TTSManagerPanel
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.shape.BackgroundShape
import com.obnetec.umind.ui.OpenTipView
import com.obnetec.umind.ui.file_browser.FileBrowserView
import com.obnetec.whiteboard.common.GapTaskScheduler
import com.obnetec.whiteboard.ktx.path2OfficeType
import com.obnetec.whiteboard.ktx.toFileName
import com.obnetec.whiteboard.ktx.toFilePath
import com.obnetec.whiteboard.ui.base.BaseActivity
import com.obnetec.whiteboard.ui.officetool.OfficeType
import com.obnetec.whiteboard.ui.update.common.data.PluginInfo
import com.obnetec.whiteboard.ui.update.plugin.PluginDownLoadDialog
import com.obnetec.whiteboard.ui.update.plugin.PluginDownLoadTipsDialog
import com.obnetec.whiteboard.ui.widget.view.SaveTip
import com.obnetec.whiteboard.ui.windows.background.Background2Dialog
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingType
import com.dorrivan.lib.updater.UpdaterKit
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// This file shows the last part of the activity class. It handles opening images, files and
// Uris, the activity result and permission callbacks, and the plugin install prompt.
// Members used here and declared in other parts:
//   val binding: ActivityUmindMainBinding
//   private fun onMenuToLeft()
//   private fun onMenuToRight()
//   private fun onMenuToMain()
//   fun selectSelStatus()
//   private fun setPageInfoStatus(index: Int, count: Int)
//   fun setSelect()
//   val whiteboard: Whiteboard
class UMindMainActivity : BaseActivity(), IMainView {

    companion object


    private var mFileBrowserView: FileBrowserView? = null
    private var background2Dialog: Background2Dialog? = null
    private var saveTip: SaveTip? = null


    private val gapTaskScheduler = GapTaskScheduler()


    //region UMindDataListener

    private fun reSavaData(savedInstanceState: Bundle?) {
        // Restores the page index saved under "save_page_unm"; if the key is missing, getInt gives
        // 0, so the first page is shown. The page count is read now, before the post.
        savedInstanceState?.let {
            val page = it.getInt("save_page_unm")
            val size = PageManagerKit.pageManager.pages.size
            // Posted so the board is rebuilt after the view hierarchy is attached. The board is
            // cleared before the page's shapes are added, so shapes are not doubled.
            binding.root.post {
                PageManagerKit.pageManager.getPage(page)?.let {
                    whiteboard.clear()
                    // The background is drawn through bbBitmap, not as a shape, so it is removed
                    // from the page's list before that list is copied into allList and the hill
                    // index.
                    val any = it.shapeList.find { it is BackgroundShape }
                    if (any != null && any is BackgroundShape) {
                        whiteboard.bbBitmap = any.bitmap
                        it.shapeList.remove(any)
                    }
                    whiteboard.mShapeManager.allList.addAll(it.shapeList)
                    whiteboard.mScale = it.scale
                    whiteboard.invalidate_()
                    whiteboard.mHillManager.reBuild(it.shapeList)
                    setPageInfoStatus(page, size)
                }
            }
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resources.updateConfiguration(newConfig, resources.displayMetrics)
        // Theme and menu placement are refreshed 200 ms after the change. Exceptions are only
        // logged, so a failed refresh never stops the activity.
        binding.root.postDelayed({
            try {
                refreshViewsTheme()
                if (isInMultiWindowMode) {
                    whiteboard.checkBoardLocation()
                    // In multi-window mode the side comes from isMultiWindowLeft and toolsPosition
                    // is ignored.
                    if (Constant.GlobalConstant.isMultiWindowLeft)
                        onMenuToLeft()
                    else
                        onMenuToRight()
                } else {
                    // toolsPosition -1 puts the tools on the left, 1 on the right, and any other
                    // value in the main position.
                    when (toolsPosition) {
                        -1 -> onMenuToLeft()
                        1 -> onMenuToRight()
                        else -> onMenuToMain()
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(e.message)
            }
        }, 200)

    }

    private fun refreshViewsTheme() {
        binding.mainMenu.setImageResource(R.drawable.ic_drag_bottom)
        binding.mainLeft.setImageResource(R.drawable.ic_drag_left)
        binding.mainRight.setImageResource(R.drawable.ic_drag_right)
        binding.mainSwitchMenu.onThemeChanged()
        binding.mainPageMenu.onThemeChanged()
        binding.mainToolsMenu.onThemeChanged()
        binding.mainToolsLeftMenu.onThemeChanged()
        binding.mainToolsRightMenu.onThemeChanged()
        binding.floatingGroupView.onThemeChanged()
    }
    //endregion


    //region Picture

    private fun loadImage(path: String) {
        // The insert is queued through gapTaskScheduler, and the board work is then moved to the
        // UI thread.
        gapTaskScheduler.submit {
            runOnUiThread {
                whiteboard.insertImage(path)
                binding.whiteboard.setStatus(5)
            }
        }
    }

    private fun loadImage(uri: Uri) {
        gapTaskScheduler.submit {
            runOnUiThread {
                whiteboard.insertImage(uri)
                binding.whiteboard.setStatus(5)
            }
        }
    }

    //endregion

    //region SmartInputView.OnLoadFileOrPictureListener

    private fun smartOpen(filePath: String?, onLinePreviewCacheUrl: String? = null) {
        LogUtils.w("插入Path文件：", filePath)
        // A null path is logged and ignored.
        filePath ?: return
        val fileType = filePath.path2OfficeType()
        when (fileType) {
            OfficeType.IMAGE -> {
                loadImage(filePath)
                CoroutineScope(Dispatchers.Main).launch {
                    setSelect()
                    selectSelStatus()
                }
            }
            OfficeType.UMIND -> {
                // A dzd file opens only after the user confirms. If mFileBrowserView is null,
                // confirming does nothing.
                binding.root.post {
                    openDZDFile(filePath)
                }
            }

            else -> {
                val file = File(filePath)
                binding.floatingGroupView.openResource(file, onLinePreviewCacheUrl)
            }
        }

    }

    private fun smartOpen(uri: Uri?, onLinePreviewCacheUrl: String? = null) {
        LogUtils.w("Uri：$uri")
        uri ?: return
        // "file" and "content" must match in lower case, but http/https match in any case. Any
        // other scheme is silently ignored.
        if (uri.scheme == "file") {
            LogUtils.e("file Uri", uri.path)
            smartOpen(uri.path, onLinePreviewCacheUrl)
            return
        }
        if (("http").equals(uri.scheme, true) || ("https").equals(uri.scheme, true)) {
            LogUtils.e("web Uri", uri.toString())
            binding.floatingGroupView.openResource(uri, onLinePreviewCacheUrl)
            return
        }
        if (uri.scheme == "content") {
            LogUtils.e("content Uri", uri.toString(), uri.toFileName(), uri.toFilePath())
            // A content Uri is resolved to a File. If that yields null, nothing is opened.
            UriUtils.uri2FileNoCacheCopy(uri)?.let {
                LogUtils.w("Uri2File", it.path, it.absolutePath, it.name)
                smartOpen(it.path, onLinePreviewCacheUrl)
            }

            return
        }
    }

    private fun openDZDFile(path: String) {
        val dialog = OpenTipView()
        dialog.show(this@UMindMainActivity, "Notice", "Are you sure to open dzd file?", "Yes", "Cancel", object: OpenTipView.OnOpenTipListener {
            override fun onClickSave(view: View) {

                mFileBrowserView?.openDzdFile(path, fileListener)
            }

            override fun onClickQuit() {}
        })

    }

    private fun smartOpen(uri: Uri?, floatingType: FloatingType?, onLinePreviewCacheUrl: String? = null) {
        // Reads frame 4 of the current stack only to log the file and line of a caller further up;
        // the trace must be at least five frames deep.
        val element = Thread.currentThread().stackTrace[4]
        Log.d("onToolsMenuItem", "camera-------filename=" + element.fileName + "----" + element.getLineNumber())
        binding.floatingGroupView.openResource(uri, floatingType, onLinePreviewCacheUrl)
    }

    private fun Uri.isFileOrDirectory(): Boolean {
        // Document-tree Uris have paths starting with "/tree/".
        return this.path?.startsWith("/tree/") ?: false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The TTS panel sees every result, whatever the request code.
        TTSManagerPanel.onASTActivityResult(requestCode, resultCode, data)
        if (requestCode == 1200) {
            // Only the last of the picked Uris becomes a background item.
            val uris = UFilePicker.parseOnActivityResultToUri(data)
            if (uris.isNotEmpty()) {
                background2Dialog?.addBackgroundItem(uris.last())
            }
        }
        if (requestCode == 1100) {
            val uris = UFilePicker.parseOnActivityResultToUri(data)
            // Only a single result is checked. A directory updates the save location, and a tree
            // Uri is refused; both stop here, before any file handling.
            if (uris.size == 1) {
                uris[0].let {
                    if (File(it.path).isDirectory) {
                        saveTip?.updateDir(it.path)
                        return
                    }
                    if (it.isFileOrDirectory()) {
                        ToastUtils.showShort("Please Use UFile to select path")
                        return
                    }
                }
            }
            // 超过10个只截取前10个
            val list = uris.take(10)
            CoroutineScope(Dispatchers.Main).launch {
                handleSelectedFiles(list,this@UMindMainActivity)
            }
        }
    }
    /**
     * 显示下载TTS 插件提示界面
     */
    private fun showDownLoadTTS(info: PluginInfo) {

        PluginDownLoadTipsDialog(this, info.name).apply {
            val activity = this@UMindMainActivity
            setOnInstall {
                val appInfo = info.apk
                // A matching MD5 installs the plugin at once. Otherwise the download dialog is
                // shown, built on the UI thread because it is a view.
                appInfo.checkMd5 {
                    if (it) {
                        UpdaterKit.showStartInstall(appInfo)
                    } else {
                        activity.runOnUiThread {
                            PluginDownLoadDialog(activity).apply {
                                onNext(appInfo)
                                show()
                            }
                        }
                    }

                }

            }

        }.show()
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            if (!grantResults.isNullOrEmpty()) {
                val grantResult = grantResults[0]
            }
        }
    }

    /**
     * Starts at -1, so the tools sit on the left until the position changes.
     */
    private var toolsPosition = -1

    //endregion

    override fun showCamera() {
    }

    override fun showAbout() {
    }

    override fun showPage(view: View?) {
    }

    override fun showChangeBackground(view: View?) {
    }

    override fun showUpload(view: View?) {
    }

    override fun finish_() {
    }

    override fun showUcut() {
    }

    override fun showChangeScene(view: View?) {
    }

    override fun showBottomToolView() {
    }

    override fun hideBottomToolView() {
    }
}
