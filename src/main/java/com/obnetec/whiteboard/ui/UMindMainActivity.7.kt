package com.obnetec.whiteboard.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.obnetec.umind.base.UFilePicker
import com.obnetec.umind.dms.NetUtil
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.scene.SceneManager
import com.obnetec.umind.scene.entity.Document
import com.obnetec.umind.ui.ExitView
import com.obnetec.umind.ui.QRCodeView
import com.obnetec.umind.ui.file_browser.BasePageEntity
import com.obnetec.umind.ui.file_browser.FileBrowserView
import com.obnetec.umind.view.Whiteboard
import com.obnetec.whiteboard.ktx.AppUtilsTtx
import com.obnetec.whiteboard.ktx.FileTypes
import com.obnetec.whiteboard.ui.base.BaseActivity
import com.obnetec.whiteboard.ui.widget.PDFView
import com.obnetec.whiteboard.ui.widget.view.MailTip
import com.obnetec.whiteboard.ui.widget.view.SaveCallback
import com.obnetec.whiteboard.ui.widget.view.SaveTip
import com.obnetec.whiteboard.ui.widget.view.SaveTipOption
import com.obnetec.whiteboard.ui.widget.view.SaveType
import com.obnetec.whiteboard.ui.widget.view.SendMailCallback
import com.obnetec.whiteboard.ui.windows.SavingDialog
import com.obnetec.whiteboard.ui.windows.SettingPopupDialog
import com.dorrivan.filetransfer.web.data.FileTools
import com.dorrivan.filetransfer.web.data.SendFileData
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.plug.web.data.ImageAction
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.ReplaceWith
import kotlinx.coroutines.launch

class UMindMainActivity : BaseActivity(), IMainView {
    companion object

    ///最后的场景识别
    private var lastSceneMsgID = 0


    ///退出所需flag
    private var isExit = false

    ///文件选取器
    var mFileBrowserView: FileBrowserView? = null

    private var mailTip: MailTip? = null


    private fun loadScene(intent: Intent?) {
        if (intent == null) {
            return
        }
        // Share intents are handled by loadBitmapByShare, so they must not be read as scene
        // requests.
        if (Intent.ACTION_SEND == intent.action) {
            return
        }
        //最后的场景识别
        val sceneMsgId = intent.getIntExtra("open_scene_msg_id", 0)
        // A message id that equals the last one handled is skipped, so the same scene intent
        // delivered twice is drawn only once. While lastSceneMsgID is still 0, an intent without
        // "open_scene_msg_id" is skipped here too.
        if (lastSceneMsgID == sceneMsgId) {
            //如果相等，那就说明是同一条场景消息
            return
        }
        // The id is recorded before the scene id is checked, so a message that names no valid
        // scene still counts as handled.
        lastSceneMsgID = sceneMsgId
        val sceneId = intent.getIntExtra("open_scene", -1)
        if (sceneId == -1) {
            return
        }
        //打开场景
        val scene = SceneManager.getSceneById(sceneId) ?: return
        // The board is cleared first so the scene replaces the current content instead of being
        // layered on top.
        binding.whiteboard.clear()
        //直接绘制场景
        binding.whiteboard.drawScene(scene)

    }

    private fun loadBitmapByShare(intent: Intent) {
        val action = intent.action
        val type = intent.type
        if (Intent.ACTION_SEND == action) {
            if ("image/*" == type) {
                val imageUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                if (imageUri != null) {
                    binding.whiteboard.insertImage(imageUri)
                }

                // The status is set even when no stream URI was supplied.
                binding.whiteboard.setStatus(5)


            } else if ("file/send" == type) { //此处接收发送文件传输单/多文件
                val file = intent.extras?.getSerializable("file") as? SendFileData
                file?.let {
                    // Only pictures, PDFs and videos are handled; any other file type is ignored
                    // without feedback.
                    when {
                        FileTools.isPicture(it.file) -> {
                            // BitmapFactory.decodeFile returns null when the file cannot be
                            // decoded.
                            binding.whiteboard.drawImageToCanvas(BitmapFactory.decodeFile(it.file.path))
                            binding.whiteboard.setStatus(5)
                            setSelect()
                            selectSelStatus()
                        }
                        FileTools.isPDF(it.file) -> {
                            addPDFView(it.file.path)
                        }
                        FileTools.isVideo(it.file) -> {
                            openVideo(it.file.path)

                        }
                    }
                }

            } else if ("web/send" == type) {//此处发送 单张图片
                val imageAction = intent.extras?.getSerializable("action") as? ImageAction
                imageAction?.let {
                    Glide.with(this)
                            .asBitmap()
                            .load(imageAction.extra)
                            .into(ShareBitmapTarget(it, this))
                }
            }
        }
    }

