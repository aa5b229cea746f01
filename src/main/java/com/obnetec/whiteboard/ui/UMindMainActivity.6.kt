package com.obnetec.whiteboard.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.Log
import com.blankj.utilcode.util.ImageUtils
import com.tallavan.jnidrawfb.DrawFrameBuffer
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.cut.MediaProjectionUtil
import com.obnetec.umind.entity.UserAction
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.ThreadManager
import com.obnetec.umind.manager.select.actionmenu.TTSManagerPanel
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.ui.page_menu.PagePresenter
import com.obnetec.umind.util.BitmapUtil
import com.obnetec.umind.util.FileUtil
import com.obnetec.umind.util.LogUtils
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.base.BaseActivity
import com.obnetec.whiteboard.ui.documentcamera.DocumentText
import com.obnetec.whiteboard.ui.sub.SubTouchKit
import com.obnetec.whiteboard.ui.windows.background.BackgroundRadius
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingType
import com.obnetec.whiteboard.vm.AutoDrawResDataViewModel
import com.obnetec.whiteboard.vm.AutoDrawUiStatus
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class UMindMainActivity : BaseActivity(), IMainView {

    lateinit var pagePresenter: PagePresenter


    private var lastImageID: Int = 0
    private var drawWriteFlag: Int = 0
    private lateinit var autoDrawResDataViewModel: AutoDrawResDataViewModel
    var isUsbMounted = false
    private lateinit var mReceiver: BroadcastReceiver


    var mFilePath: String? = null
    private var cutReceiver: BroadcastReceiver? = null

    private var pagePosition = 0

    override fun onStop() {
        super.onStop()
        getBinding().whiteboard.mSelectorManager?.selectorShapeManager?.dismissActionMenu()
        getBinding().whiteboard.mSelectorManager?.selectorShapeManager?.dismissTableActionMenu()
        MediaProjectionUtil.getInstance().clearCut()
        getBinding().floatingGroupView.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        autoDrawResDataViewModel.getAutoDrawResItems().value = AutoDrawUiStatus(listOf(),
            SerRectF());
        getBinding().whiteboard.mHillManager.clearHill()
        getBinding().whiteboard.mSelectorManager?.selectorShapeManager?.dismissActionMenu()
        getBinding().whiteboard.mSelectorManager?.selectorShapeManager?.dismissTableActionMenu()
        getBinding().floatingGroupView.onDestroy()
        unregisterReceiver(mReceiver)
        cutReceiver?.let {
            unregisterReceiver(it)
        }
        SubTouchKit.stop()
        TTSManagerPanel.shutdownTTS()
        Constant.GlobalConstant.close()
    }

    private fun setPan(event: MessageEvent.PanEvent) {
        event.color?.let {
            getBinding().mainToolsMenu.setTargetColor(it, event.thickColor)
        }
        event.alphe?.let {
            getBinding().whiteboard.strokeAlpha = it.toInt()
        }
        event.strokeSize?.let {
            getBinding().whiteboard.strokeSize = it
        }
        event.shape?.let {
            getBinding().whiteboard.shape = it
        }
        getBinding().whiteboard.setStatus(drawWriteStatus())
        if (event.color == null && event.strokeSize == null && event.shape == null) {
            // Only these shapes are kept; any other falls back to shape 0
            val shape =
                when (UserAction.shape) {
                    13 -> 13
                    16 -> 16
                    36 -> 36
                    else -> 0
                }
            getBinding().whiteboard.shape = shape
        }

        getBinding().whiteboard.postDelayed({
            getBinding().whiteboard.createBg()
        }, 200)
    }

    private fun setEraser(event: MessageEvent.EraserEvent) {
        if (drawWriteFlag == 4) {
            getBinding().whiteboard.mZoomAndRoamManagerMulti.closeZoomAndRoam()
            getBinding().whiteboard.mHillManager.reBuild(getBinding().whiteboard.allList)
        }
        getBinding().whiteboard.setStatus(event.type)
        getBinding().whiteboard.postDelayed({
            getBinding().whiteboard.createBg()
        }, 200)
    }

    private fun setBg(event: MessageEvent.BackgroundEvent) {
        if (event.click) {
            val backgroundPickupColor =
                { it: Int ->
                    val colorBg = Bitmap.createBitmap(
                        Constant.GlobalConstant.width,
                        Constant.GlobalConstant.height,

                        Bitmap.Config.ARGB_8888
                    )
                    colorBg.eraseColor(it)
                    getBinding().whiteboard.setBbBitmap(colorBg, it)
                    getBinding().whiteboard.setStatus(getBinding().whiteboard.getPrevStatus())
                    getBinding().whiteboard.invalidate_()
                    MediaProjectionUtil.getInstance().cutNew(null)
                }

            getBinding().whiteboard.setStatus(10)
            getBinding().whiteboard.mColorPickupManager.setColorChangeListener(backgroundPickupColor)

            getBinding().whiteboard.createBg()
            return
        }
        when (event.applyRadius) {
            BackgroundRadius.APPLY_CURRENT -> {
                setCurrentBgBitmap(event)
            }
            BackgroundRadius.APPLY_NEW -> {
                onNewPage()
                setCurrentBgBitmap(event)
            }
            BackgroundRadius.APPLY_ALL -> {
                setCurrentBgBitmap(event)
                CoroutineScope(Dispatchers.IO).launch {
                    PageManagerKit.setAllPageBg(event.bitmap)
                }
            }
        }
    }

    private fun setCurrentBgBitmap(event: MessageEvent.BackgroundEvent) {
        getBinding().whiteboard.run {
            if (sceneDocument != null) {
                clear()
                sceneDocument = null
            }
            setBbBitmap(event.bitmap)
            invalidate_()
            getBinding().whiteboard.createBg()
        }
    }

    fun setSelect() {
        getBinding().whiteboard.setStatus(5)
    }

    private fun setClear() {
        DrawFrameBuffer.lockSurfaceFlingerNow(true)
        getBinding().whiteboard.clear()
        DrawFrameBuffer.lockSurfaceFlingerNow(false)
        MediaProjectionUtil.getInstance().cutNew(null)
        if (getBinding().whiteboard.sceneDocument == null) {
            getBinding().whiteboard.setStatus(drawWriteStatus())
        } else {
            getBinding().whiteboard.drawScene()
        }
        getBinding().mainToolsMenu.selectPan()
        getBinding().mainToolsLeftMenu.selectPan()
        getBinding().mainToolsRightMenu.selectPan()
    }

    private fun drawWriteStatus() = if (drawWriteFlag != 4) 1 else 4
    private fun clearSpecialBg() {
        getBinding().whiteboard.mEraserManager.mEraserAction.specialBg = BitmapUtil.createJinDrawBg()
        getBinding().whiteboard.mSelectorManager.specialBg = BitmapUtil.createJinDrawBg()
    }

    private fun onClearCache() {
        ThreadManager.getThreadPoolProxy().exeute {
            val file = File(FileUtil.getCachePath())
            if (file.exists()) {
                if (file.isDirectory) {
                    val list = file.listFiles()
                    if (list?.isNotEmpty() == true) {
                        for (file in list) {
                            file.delete()
                        }
                        file.delete()
                    }
                }
            }
        }
    }


    private fun initReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Constant.ACTION_NOTIFICATION_CENTER_SHOW)
        intentFilter.addAction(Constant.ACTION_NOTIFICATION_CENTER_HIDE)
        intentFilter.addAction(Constant.ISSIGNED)
        intentFilter.addAction("open_dzd")
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT)
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED)
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        intentFilter.addDataScheme("file")
        registerReceiver(mReceiver, intentFilter, RECEIVER_EXPORTED)
    }

    fun handleOpenSuccess(model: HashMap<Int, ArrayList<BaseShape>>) {
        System.gc()
        showProgress()
        pagePresenter.cacheDataList = model
        pagePresenter.currentIndex = 1
        pagePresenter.totalIndex = model.size
        setPageInfoStatus(1, model.size)
        getBinding().whiteboard.resetScale(1)
        getBinding().whiteboard.reDraw(model[0])
        PageManagerKit.setPage(getBinding().whiteboard, model)
        hideProgress()
    }


    private fun processIntent(intent: Intent?) {
        if (intent == null) {
            Log.w("UMindMainActivity", "intent is null")
            return
        }

        val extra: String? = intent.getStringExtra("input_text")
        intent.removeExtra("input_text")
        if (!extra.isNullOrEmpty()
        ) {
            if (extra.first() == '{') {
                val json = JSONObject(extra)
                val command: String = json.getString("command")
                val message: String = json.getString("message")
                when (command) {
                    "CHAT" -> getBinding().floatingGroupView.post { EventBus.getDefault().post(MessageEvent.AskAi("")) }
                    "Q&A" -> getBinding().floatingGroupView.post {
                        EventBus.getDefault().post(
                            MessageEvent.AskOtherAi(
                                FloatingType.AI_Q_A
                            )
                        )
                    }

                    "LESSON_PLAN" -> getBinding().floatingGroupView.post {
                        EventBus.getDefault().post(
                            MessageEvent.AskOtherAi(
                                FloatingType.AI_LESSON
                            )
                        )
                    }

                    "CHAT_MESSAGE" -> EventBus.getDefault()
                        .post(MessageEvent.DocumentCameraToText(DocumentText(message, Rect())))

                    "TRANSLATE" -> {}
                    else -> getBinding().floatingGroupView.post {
                        EventBus.getDefault().post(MessageEvent.AskAi(message))
                    }
                }
            } else {
                getBinding().floatingGroupView.post { EventBus.getDefault().post(MessageEvent.AskAi(extra)) }
            }
            return
        }

        // Each row is inserted as "first = last", one row per line
        val insertCalStringArray = intent.getExtra("insert_cal_string") as? Array<Array<String>>
        intent.removeExtra("insert_cal_string")
        if (insertCalStringArray != null) {
            try {
                val textWidth = insertCalStringArray.size * getDp(10)
                val textLength = insertCalStringArray.maxOf { row -> row.maxOf { it.length } }

                val rect = Rect(0, 0, textLength, textWidth)
                var triple = ""
                insertCalStringArray.forEach {
                    val textString = it.first() + " = " + it.last() + "\n"
                    triple += textString
                }
                triple = triple.dropLast(1)
                getBinding().root.post {
                    EventBus.getDefault().post(MessageEvent.DocumentCameraToText(DocumentText(triple, rect)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (intent.action == Intent.ACTION_SEND) {
            return
        }

        lastImageID=intent.getIntExtra("open_image_id",0)
        val openImagePath = intent.getStringExtra("open_image")
        intent.removeExtra("open_image")
        if (FileUtil.isImageFile(openImagePath)) {
            smartOpen(openImagePath)
            return
        }

        val extras = intent.extras
        if (extras != null) {
            val path = extras.getString("insert_image_path")
            if (FileUtil.isImageFile(path)) {
                getBinding().whiteboard.setStatus(5)
                getBinding().whiteboard.insertImage(path)
                selectSelStatus()
                intent.removeExtra("insert_image_path")
                return
            }
            val setAsBackgroundPath = extras.getString("set_as_background")
            if (FileUtil.isImageFile(setAsBackgroundPath)) {
                getBinding().whiteboard.post {
                    LogUtils.d("UMindMainActivity", "setAsBackgroundPath = $setAsBackgroundPath")
                    var bitmap = BitmapFactory.decodeFile(setAsBackgroundPath)
                    bitmap = ImageUtils.scale(bitmap, Constant.GlobalConstant.WIDTH, Constant.GlobalConstant.HEIGHT)
                    getBinding().whiteboard.setBgBitmap(bitmap, pagePosition)
                    getWhiteboard().invalidate_()
                }
                intent.removeExtra("set_as_background")
                return
            }
            LogUtils.w("UMindMainActivity", extras.toString())
            val insertOnlineSupportFile = extras.getString("insert_online_support_file")
            if (insertOnlineSupportFile != null) {
                val getCacheUrl = extras.getString("insert_online_support_file_cache")
                smartOpen(insertOnlineSupportFile, getCacheUrl)
            }
            intent.removeExtra("insert_online_support_file")
        }
    }
}