    internal class ShareBitmapTarget(val actionData: ImageAction?, val activity: UMindMainActivity) : CustomTarget<Bitmap>() {
        /**
         * This target keeps no reference to the bitmap, so there is nothing to release here.
         */
        override fun onLoadCleared(placeholder: Drawable?) {

        }

        override fun onResourceReady(
                resource: Bitmap,
                transition: com.bumptech.glide.request.transition.Transition<in Bitmap?>?,
        ) {
            activity.binding?.whiteboard?.drawImageToCanvas(resource)
            activity.setSelect()
            activity.selectSelStatus()
        }

    }

    internal fun openVideo(path: String): Boolean {
        return if (AppUtils.isAppInstalled("com.obnetec.video")) {
            AppUtilsTtx.launchDefApp("com.obnetec.video", "videoFile", path)
            false
        } else {
            false
        }

    }


    private fun getCurrentTimeFormatted(): String {
        // Produces 8 date digits, an underscore and 6 time digits. It resolves only to the second,
        // so two saves in the same second get the same name.
        val formatter = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

        // 获取当前时间
        val currentTime = Date()

        return formatter.format(currentTime)
    }

    override fun showFileBrowser(view: View, type: Int, isExit: Boolean) {

        // Type codes: 1 opens a file, 0 saves, 3 and 4 export, 100 uploads, and anything else
        // opens the file browser.
        if (type == 1) {//打开文件
            UFilePicker.startActForPickFile(
                    FileTypes.builder().add(FileTypes.UMIND()).buildMimeTypes().first(), false
            )
            return
        }

        if (type == 0 || 4 == type || type == 3) {//保存

            val fileName = "Umind_" + getCurrentTimeFormatted()
            val fileDir: String = PathUtils.getExternalStoragePath() + "/Umind"
            // Save (type 0) and export (types 3 and 4) pass different flags to the same three
            // formats.
            val list = if (type == 0) {
                SaveType.SaveTypeBuilder
                        .dzd(true, true)
                        .pdf(false, false)
                        .png(false, false)
                        .build()
            } else {
                SaveType.SaveTypeBuilder
                        .dzd(false, true)
                        .pdf(true, true)
                        .png(false, true)
                        .build()
            }
            val title = if (type == 0) LangKit.getString("save") else LangKit.getString("export")
            val saveOption = SaveTipOption(title, fileName, fileDir, list as ArrayList<SaveType>, false)
            saveTip = null
            saveTip = SaveTip(this, object : SaveCallback {
                override fun onSave(st: SaveType, fileName: String, fileDir: String, showInDir: Boolean) {
                    LogUtils.w(st, fileName, fileDir, showInDir)
                    when (st) {
                        is SaveType.DZD -> {
                            mFileBrowserView?.saveDZDFile(fileListener, fileDir, fileName) { saveFilePath ->
                                if (showInDir) {
                                    //转发框架打开
                                    UFilePicker.startActForShowFile(saveFilePath!!)
                                }
                                saveTip = null
                                binding.mainSwitchMenu.disMiss()
                                // This is the isExit parameter, not the field. Only the DZD branch
                                // can end the app after saving; PDF and PNG never do.
                                if (isExit) {
                                    binding.floatingGroupView.onExit()
                                    removeAllPage()
                                    finish()
                                    finishAffinity()
                                    ActivityUtils.finishAllActivities(true)
                                    // System.exit ends the process, so nothing after this line
                                    // runs. The steps before it must finish first.
                                    System.exit(0)
                                }

                            }
                        }
                        is SaveType.PDF -> {
                            mFileBrowserView?.savePDFFile(fileListener, fileDir, fileName) { saveFilePath ->
                                if (showInDir) {
                                    //转发框架打开
                                    UFilePicker.startActForShowFile(saveFilePath!!)
                                }

                                saveTip = null
                                binding.mainSwitchMenu.disMiss()
                            }
                        }
                        is SaveType.PNG -> {
                            mFileBrowserView?.savePNGFile(fileListener, fileDir, fileName) { saveFilePath ->
                                if (showInDir) {
                                    //转发框架打开
                                    UFilePicker.startActForShowFile(saveFilePath!!)
                                }

                                saveTip = null
                                binding.mainSwitchMenu.disMiss()
                            }
                        }
                    }
                }

                override fun onCancel() {
                    LogUtils.w("onCancel")
                }
            }).apply {
                setOption(saveOption)
                show()
            }

            return
        }

        if (type == 100) {

            upload2Cloud()
            return
        }
        mFileBrowserView?.show(
                binding.root,
                type,
                isExit,
                fileListener
        )



    }

    private fun upload2Cloud() {
        val dialog = SavingDialog(this)
        dialog.show()
        lifecycleScope.launch {
            val cachePath = context.cacheDir.absolutePath
            // A millisecond timestamp is used as the file name so repeated uploads do not
            // overwrite each other in the cache directory.
            mFileBrowserView?.savePDFFileWithoutProgress(fileListener, cachePath, System.currentTimeMillis().toString()) { path ->
                //上传云空间
                val dorrivanOSS = DorrivanOSS(context)
                // The colons are removed so the MAC address can be passed as a plain identifier to
                // the upload.
                val deviceMacId = NetUtil.getMacAddress().replace(":", "")
                dorrivanOSS.simpleUploadFile(File(path), deviceMacId, "UMind", SimpleUploadCallback(dialog))
            }
        }
    }


    @Deprecated("Never Used", ReplaceWith("smartOpen(filePath, onLinePreviewCacheUrl)", imports = []))
    internal fun addPDFView(path: String) {

        ///添加PDF前需要检测
        if (hasAddView(PDFView::class.java.simpleName)) {
            return
        }
        //添加PDFView
        PDFView(this).run {
            val def = this@UMindMainActivity
            setOnClickExit {
                def.binding.containerView.removeView(it)
            }

            setOnCatBitmap {
                // Captured bitmaps are drawn at a fixed position of (200, 300) on the board.
                def.whiteboard.drawImageToCanvas(it, 200f, 300f)
            }

            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            def.binding.containerView.addView(this, params)

            this.loadPdf(path)
        }


    }


    override fun showExitWhiteboard() {

        ExitView().show(this, object : ExitView.OnExitListener {

            override fun onClickSave(view: View) {
                isExit = true
                showFileBrowser(binding.root, 0, true)
            }

            override fun onClickQuit() {

                // Same teardown order as exiting after a DZD save: close the floating views,
                // remove pages, finish the activities, then end the process.
                binding.floatingGroupView.onExit()
                removeAllPage()
                finish()
                finishAffinity()
                ActivityUtils.finishAllActivities(true)
                System.exit(0)
            }

        })

    }

    override fun showQRCode(imgUrl: String?) {
        // A null or empty URL shows an upload-failure toast instead of a QR code.
        if (TextUtils.isEmpty(imgUrl)) {
            ToastUtils.showShort(LangKit.getString("upload_failed"))
            return
        }
        QRCodeView().show(this, imgUrl, false) {

        }
    }


    private var saveTip: SaveTip? = null
    val fileListener = object : FileBrowserView.OnFileBrowserViewListener {

        override fun getBitmapList(): List<Bitmap> {
            // measuredWidth is 0 until the container has been measured.
            return PageManagerKit.getBitmapList(binding.containerView.measuredWidth)
        }

        override fun getCurrentBitmap(rect: Rect?): Bitmap {
            return PageManagerKit.getCurrBitmap(rect)
        }

        override fun deleteCacheFile(path: String) {
            PageManagerKit.deleteCacheFile(path)
        }

        override fun attachFileList(fileList: List<Document>?) {
        }

        override fun onDialogDismiss() {
        }

        override fun getAllPages(): List<BasePageEntity> {

            ///先进行刷新缩略图操作
            PageManagerKit.updatePreview()
            val list = mutableListOf<BasePageEntity>()
            PageManagerKit.getAllPage().mapTo(list) { page ->
                val basePage = object : BasePageEntity {
                    override fun transfer() = page
                }
                basePage
            }
            return list
        }

    }


    override fun showSendMail(view: View?, from: Int) {


        // Any earlier MailTip is dropped before a new one is built.
        mailTip = null
        mailTip = MailTip(
                this,
                object : SendMailCallback {
                    override fun onSend(mailName: String, fileName: String) {
                        val dialog = SavingDialog(context)
                        dialog.show()
                        lifecycleScope.launch {
                            sendMailCoroutine(this@UMindMainActivity, fileName, dialog, mailName)
                        }
                    }

                    override fun onCancel() {
                        LogUtils.w("onCancel");
                    }
                })
        mailTip?.show()

    }

    override fun showMore(view: View) {
        val dialog = SettingPopupDialog(view.context)
        dialog.showPop(binding.root)
    }


    /**
     * IMainView asks for a Context, and the activity supplies itself.
     */
    override fun getContext(): Context {
        return this
    }

    override fun getWhiteboard(): Whiteboard {
        return binding.whiteboard
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The index is read before updatePage is called, so the saved value is the page that was
        // current before the update.
        val currPageIndex = PageManagerKit.getCurrPageIndex()
        PageManagerKit.updatePage()
        // Restore code must read this value with the same key, "save_page_unm".
        outState.putInt("save_page_unm", currPageIndex)
    }

}
