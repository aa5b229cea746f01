/*
 * Runs the main whiteboard screen: it inflates the layout, asks for storage and audio permissions,
 * registers broadcast receivers and sets up the tool menus and the optional GL overlay. Menus and
 * other components hand it event objects through doMessageEvent, which turns each one into a
 * board, page, menu or floating-window action. Files, URIs and shared content all pass through the
 * smartOpen overloads, which route by URI scheme and file type to image insertion, a confirmed
 * .dzd open, or a floating window. Intents are read in onCreate and again in onNewIntent, each
 * read removing the extras it used. Page changes go through PageManagerKit callbacks that refresh
 * the page counter. The view models are created only once storage access is granted, so code that
 * reads them must run after initViewModel.
 */
package com.obnetec.whiteboard.ui

import java.util.function.Supplier
import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.view.DragEvent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.ktx.toColor
import com.obnetec.umind.manager.select.actionmenu.FormulaManager
import com.obnetec.umind.manager.select.actionmenu.TTSManagerPanel
import com.obnetec.umind.manager.select.actionmenu.TranslatePanel
import com.obnetec.umind.manager.text.ShareTextManger
import com.obnetec.umind.manager.text.ShareTextViewModel
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.umind.mvvm.common.PenType
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.umind.translate.TranslateViewModel
import com.obnetec.umind.ui.file_browser.FileBrowserView
import com.obnetec.umind.ui.page_menu.PagePresenter
import androidx.core.content.FileProvider
import com.obnetec.whiteboard.BuildConfig
import com.obnetec.umind.util.SharedPreferencesUtil
import com.obnetec.whiteboard.common.GapTaskScheduler
import com.obnetec.whiteboard.databinding.ActivityUmindMainBinding
import com.obnetec.whiteboard.ui.autodraw.AutoDrawResSelectMenu
import com.obnetec.whiteboard.ui.base.BaseActivity
import com.obnetec.whiteboard.ui.officetool.OfficeToolViewModel
import com.obnetec.whiteboard.ui.officetool.UpdateProgressStatus
import com.obnetec.whiteboard.ui.sub.SubTouchKit
import com.obnetec.whiteboard.ui.update.UpDateTipsDialog
import com.obnetec.whiteboard.ui.update.UpdateViewModel
import com.obnetec.whiteboard.ui.update.plugin.PluginManage
import com.obnetec.whiteboard.ui.update.plugin.PluginManageViewModel
import com.obnetec.whiteboard.ui.widget.view.MailTip
import com.obnetec.whiteboard.ui.widget.view.SaveTip
import com.obnetec.whiteboard.ui.windows.background.Background2Dialog
import com.obnetec.whiteboard.vm.AutoDrawResDataViewModel
import com.obnetec.whiteboard.vm.AutoDrawUiStatus
import com.dorrivan.lang.kit.LangKit
import java.util.Base64
import android.graphics.PixelFormat
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.PermissionUtils
import com.obnetec.umind.entity.UserAction
import com.obnetec.umind.manager.ocr.OnAutoSearchCallback
import com.obnetec.umind.mvvm.common.PenCategory
import com.obnetec.umind.orc.CacheDirManager
import com.obnetec.umind.view.OpenGLRenderer
import com.obnetec.umind.view.OpenGLSurfaceView
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.courseware.CoursewareView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.obnetec.umind.base.DownloadPluginTips
import com.obnetec.umind.base.OpenBrowser
import com.obnetec.umind.base.OpenFormulateOnline
import com.obnetec.umind.events.AiEvent
import com.obnetec.umind.events.AiEventAttachment
import com.obnetec.umind.events.AiEventShapeOption
import com.obnetec.umind.events.HideProgressDialog
import com.obnetec.umind.events.OnPageChanged
import com.obnetec.umind.events.OpenTranslateSetting
import com.obnetec.umind.events.ShowProgressDialog
import com.obnetec.umind.manager.select.AutoDrawEventData
import com.obnetec.umind.manager.select.actionmenu.DownLoadTTSData
import com.obnetec.umind.serialization.SerRectF
import com.obnetec.umind.shape.BackgroundShape
import com.obnetec.umind.translate.TranslateLanguageSettingsFragmentDialog
import com.obnetec.whiteboard.common.MessageEvent.AskAi
import com.obnetec.whiteboard.common.MessageEvent.AskOtherAi
import com.obnetec.whiteboard.common.MessageEvent.BackgroundEvent
import com.obnetec.whiteboard.common.MessageEvent.ClearSceneEvent
import com.obnetec.whiteboard.common.MessageEvent.CommentEvent
import com.obnetec.whiteboard.common.MessageEvent.DocumentCameraToText
import com.obnetec.whiteboard.common.MessageEvent.DocumentCameraToUri
import com.obnetec.whiteboard.common.MessageEvent.DragImage
import com.obnetec.whiteboard.common.MessageEvent.DrawWriteStatusChangeEvent
import com.obnetec.whiteboard.common.MessageEvent.EraserEvent
import com.obnetec.whiteboard.common.MessageEvent.FastFileTransferEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertBitmapEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertImagerOrVideoEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertMoreShapeEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertPdfEvent
import com.obnetec.whiteboard.common.MessageEvent.InsertShapeDialogEvent
import com.obnetec.whiteboard.common.MessageEvent.Memo
import com.obnetec.whiteboard.common.MessageEvent.MindToolsEvent
import com.obnetec.whiteboard.common.MessageEvent.Open3DCoursewareEvent
import com.obnetec.whiteboard.common.MessageEvent.Open3DModelItemEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenCoursewareDialogEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenCoursewareEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenCoursewareImageEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenOfficeFileData
import com.obnetec.whiteboard.common.MessageEvent.OpenPHETEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenPHETItemEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenPageAllDialogEvent
import com.obnetec.whiteboard.common.MessageEvent.OpenPeriodicTableItemEvent
import com.obnetec.whiteboard.common.MessageEvent.PageChangeEvent
import com.obnetec.whiteboard.common.MessageEvent.PageDeleteAllEvent
import com.obnetec.whiteboard.common.MessageEvent.PageNewEvent
import com.obnetec.whiteboard.common.MessageEvent.PageNextOrPrevEvent
import com.obnetec.whiteboard.common.MessageEvent.PageSelectIndexEvent
import com.obnetec.whiteboard.common.MessageEvent.PageSequenceChangeEvent
import com.obnetec.whiteboard.common.MessageEvent.PanEvent
import com.obnetec.whiteboard.common.MessageEvent.PenThresholdPopupEvent
import com.obnetec.whiteboard.common.MessageEvent.PeriodicTable
import com.obnetec.whiteboard.common.MessageEvent.PhetAction
import com.obnetec.whiteboard.common.MessageEvent.PhoneShareAction
import com.obnetec.whiteboard.common.MessageEvent.RedoEvent
import com.obnetec.whiteboard.common.MessageEvent.RemoveAllPageByAiLesson
import com.obnetec.whiteboard.common.MessageEvent.RqCodeUpdateEvent
import com.obnetec.whiteboard.common.MessageEvent.SelectEvent
import com.obnetec.whiteboard.common.MessageEvent.SetAiAction
import com.obnetec.whiteboard.common.MessageEvent.ShowPhoneShareAction
import com.obnetec.whiteboard.common.MessageEvent.ToolsItemEvent
import com.obnetec.whiteboard.common.MessageEvent.UndoEvent
import com.obnetec.whiteboard.common.MessageEvent.UpDateAction
import com.obnetec.whiteboard.ktx.AppUtilsTtx
import com.obnetec.whiteboard.ui.courseware.view.CoursewareData
import com.obnetec.whiteboard.ui.courseware.view.CoursewareListWebView
import com.obnetec.whiteboard.ui.share.FromPhonePictureDialog
import com.obnetec.whiteboard.ui.update.common.data.PluginInfo
import com.obnetec.whiteboard.ui.update.plugin.PluginInstallTipsDialog
import com.obnetec.whiteboard.ui.windows.ThresholdSettingDialog
import com.obnetec.whiteboard.ui.windows.floatingWindow.AiLessonVideoShowed
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent.AiLessonContentEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent.AiLessonImageEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent.AiLessonVideoEvent
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent.Status
import com.obnetec.whiteboard.ui.windows.page.PageAllPopupDialog
import com.google.gson.Gson
import com.dorrivan.lib.updater.net.model.AppInfo
import kotlin.math.max
import kotlin.math.min
import android.graphics.BitmapFactory
import android.view.ViewGroup.LayoutParams
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.obnetec.umind.base.UFilePicker
import com.obnetec.umind.manager.ThreadManager
import com.obnetec.umind.shape.FormShape
import com.obnetec.whiteboard.common.ProgressDialog
import com.obnetec.whiteboard.ktx.scale
import com.obnetec.whiteboard.ui.documentcamera.DocumentCameraView
import com.obnetec.whiteboard.ui.officetool.OfficeBaseWebView
import com.obnetec.whiteboard.ui.officetool.OfficeType
import com.obnetec.whiteboard.ui.officetool.toFilterIntentType
import com.obnetec.whiteboard.ui.phet.PhetBaseView
import com.obnetec.whiteboard.ui.update.plugin.PluginManageDialog
import com.obnetec.whiteboard.ui.windows.CreateFormPopDialog
import com.obnetec.whiteboard.ui.windows.shape.BaseShapeData
import com.obnetec.whiteboard.ui.windows.shape.ShapePopDialog
import com.dorrivan.urecord.ViewPosition
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutionException
import android.content.IntentFilter
import android.view.ViewGroup
import com.tallavan.jnidrawfb.DrawFrameBuffer
import com.obnetec.umind.cut.CutBroadcastReceiver
import com.obnetec.umind.ktx.sendBroadcast
import com.obnetec.umind.page_manager.OnCallBack
import com.obnetec.umind.page_manager.PageAction
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.util.NetUtil
import com.obnetec.umind.view.DazzleProgressDialog
import com.obnetec.whiteboard.common.RqCodeUpdateType
import com.obnetec.whiteboard.common.UsbEventListener
import com.obnetec.whiteboard.ui.menu.UMindMenu
import com.obnetec.whiteboard.ui.shareqr.ShareQrcodeKit
import com.obnetec.whiteboard.ui.widget.CompassesDrawView
import com.obnetec.whiteboard.ui.widget.ProtractorView
import com.obnetec.whiteboard.ui.widget.RulerView
import com.obnetec.whiteboard.ui.widget.SignalSourceView
import com.obnetec.whiteboard.ui.widget.TriangularView
import com.obnetec.whiteboard.ui.widget.ZoomView
import com.obnetec.whiteboard.ui.widget.mind.MindManageView
import com.obnetec.whiteboard.ui.widget.view.ImageReaderView
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import com.blankj.utilcode.util.ImageUtils
import com.obnetec.umind.cut.MediaProjectionUtil
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.util.BitmapUtil
import com.obnetec.umind.util.FileUtil
import com.obnetec.whiteboard.ui.documentcamera.DocumentText
import com.obnetec.whiteboard.ui.windows.background.BackgroundRadius
import org.json.JSONObject
import org.json.JSONException
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.request.target.CustomTarget
import com.obnetec.umind.scene.SceneManager
import com.obnetec.umind.scene.entity.Document
import com.obnetec.umind.ui.ExitView
import com.obnetec.umind.ui.QRCodeView
import com.obnetec.umind.ui.file_browser.BasePageEntity
import com.obnetec.umind.view.Whiteboard
import com.obnetec.whiteboard.ktx.FileTypes
import com.obnetec.whiteboard.ui.widget.PDFView
import com.obnetec.whiteboard.ui.widget.view.SaveCallback
import com.obnetec.whiteboard.ui.widget.view.SaveTipOption
import com.obnetec.whiteboard.ui.widget.view.SaveType
import com.obnetec.whiteboard.ui.widget.view.SendMailCallback
import com.obnetec.whiteboard.ui.windows.SavingDialog
import com.obnetec.whiteboard.ui.windows.SettingPopupDialog
import com.dorrivan.filetransfer.web.data.FileTools
import com.dorrivan.filetransfer.web.data.SendFileData
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.plug.web.data.ImageAction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.ReplaceWith
import android.content.res.Configuration
import com.blankj.utilcode.util.UriUtils
import com.obnetec.umind.ui.OpenTipView
import com.obnetec.whiteboard.ktx.path2OfficeType
import com.obnetec.whiteboard.ktx.toFileName
import com.obnetec.whiteboard.ktx.toFilePath
import com.obnetec.whiteboard.ui.update.plugin.PluginDownLoadDialog
import com.obnetec.whiteboard.ui.update.plugin.PluginDownLoadTipsDialog
import com.dorrivan.lib.updater.UpdaterKit

/**
 * Implements IMainView, but several of its show and hide members have empty bodies here; the real
 * work sits in doMessageEvent, the smartOpen overloads and the lifecycle overrides.
 */
class UMindMainActivity : BaseActivity(), IMainView {

    /**
     * Lazy, so the layout is inflated on first access; onCreate touches it first through
     * setContentView, and every view lookup in the class, plus ShareBitmapTarget from outside,
     * goes through this one binding.
     */
    val binding by lazy { ActivityUmindMainBinding.inflate(layoutInflater) }

    /**
     * Set to true when the exit dialog's save button is pressed, just before the save box is
     * opened with exit enabled.
     */
    private var isExit = false   // 全局标识符
    /**
     * Guards initData so the stored threshold and toggles are copied into the globals only once
     * per activity instance.
     */
    private var firstLoading = true    //首次加载
    /**
     * Starts true and is cleared at the end of processExtraData.
     */
    private var haveNewIntent = true
    /**
     * Shared page presenter; setPageInfoStatus writes its totalIndex, and fileListener fills it
     * with every page's shapes before a save or PDF export.
     */
    var pagePresenter = PagePresenter.getInstance()
    /**
     * Holds the last DrawWriteStatusChangeEvent status. drawWriteStatus turns 4 into board status
     * 4 and any other value into 1, and setEraser checks for 4 before switching tools.
     */
    private var drawWriteFlag = 1
    /**
     * File opens from initOpenDZD and image loads from loadImage are handed to this scheduler
     * instead of running at once.
     */
    private val gapTaskScheduler = GapTaskScheduler()

    /**
     * Kept so a picture chosen with request code 1200 can be added to the open background dialog
     * in onActivityResult.
     */
    private var background2Dialog: Background2Dialog? = null
    /**
     * Registered lazily by initCutReceiver, so repeated onStart calls reuse it; onDestroy
     * unregisters it when it is set.
     */
    private var cutReceiver: BroadcastReceiver? = null
    private var mailTip: MailTip? = null
    /**
     * Held so onActivityResult can send a directory picked with code 1100 to the open save box;
     * set back to null after each save finishes.
     */
    private var saveTip: SaveTip? = null
    /**
     * Copied from the "open_image_id" extra every time processIntent runs past the earlier checks.
     */
    private var lastImageID = 0
    /**
     * loadScene skips an intent whose "open_scene_msg_id" equals this value. Because both start at
     * 0, an intent without that extra never opens a scene.
     */
    private var lastSceneMsgID = 0
    /**
     * Last page index chosen through PageSelectIndexEvent; the "set_as_background" extra applies
     * its image to this page.
     */
    private var pagePosition = 0
    /**
     * Which tool bar is shown: -1 for left, 0 for main, 1 for right. onConfigurationChanged uses
     * it to put the same bar back outside multi-window mode.
     */
    private var toolsPosition = 0

    //文本编辑框 形状
    private var textEditShape: TextEditShape? = null
    /**
     * This and the three view models below are set only in initViewModel, which runs after storage
     * access is granted; reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var autoDrawResDataViewModel: AutoDrawResDataViewModel
    private lateinit var upDateViewModel: UpdateViewModel
    private lateinit var translateViewModel: TranslateViewModel
    private lateinit var officeToolViewModel: OfficeToolViewModel

    /**
     * Created in setListener; it handles the .dzd, PDF and PNG saves and the open dialog, so it
     * stays null until onCreate reaches setListener.
     */
    var mFileBrowserView: FileBrowserView? = null

    /**
     * Last path received with the "open_dzd" broadcast.
     */
    var mFilePath: String? = null       //接收的路径

    /**
     * True after a media-mounted broadcast and false after media-unmounted.
     */
    var isUsbMounted = false

    // 接收打开文件路径及U盘挂载/卸载广播
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Filter actions that no branch names, such as the notification-centre actions or
            // ACTION_MEDIA_REMOVED, are received and ignored here.
            when (intent.action) {
                "open_dzd" -> {
                    // A missing extra gives null, and smartOpen(String?) returns at once on null.
                    mFilePath = intent.getStringExtra("evg_filepath")
                    LogUtils.d(TAG, "收到路径 : $mFilePath")
                    smartOpen(mFilePath)
                }
                Intent.ACTION_MEDIA_UNMOUNTED -> {
                    isUsbMounted = false
                    LogUtils.d(TAG, "u盘卸载")
                    // The file browser reloads its list so entries from the removed drive go away.
                    mFileBrowserView?.updateAdapterData()
                    // The UMindMenu listener is set in onStart by initUSBReceiver; until then the
                    // safe call makes these forwards do nothing.
                    UMindMenu.usbEventListener?.onMediaUnmounted()
                }
                Intent.ACTION_MEDIA_EJECT -> UMindMenu.usbEventListener?.onMediaEject()
                UsbManager.ACTION_USB_DEVICE_DETACHED -> UMindMenu.usbEventListener?.onUsbDeviceDetached()
                Intent.ACTION_MEDIA_MOUNTED -> {
                    isUsbMounted = true
                    LogUtils.d(TAG, "u盘挂载")
                    // Only when the file browser has tab 1 open is its list reloaded from the
                    // mount path; other tabs pick up the drive later.
                    if (mFileBrowserView?.curTabPosition == 1) {
                        mFileBrowserView?.refreshUsbData("/mnt/usb")
                    }
                }
            }
        }
    }


    /**
     * When "select_last_restore" is false, clears the seven stored background choices so the
     * background picker starts empty; the stored value must be a Boolean or the cast throws.
     */
    private fun initRestoreBackground(){
        val select =
            SharedPreferencesUtil.get(context, "select_last_restore", false) as Boolean
        if (!select){
            SharedPreferencesUtil.put(context, "select_bg_res", null)
            SharedPreferencesUtil.put(context, "select_bg_tab", null)
            SharedPreferencesUtil.put(context, "select_bg_color", null)
            SharedPreferencesUtil.put(context, "select_bg_color_res", null)
            SharedPreferencesUtil.put(context, "select_bg_shape_res", null)
            SharedPreferencesUtil.put(context, "select_bg_image_res", null)
            SharedPreferencesUtil.put(context, "select_bg_image_path", null)
        }
    }

    /**
     * The order matters: stored background choices are reset before the layout is set, receivers
     * exist before the intent is read, and setListener creates the file browser that the posted
     * intent handlers may need.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initRestoreBackground()

        setContentView(binding.root)
        // Runs on a worker thread, so the cache folder may still be emptying while the rest of
        // onCreate goes on.
        onClearCache()
        // May end in initViewModel right away, or only later through a permission callback or
        // onActivityResult code 1000.
        requestManagerStorage()
        initReceiver()
        initData()
        initView()
        setListener()

        // processIntent runs directly here, while the .dzd, scene and share handlers below are
        // posted, so in onCreate they run after it, once onCreate has returned.
        processIntent(intent) // 处理Activity的启动Intent 意图用来启动、开启组件（Activity、Service、BroadcastReceiver...）的媒介
        SubTouchKit.start(binding)

        // Puts the saved page back on the board after a recreate; on a fresh start the Bundle is
        // null and nothing happens.
        reSavaData(savedInstanceState) // 恢复保存数据

        // Posted to the root view so these run once the layout is attached, when board size and
        // floating windows can be used.
        binding.root.post {
            initOpenDZD(intent)
            loadScene(intent)
            loadBitmapByShare(intent)
        }
        //检查录音权限
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The answer comes back to onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(
                this, arrayOf<String>(Manifest.permission.RECORD_AUDIO), PERMISSIONS_REQUEST_RECORD_AUDIO
            )
        }
    }

    //初始化view
    private fun initView() {
        // Must run first: it stores the board in GlobalConstant.whiteboard, which menus and tools
        // read through that global.
        initOpenGlView()
        Constant.GlobalConstant.toolView = binding.mainSwitchMenu

        // The floating group's drawer becomes the global view group; the views added to viewList
        // below are the tool bars, handles, background buttons and page menu that other classes
        // read from that list.
        GlobalConstant.viewGroup = binding.floatingGroupView.getDrawerView()
        GlobalConstant.viewList.add(binding.mainToolsMenu)
        GlobalConstant.viewList.add(binding.mainToolsLeftMenu)
        GlobalConstant.viewList.add(binding.mainToolsRightMenu)
        GlobalConstant.viewList.add(binding.mainMenu)
        GlobalConstant.viewList.add(binding.mainLeft)
        GlobalConstant.viewList.add(binding.mainRight)
        GlobalConstant.viewList.add(binding.ivBgColor)
        GlobalConstant.viewList.add(binding.ivBgShape)
        GlobalConstant.viewList.add(binding.ivBgPicture)
        GlobalConstant.viewList.add(binding.mainPageMenu)
        GlobalConstant.flFormContainer = binding.flFormContainer
        // drawWriteStatus returns 1 or 4 depending on drawWriteFlag, so the board starts in one of
        // those two drawing states.
        binding.whiteboard.status = drawWriteStatus()
        binding.whiteboard.isFocusable = true
        // A Supplier, so the board asks for the floating window positions each time it needs them
        // instead of holding a copy.
        binding.whiteboard.floatingsPos = Supplier { binding.floatingGroupView.fetchAllFloatingPos() }
        //初始化 工具Current View
        binding.mainToolsMenu.setTargetColor(
            PenManagerKit.getPenInfo(PenType.TYPE_FINE).color.toColor(),
            PenManagerKit.getPenInfo(PenType.TYPE_THICK).color.toColor()
        )
        // Returning false on ACTION_DRAG_STARTED means Android stops sending this view events for
        // the current drag, so these six listeners only log the start of each drag.
        binding.containerView.setOnDragListener { _, e ->
            LogUtils.e("ContainerDrag", "containerView received drag event: ${e.action}")
            false
        }
        binding.flFormContainer.setOnDragListener { _, e ->
            LogUtils.e("ContainerDrag", "flFormContainer received drag event: ${e.action}")
            false
        }
        binding.rlGlContainer.setOnDragListener { _, e ->
            LogUtils.e("ContainerDrag", "rlGlContainer received drag event: ${e.action}")
            false
        }
        binding.subViewLeft.setOnDragListener { _, e ->
            LogUtils.e("ContainerDrag", "subViewLeft received drag event: ${e.action}")
            false
        }
        binding.subViewRight.setOnDragListener { _, e ->
            LogUtils.e("ContainerDrag", "subViewRight received drag event: ${e.action}")
            false
        }
        binding.floatingGroupView.setOnDragListener { _, e ->
            LogUtils.e("ContainerDrag", "floatingGroupView received drag event: ${e.action}")
            false
        }
        // Returning true for every action keeps this area receiving the whole drag and lets it
        // accept the drop.
        binding.receiveDragAction.setOnDragListener { view, event ->
            return@setOnDragListener when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    LogUtils.e("DragDrop", "拖拽进入接收区域")
                    true
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    LogUtils.e("DragDrop", "拖拽离开接收区域")
                    true
                }
                DragEvent.ACTION_DROP -> {
                    // Android always supplies clipData on ACTION_DROP; only the first item's text
                    // is read, and only for the log.
                    val item = event.clipData.getItemAt(0)
                    LogUtils.e("DragDrop", "内容ID：${item.text?.toString()}")
                    // 输出浮动视图当前状态
                    view.post {
                        com.blankj.utilcode.util.LogUtils.e(TAG, binding.floatingGroupView.isEnabled.toString())
                        com.blankj.utilcode.util.LogUtils.e(TAG, binding.floatingGroupView.isFocusable.toString())
                    }
                    true
                }
                else -> true
            }
        }
        initDebug()
    }

    /**
     * Called after storage is granted. ViewModelProvider returns the same instances for this
     * activity, so the observers below are tied to its lifecycle.
     */
    private fun initViewModel(){
        upDateViewModel = ViewModelProvider(this)[UpdateViewModel::class.java]

        // Starts the update check; each value later emitted on updateInfo opens its own tips
        // dialog.
        upDateViewModel.updateApp()

        upDateViewModel.updateInfo.observe(this) { info ->
            UpDateTipsDialog(this,info).show()
        }

        autoDrawResDataViewModel = ViewModelProvider(this)[AutoDrawResDataViewModel::class.java]

        autoDrawResDataViewModel.loadAutoDrawResData()

        autoDrawResDataViewModel.autoDrawResItems.observe(this){
            // An empty status with an all-zero box is skipped without a message. An empty list
            // with any other box still reaches showAutoDrawResSelectMenu, which shows the
            // not-recognized toast.
            if (it.rect.top == 0f && it.rect.bottom == 0f && it.rect.left == 0f && it.rect.right == 0f && it.items.isEmpty()){
                return@observe
            }
            showAutoDrawResSelectMenu(it)
        }
        officeToolViewModel = ViewModelProvider(this)[OfficeToolViewModel::class.java]
        officeToolViewModel.updateFileData.observe(this) {
            // The file URL is Base64-encoded as UTF-8 bytes with the standard alphabet and
            // padding, then percent-encoded and appended as the url query value. For example,
            // "abc" becomes "YWJj".
            val url =
                OfficeToolViewModel.baseUrl() + "onlinePreview?url=" + Uri.encode(Base64.getEncoder()
                    .encodeToString(it.url.toByteArray()))
            addOfficeWebView(url)
        }
        // Only Start shows the progress box; any other status hides it.
        officeToolViewModel.updateFileProgressStatus.observe(this) {
            if (it is UpdateProgressStatus.Start) {
                showProgress()
            } else {
                hideProgress()
            }
        }
        translateViewModel = ViewModelProvider(this)[TranslateViewModel::class.java]
        // Each panel gets its view model or context here, before any selection menu uses it.
        TranslatePanel.initTranslate(translateViewModel,this)
        PluginManage.initManage(ViewModelProvider(this)[PluginManageViewModel::class.java])
        TTSManagerPanel.initTTS()
        FormulaManager.init(this)
        ShareTextManger.init(ViewModelProvider(this)[ShareTextViewModel::class.java],this)
    }

    /**
     * With results, opens the picker near the drawn strokes. Leaving it deletes the source strokes
     * only when isDraw is set; choosing a drawing always deletes them first, then draws the chosen
     * path inside the chosen box.
     */
    private fun showAutoDrawResSelectMenu(uiStatus: AutoDrawUiStatus) {
        if (uiStatus.items.isNotEmpty()){
            val autoDrawResSelectMenu = AutoDrawResSelectMenu(this, uiStatus.items, uiStatus.rect)
            autoDrawResSelectMenu.showPop(binding.root)
            autoDrawResSelectMenu.setOnExit {
                if (uiStatus.isDraw && uiStatus.shapes != null){
                    whiteboard.mShapeManager.onDeleteSelectShapes(uiStatus.shapes!!)
                }
                // After leaving, the board is redrawn and the hill index is rebuilt from all
                // current shapes so it matches what is left.
                whiteboard.invalidate_()
                whiteboard.mHillManager.reBuild(whiteboard.getAllList())
            }
            autoDrawResSelectMenu.setOnSelectAutoDraw { path, rect ->
                if (uiStatus.shapes != null){
                    whiteboard.mShapeManager.onDeleteSelectShapes(uiStatus.shapes!!)
                }
                whiteboard.mDrawManager.drawAutoDrawShape(path, rect)
            }
        }else{
            ToastUtils.showShort(LangKit.getString("text_not_recognized"))
        }

    }


    /**
     * U_FILE holds the same 1100 that onActivityResult checks literally, SAVE_PAGE_NUM equals the
     * "save_page_unm" key used when saving and restoring state, and the audio request code equals
     * the 1 checked in onRequestPermissionsResult.
     */
    companion object {
        const val TAG = "UMindMainActivity"
        const val U_FILE = 1100
        const val SAVE_PAGE_NUM = "save_page_unm"
        // 请求RECORD_AUDIO权限的请求码
        const val PERMISSIONS_REQUEST_RECORD_AUDIO = 0x01

    }

    /**
     * Back works in layers: an open courseware view is closed first, then any other overlay in
     * containerView, and only an empty container shows the exit dialog.
     */
    @Deprecated("Deprecated in Java", ReplaceWith("showExitWhiteboard()"))
    override fun onBackPressed() {
        if (hasAddView(CoursewareView::class.java.simpleName)) {
            val coursewareView = binding.containerView.findViewWithTag<CoursewareView>(CoursewareView::class.java.simpleName)
            // After closing the courseware view, the main handle is shown again and its click
            // listener runs onMenuToMain, undoing the layout set by addCoursewareView.
            coursewareView.onExit()
            binding.containerView.removeView(coursewareView)
            binding.mainMenu.visibility = View.VISIBLE
            binding.mainMenu.callOnClick()
            return
        }
        // Every remaining overlay, such as rulers or web views, is removed at once without its own
        // exit handler running.
        if (binding.containerView.childCount > 0) {
            binding.containerView.removeAllViews()
            return
        }

        showExitWhiteboard()
    }

    private fun initDebug() {
        // The threshold label and the paint-info button appear only in debug builds, and the label
        // is shared globally so other code can write the threshold into it.
        if (Constant.debug) {
            binding.thresholdView.visibility = View.VISIBLE
            binding.collectPaintInfo.visibility = View.VISIBLE
            binding.collectPaintInfo.setOnClickListener(View.OnClickListener { binding.whiteboard.openDebugInfo() })

            // threshold
            Constant.GlobalConstant.thresholdText = binding.thresholdView

            // Fills the label with the display metrics and device fields to compare devices.
            binding.thresholdView.text =
                """
                density: ${resources.displayMetrics.density}
                densityDpi : ${resources.displayMetrics.densityDpi}
                scaledDensity : ${resources.displayMetrics.scaledDensity}
                widthPixels : ${resources.displayMetrics.widthPixels}
                heightPixels : ${resources.displayMetrics.heightPixels}
                xdpi : ${resources.displayMetrics.xdpi}
                ydpi : ${resources.displayMetrics.ydpi}
                MANUFACTURER : ${Build.MANUFACTURER}
                MODEL : ${Build.MODEL}
                """

        }
    }




    /**
     * Copies stored preferences into the board and the globals. Each stored value must have the
     * cast type, such as a Float threshold or Boolean toggles, or the cast throws.
     */
    private fun initData() {
        if (firstLoading) {
            firstLoading = false
            binding.whiteboard.setThreshold(
                SharedPreferencesUtil.get(
                    this,
                    Constant.THRESHOLD,
                    Constant.JUDGE_AREA
                ) as Float
            )
            Constant.GlobalConstant.checkWriteWhileErase = SharedPreferencesUtil.get(
                this,
                Constant.WRITE_WHILE_ERASE,
                true
            ) as Boolean
            Constant.GlobalConstant.fingerSelect = SharedPreferencesUtil.get(
                this,
                Constant.FINGER_SELECT,
                false
            ) as Boolean
            Constant.GlobalConstant.isMistoucch = SharedPreferencesUtil.get(
                this,
                Constant.MISTOUCH_SELECT,
                false
            ) as Boolean

            // The when is an expression without else, so it covers every PenCategory. The same
            // three non-zero values are the only ones setPan keeps when an event carries no shape.
            UserAction.shape = when (PenManagerKit.penManager.penCategory) {
                PenCategory.TYPE_DEF -> {
                    0
                }
                PenCategory.TYPE_MASK -> {
                    16
                }
                PenCategory.TYPE_MAKER -> {
                    13
                }
                PenCategory.TYPE_AI -> {
                    36
                }
            }
        }
    }



    /**
     * 初始化打开本地存储
     */
    private fun initCacheDir() {
        // Runs on the IO dispatcher. Without the media or storage permission it calls
        // requestStorage from that thread instead of preparing the cache folders.
        CoroutineScope(Dispatchers.IO).launch {
            val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionUtils.isGranted(
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            } else PermissionUtils.isGranted("STORAGE")
            if (granted) {
                CacheDirManager().initCacheDir()
            } else requestStorage()
        }
    }

    /**
     * Android 11 保存文件需要的权限
     * 跳转窗口弹窗,
     */
    private fun showPermissionDialog() {

        // The OK button opens the all-files-access settings page; the result returns as request
        // code 1000, and onActivityResult calls requestManagerStorage again. Cancel leaves the
        // view models unset.
        AlertDialog.Builder(this)
            .setMessage(LangKit.getString("tips_get_storage_permission"))
            .setNegativeButton(
                LangKit.getString("cancel")
            ) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                "OK"
            ) { _, _ ->
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                // The package URI makes the settings page open on this app's own entry.
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, 1000)
            }
            .create().show()
    }

    /**
     * android 11 本地文件存储相关权限
     */
    private fun requestManagerStorage() {
        // Environment.isExternalStorageManager exists only from Android 11 (R); earlier the
        // storage permission group is asked for instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below Android 11 there is no all-files access, so the runtime storage request is
            // used.
            requestStorage()
        } else if (Environment.isExternalStorageManager()) {
            initCacheDir()
            initViewModel()
        } else showPermissionDialog()
    }

    /**
     * 申请读写本地存储权限
     */
    private fun requestStorage() {
        // From Android 13 the three media read permissions are asked for; a denial leaves the
        // cache folders and view models unset, because onDenied does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils
                .permission(
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
                .rationale { _, _ -> }
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        initCacheDir()
                        initViewModel()
                    }

                    override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {

                    }
                })
                .request()
        } else {
            // On Android 11 and 12 a granted storage group is not enough: requestManagerStorage
            // runs again to check all-files access. Older versions go straight on to the cache
            // folders and view models.
            PermissionUtils
                .permissionGroup("STORAGE")
                .rationale { _, _ -> }
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            requestManagerStorage()
                        } else {
                            initCacheDir()
                            initViewModel()
                        }
                    }

                    override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {

                    }
                })
                .request()
        }
    }

    /**
     * Wires the menus to this activity and creates the file browser, which later saves and opens
     * depend on.
     */
    private fun setListener() {

        binding.mainSwitchMenu.setMainView(this)

        mFileBrowserView = FileBrowserView(this)

        // The three handles move the tool bar to the left, right or bottom position.
        binding.mainLeft.setOnClickListener { onMenuToLeft() }
        binding.mainRight.setOnClickListener { onMenuToRight() }
        binding.mainMenu.setOnClickListener { onMenuToMain() }
        // The AI search callback is set inside a post so the board is attached first. Each search
        // goes through doMessageEvent to the auto-draw view model, whose result the observer in
        // initViewModel shows as a menu.
        binding.whiteboard.post {
            binding.whiteboard.setAiSearchCallback(object : OnAutoSearchCallback {
                override fun onSearch(text: String, box: SerRectF, shapes: List<BaseShape>) {
                    doMessageEvent(AutoDrawEventData(text, box, shapes))
                }
            })
        }
        // re-place the tool menus when the surface changes in or out of multi-window mode
        binding.whiteboard.setOnSurfaceChangedListener { isMultiWindow ->
            runOnUiThread {
                // In multi-window mode the bar goes to the side the global flag picks; outside it
                // the bar returns to the bottom. The board then redraws its content, background
                // and selection outline for the new surface.
                if (isMultiWindow && Constant.GlobalConstant.isMultiWindowLeft) {
                    onMenuToLeft()
                } else if (isMultiWindow && !Constant.GlobalConstant.isMultiWindowLeft) {
                    onMenuToRight()
                } else {
                    onMenuToMain()
                }
                binding.whiteboard.invalidate_()
                binding.whiteboard.createBg()
                binding.whiteboard.mSelectorManager.drawSelectPath()
            }
        }
        // All three background buttons post ToolsItemEvent(18), which onToolsMenuItem turns into
        // the background dialog.
        binding.ivBgColor.setOnClickListener { EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18)) }
        binding.ivBgShape.setOnClickListener { EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18)) }
        binding.ivBgPicture.setOnClickListener { EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18)) }
        // consume clicks on the scale label
        binding.mainPageMenu.findViewById<TextView>(R.id.page_info_scale).setOnClickListener { }
    }


    /**
     * Shows only the left bar; the left handle is hidden, while the right and bottom handles stay
     * visible as ways to move the bar again.
     */
    private fun onMenuToLeft() {
        toolsPosition = -1
        binding.mainToolsLeftMenu.visibility = View.VISIBLE
        binding.mainToolsRightMenu.visibility = View.INVISIBLE
        binding.mainToolsMenu.visibility = View.INVISIBLE

        binding.mainLeft.visibility = View.INVISIBLE
        binding.mainRight.visibility = View.VISIBLE
        binding.mainMenu.visibility = View.VISIBLE

        // The newly shown bar must show the board's current tool, so the highlight is copied from
        // the board status.
        syncMenuStatus()
        // createBg is posted on the newly shown bar so it runs after the visibility changes are
        // handled.
        binding.mainToolsLeftMenu.post { binding.whiteboard.createBg() }
    }

    /**
     * Mirror of onMenuToLeft for the right bar, recorded as position 1.
     */
    private fun onMenuToRight() {
        toolsPosition = 1
        binding.mainToolsLeftMenu.visibility = View.INVISIBLE
        binding.mainToolsRightMenu.visibility = View.VISIBLE
        binding.mainToolsMenu.visibility = View.INVISIBLE

        binding.mainLeft.visibility = View.VISIBLE
        binding.mainRight.visibility = View.INVISIBLE
        binding.mainMenu.visibility = View.VISIBLE

        syncMenuStatus()
        binding.mainToolsRightMenu.post { binding.whiteboard.createBg() }
    }

    /**
     * Shows the bottom bar, hides the bottom handle and records position 0.
     */
    private fun onMenuToMain() {
        toolsPosition = 0
        binding.mainToolsLeftMenu.visibility = View.INVISIBLE
        binding.mainToolsRightMenu.visibility = View.INVISIBLE
        binding.mainToolsMenu.visibility = View.VISIBLE

        binding.mainLeft.visibility = View.VISIBLE
        binding.mainRight.visibility = View.VISIBLE
        binding.mainMenu.visibility = View.INVISIBLE

        syncMenuStatus()
        binding.mainToolsMenu.post { binding.whiteboard.createBg() }
    }


    /**
     * Maps board status to menu highlight: 1 selects the pen and switches the switch menu off, 2
     * the eraser, 4 switches it on, 5 selects the selection tool, and any other value clears the
     * highlight in all three bars.
     */
    private fun syncMenuStatus() {
        when (binding.whiteboard.status) {
            1 ->
            {
                drawStatus()
                changeMenuSwitch(false)
            }
            2 ->{
                eraseStatus()
            }
            4 ->{
                changeMenuSwitch(true)
            }
            5 -> {
                selectSelStatus()
            }else ->{
                clearSelectStatus()
            }
        }
    }

    /**
     * Only the switch menu's UI changes; the board status stays as it is.
     */
    private fun changeMenuSwitch(isSwitch: Boolean) {
        binding.mainSwitchMenu.changeSwitchUI(isSwitch)
    }

    /**
     * All three bars are updated, so whichever is visible shows the pen.
     */
    private fun drawStatus() {
        binding.mainToolsMenu.selectPan()
        binding.mainToolsLeftMenu.selectPan()
        binding.mainToolsRightMenu.selectPan()
    }

    /**
     * Same for the eraser, in all three bars.
     */
    private fun eraseStatus() {
        binding.mainToolsMenu.selectEraser()
        binding.mainToolsLeftMenu.selectEraser()
        binding.mainToolsRightMenu.selectEraser()
    }

    //批注
    private fun initOpenGlView(){
        // The menus and tool views read the board through this global in either UI mode.
        Constant.GlobalConstant.whiteboard = binding.whiteboard
        // The GL overlay is built only outside the development UI; in that UI the renderer globals
        // below are never set.
        if (!Constant.isDevelopmentUi) {
            val openGLSurfaceView = OpenGLSurfaceView(this)
            // Asks for one config with 8-bit RGBA, a 16-bit depth buffer and 2-sample
            // multisampling. If no config matches, configs[0] stays null and that null is
            // returned.
            openGLSurfaceView.setEGLConfigChooser { egl, display ->
                val configAttributes = intArrayOf(
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                    EGL10.EGL_SAMPLES, 2,
                    EGL10.EGL_NONE
                )

                val configs = arrayOfNulls<EGLConfig>(1)
                val numConfigs = IntArray(1)

                egl.eglChooseConfig(
                    display,
                    configAttributes,
                    configs,
                    configs.size,
                    numConfigs
                )

                configs[0]
            }

            // The renderer is set up for OpenGL ES 1.
            openGLSurfaceView.setEGLContextClientVersion(1) //设置版本
            // A translucent surface placed above the window, so the board underneath shows through
            // wherever the renderer leaves pixels clear.
            openGLSurfaceView.holder.setFormat(PixelFormat.TRANSLUCENT)
            openGLSurfaceView.setZOrderOnTop(true)

            val openGLRenderer = OpenGLRenderer(this, openGLSurfaceView)
            openGLSurfaceView.setRenderer(openGLRenderer)
            // Frames are drawn only when a render is requested, not continuously.
            openGLSurfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
            binding.rlGlContainer.addView(openGLSurfaceView)

            // 全局变量使用
            Constant.OpenGLConstant.openGLRenderer = openGLRenderer
            Constant.OpenGLConstant.openGLSurfaceView = openGLSurfaceView
        }
    }

    // 将收到的消息事件分发给对应的界面操作
    override fun doMessageEvent(event: Any) {
        // While a translation task is running, any event other than SelectEvent first closes the
        // board's action menu.
        val isSelectEvent = event is SelectEvent
        if (!isSelectEvent && TranslatePanel.isTask) {
            binding.whiteboard.dismissActionMenu()
        }
        when (event) {
            is UpDateAction -> {
                // Runs the same update check as startup, through the view model made in
                // initViewModel.
                upDateViewModel.updateApp()
            }
            is PanEvent -> {
                setPan(event)
            }
            is EraserEvent -> {
                setEraser(event)
            }
            is InsertEvent -> {// 无需处理
            }
            is BackgroundEvent -> {
                setBg(event)
            }
            is UndoEvent -> {
                // Undo and redo act on the board's own history; pages are not involved.
                binding.whiteboard.undo()
            }
            is RedoEvent -> {
                binding.whiteboard.redo()
            }
            is SelectEvent -> {
                // Only the board status changes here; the menu highlight stays as it was.
                setSelect()
            }
            is ClearSceneEvent ->  {
                setClear()
            }
            is CommentEvent -> {
                addCommentView()
            }
            is Memo -> {// 备忘录
                addMemoView(event)
            }
            is PageNewEvent -> {// 新建页面
                onNewPage()
            }

            is PenThresholdPopupEvent -> {
                // Opens the pen threshold dialog on the activity context.
                ThresholdSettingDialog(context).show()
            }
            is PageNextOrPrevEvent -> {// 上一页 或者 下一页
                onPageNextOrPrev(event)
            }
            is OnPageChanged -> { // 切换页面
                // Only the floating windows are told; the board content was already switched by
                // the page code.
                binding.floatingGroupView.pageChanged(event)
            }
            is PageSelectIndexEvent -> {// 跳转到对应的页面
                onPageSelect(event)
            }
            is PageDeleteAllEvent -> {// 清空所有页面
                removeAllPage()
            }
            is RemoveAllPageByAiLesson ->{
                // 清空指定Page By AI 生成课程上的内容
                removeAllPageByAiLesson()
            }
            is PageSequenceChangeEvent -> {// 排序对应的页面
                // The event index counts from 0 and the counter from 1; index 2 of a 5-page list
                // shows as 3 of 5.
                setPageInfoStatus(event.currPageIndex + 1, event.newPageList.size)
            }
            is PageChangeEvent -> {// 切换页面
                // 更换到具体的变化
                val pageInfo = event.pageInfo
                // The board is emptied and its undo history moved to the target page before the
                // page's shapes are loaded.
                getWhiteboard().clear()
                getWhiteboard().mShapeManager.reHistoryStack(event.index)
                // A BackgroundShape in the page becomes the board background bitmap and is taken
                // out of the page's own list, so it is not drawn again as a normal shape.
                val shape = pageInfo.shapeList.firstOrNull { it is BackgroundShape } as? BackgroundShape
                if (shape != null) {
                    getWhiteboard().setBbBitmap(shape.bitmap)
                    pageInfo.shapeList.remove(shape)
                }
                getWhiteboard().mShapeManager.allList.addAll(pageInfo.shapeList)
                // The page's saved zoom is restored, the board redrawn and the hill index rebuilt
                // from the page's shapes.
                getWhiteboard().mScale = pageInfo.scale
                getWhiteboard().invalidate_()
                getWhiteboard().mHillManager.reBuild(pageInfo.shapeList)
                setPageInfoStatus(
                    event.index,
                    event.count
                )
            }
            is RqCodeUpdateEvent -> { // 二维码更新
                // Needs a network; onRQCodeEvent shows the offline message otherwise.
                onRQCodeEvent(event)
            }
            is ToolsItemEvent -> {
                onToolsMenuItem(event)
            }
            // 插入pdf
            is InsertPdfEvent -> {
                // The board opens a file browser rooted at the binding's root view, with mode 5.
                showFileBrowser(binding.root, 5, false)
            }
            // 插入图片或视频
            is InsertImagerOrVideoEvent -> {
                // Opens the system picker filtered to the MIME types of the chosen office type.
                showFilePickerDialog(event.type)
            }

            is InsertBitmapEvent -> {
                // The bitmap is centred on the board: with WIDTH 1920 and a 400-pixel-wide bitmap,
                // x is (1920 - 400) / 2 = 760. The board then switches to selection with the
                // selection tool shown.
                binding.whiteboard.drawImageToCanvas(
                    event.bitmap,
                    (GlobalConstant.WIDTH - event.bitmap.width) / 2f, (GlobalConstant.HEIGHT - event.bitmap.height) / 2f
                )
                setSelect()
                selectSelStatus()
            }
            is InsertMoreShapeEvent -> {
                // insertShape opens the table creator for types 3 to 5, while insertShapeDialog
                // opens the shape picker for them; both put type 2 in as an image.
                insertShape(event.shape)
            }
            is InsertShapeDialogEvent -> {
                insertShapeDialog(event.shape)
            }
            is FastFileTransferEvent -> { // 快速文件传递
                // Starts the separate file transfer app by package name.
                AppUtilsTtx.launchApp("com.dorrivan.filetransfer")
            }
            is MindToolsEvent -> {
                addMindView()
            }
            is OpenPageAllDialogEvent -> {
                // showNow commits the dialog fragment at once instead of scheduling it.
                PageAllPopupDialog().showNow(supportFragmentManager, PageAllPopupDialog.TAG)
            }
            is DrawWriteStatusChangeEvent -> {
                // Only the stored flag and the pen highlight change here; the board gets the new
                // status at the next drawWriteStatus call, for example in setPan.
                drawWriteFlag = event.status
                drawStatus()
            }
            is OpenCoursewareDialogEvent -> {
                binding.mainSwitchMenu.showCourseware(CoursewareListWebView.COURESEWARE_V2_URL)
            }
            is OpenCoursewareEvent -> {
                // A web link needs scaling 1 and type "video", "pic", "link_url" or "Audio".
                // Otherwise a page taller than it is wide is vertical courseware: type "pic",
                // scaling 0, 720 wide and 1080 high gives COURSEWARE_VERTICAL.
                val data = Gson().fromJson(event.json, CoursewareData::class.java)
                val isWebLink =
                    (data.type == "video" && data.scaling == 1)
                            || (data.type == "pic" && data.scaling == 1)
                            || (data.type == "link_url" && data.scaling == 1) || (data.type == "Audio" && data.scaling==1)
                val type =
                    when {
                        isWebLink -> FloatingType.WEB_LINK // 网络链接
                        data.height > data.width -> FloatingType.COURSEWARE_VERTICAL // 竖版课件
                        else -> FloatingType.COURSEWARE // 普通课件
                    }
                // Web links open their url; any other courseware passes the whole JSON text,
                // parsed as a Uri, to the floating window.
                val uri = if (isWebLink)
                    Uri.parse(data.url)
                else Uri.parse(event.json)
                smartOpen(uri, type)
            }
            is OpenCoursewareImageEvent -> {
                addImageReaderViewView(event.url)
            }
            is AiEvent -> {
                // No attachment, so Uri.EMPTY is passed and the user's text goes in the third
                // argument.
                smartOpen(Uri.EMPTY, FloatingType.AI, event.userInput)
            }
            is AiEventAttachment -> {
                smartOpen(event.attachment, FloatingType.AI, event.userInput)
            }
            is Open3DModelItemEvent -> {
                // Logged at the assert level before the 3D window opens.
                LogUtils.a("uri 3D: ${event.uri}")
                smartOpen(event.uri, FloatingType.THREE_D_SOURCE)
            }
            is Open3DCoursewareEvent -> {
                binding.mainSwitchMenu.showCourseware(CoursewareListWebView.COURESEWARE_3D_URL)
            }
            is OpenPHETEvent -> {
                binding.mainSwitchMenu.showCourseware(CoursewareListWebView.COURESEWARE_PHET)
            }
            is OpenPeriodicTableItemEvent -> {
                LogUtils.a("uri PeriodicTable: ${event.uri}")
                smartOpen(event.uri, FloatingType.PERIODIC_TABLE)
            }
            is OpenPHETItemEvent -> {
                LogUtils.a("uri phet: ${event.uri}")
                smartOpen(event.uri, FloatingType.PHET_SOURCE)
            }
            is SetAiAction -> {
                // Types 0 to 2 pick one AI mode on the board; any other type is ignored.
                doAiAction(event)
            }
            is PhetAction -> {// 插入phet
                // The same event both opens and closes the view, depending on isOpen.
                addPhetView(event.isOpen)
            }
            is PeriodicTable -> {// 插入元素周期表
                addPeriodicTableView()
            }
            is ShowPhoneShareAction -> {// 手机图片分享
                FromPhonePictureDialog.showDialog(supportFragmentManager)
            }
            is PhoneShareAction -> {// 手机图片分享下载完成
                // The downloaded path goes through smartOpen, so an image is inserted and other
                // types open in a floating window.
                insetFromPhonePicture(event.filePath)
            }
            is OpenOfficeFileData -> {
                // Office files use the same picker as images and videos, filtered by event.type.
                showFilePickerDialog(event.type)
            }
            is OpenTranslateSetting -> {
                TranslateLanguageSettingsFragmentDialog.show(supportFragmentManager,translateViewModel);
            }
            is DownloadPluginTips -> {
                PluginInstallTipsDialog(context,event.pageName).show()
            }
            is OpenFormulateOnline -> {
                smartOpen(Uri.parse(event.formula), FloatingType.FORMULA)
            }
            is OpenBrowser -> {
                smartOpen(Uri.parse(event.url), FloatingType.BROWSER)
            }
            is ShowProgressDialog -> {
                showProgress()
            }
            is HideProgressDialog -> {
                hideProgress()
            }
            is DocumentCameraToUri -> {
                // Run on the UI thread, where the insert and the status change must happen.
                runOnUiThread {
                    binding.whiteboard.insertImage(event.uri)
                    setSelect()
                }
            }
            is DocumentCameraToText -> {
                // A history entry is made before the new text shape is pushed, so one undo removes
                // it.
                binding.whiteboard.shapeManager.makeHistory()
                val fpos = binding.floatingGroupView.fetchDocCamFloatingPos()
                val text = event.text.text
                val box = event.text.box
                val rect = SerRectF()
                // The text is centred vertically on the box height. With no document camera window
                // it starts at the screen centre and may run to the right edge: width 1920 gives x
                // = 960 and a width limit of 960 - 20 = 940.
                var x = GlobalConstant.width/2f
                val y = GlobalConstant.height/2f - box.height()/2f
                var width = 0
                var height = 0
                // With the window at left 1200 and right 1800 on a 1920 screen, the left gap 1200
                // beats the right gap 120, so x = 20 and the limit is 1200 - 20 = 1180; a box 1500
                // wide is clipped to 1180.
                if (fpos != null) {
                    // 文档悬浮窗左侧空间更大，文字放在屏幕左侧
                    if (fpos.left >= GlobalConstant.width - fpos.right) {
                        height = fpos.left.toInt()
                        x = 20f
                    } else {
                        // 文档悬浮窗右侧空间更大，文字放在悬浮窗右侧
                        width = (GlobalConstant.width-fpos.right).toInt()
                        x = fpos.right + 20f
                    }
                } else {
                    // Without the window the text may run from the centre to the right edge.
                    width = (GlobalConstant.width - x).toInt()
                }
                // Only one of width and height is non-zero at this point, so max picks the space
                // that was measured.
                rect.set(x,y,x + min(box.width(), max(width,height) - 20),y+box.height())
                // The shape uses text size 32 and the board's current stroke paint.
                val editShape = TextEditShape(text,rect, 32f, binding.whiteboard.getStrokePaint())
                // The shape is drawn straight onto the board canvas and then pushed, so it shows
                // before the next full redraw.
                editShape.draw(binding.whiteboard.canvas,binding.whiteboard.getStrokePaint())
                binding.whiteboard.shapeManager.push(editShape)
                binding.whiteboard.invalidate_()
            }
            is DragImage -> {
                // Nothing happens when the drag carries no data.
                event.data?.apply {
                    // The image is loaded as a bitmap from extra. DoMessageEventImageTarget receives both
                    // the drag data and this activity.
                    Glide.with(this@UMindMainActivity).asBitmap().load(extra).into(DoMessageEventImageTarget(this,this@UMindMainActivity))
                }
            }
            is AutoDrawEventData -> {
                // The false flag goes with the recognised text, box and strokes to the view model,
                // whose result reaches the auto-draw menu observer.
                autoDrawResDataViewModel.getSearchItems(event.text, event.rect, false, event.shapes)
            }
            is DownLoadTTSData -> {
                // The TTS plugin info is built from the event with fixed version "v1.0.0", and
                // AppInfo holds the md5 and download URL that showDownLoadTTS checks before
                // installing.
                showDownLoadTTS(
                    PluginInfo(
                        event.name,
                        null,
                        null,
                        event.packageName,
                        null,
                        1,
                        "v1.0.0",
                        AppInfo(
                            event.md5,
                            event.url,
                            "${event.name} v1.0.0",
                            ""
                        )
                    )
                )
            }
            is AskAi -> {// 发起ai的请求
                // AskAi opens the AI window with the question text and no attachment.
                binding.floatingGroupView.openResource(Uri.EMPTY, FloatingType.AI, event.text)
            }
            is AskOtherAi -> {// 发起其他ai的请求
                // Other AI types open with empty text; the type alone selects the window.
                binding.floatingGroupView.openResource(Uri.EMPTY, event.type, "")
            }
            is MessageEvent.AiEventAttachment -> {
                binding.floatingGroupView.openResource(
                    event.attachment,
                    FloatingType.AI,
                    event.userInput
                )
            }
            is AiLessonVideoEvent -> {
                // After the video window is made, an AiLessonVideoShowed event with the topic is
                // posted.
                binding.floatingGroupView.generateAiLessonVideo(event)
                EventBus.getDefault().post(AiLessonVideoShowed(event.topic))
            }
            is AiLessonImageEvent -> {
                // Glide decodes the image at exactly the window size from event.pos before the
                // target places it.
                Glide.with(this).asBitmap().load(event.uri).override(event.pos.sizeX,event.pos.sizeY).into(AiLessonImageEventTarget(event,this))
            }
            is AiLessonContentEvent -> {
                // The box comes from position and size: x 100, y 50, size 400 by 200 gives left
                // 100, top 50, right 500, bottom 250.
                val x = event.pos.positionX
                val y = event.pos.positionY
                val w = event.pos.sizeX
                val h = event.pos.sizeY
                val box = SerRectF()
                box.set(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat())
                // Only the first chunk makes history and creates the shape; later chunks overwrite
                // its text and redraw it in place.
                if (event.status == Status.FIRST_TIME) {
                    binding.whiteboard.shapeManager.makeHistory()
                    textEditShape = TextEditShape(event.content,box,50f,binding.whiteboard.getStrokePaint())
                }
                // Without an earlier FIRST_TIME event textEditShape is null and the safe calls
                // draw nothing.
                textEditShape?.text = event.content
                textEditShape?.draw(binding.whiteboard.canvas,binding.whiteboard.getStrokePaint())
                if (event.status == Status.FIRST_TIME)
                    // The shape is pushed once, so the whole streamed answer is a single history
                    // item.
                    binding.whiteboard.shapeManager.push(textEditShape)
                if (event.status == Status.RECEIVED)
                    // After RECEIVED, the next FIRST_TIME event starts a new shape instead of
                    // changing this one.
                    textEditShape = null
                binding.whiteboard.invalidate_()
            }
            is AiEventShapeOption -> {
                binding.floatingGroupView.aiShapeOption(event)
            }
        }
    }

   /**
    * The first MIME type is the primary filter, and 10 is passed along with the full list.
    */
   private fun showFilePickerDialog(fileType: OfficeType) {
      val mimeTypes = fileType.toFilterIntentType()
      UFilePicker.startActForPickFile(
         mimeTypes.first(),
         10,
         mimeTypes,
      )
   }

   private fun insetFromPhonePicture(filePath: String) {
      smartOpen(filePath)
   }

   private fun addPhetView(isOpen: Boolean) {
      // Opening adds at most one PHET view; closing removes it only if it is present.
      if (isOpen) {
         if (hasAddView(PhetBaseView::class.java.simpleName)) {
            return
         }
         val ppv = PhetBaseView(this)
         binding.containerView.addView(
            ppv, LayoutParams(
               LayoutParams.MATCH_PARENT,
               LayoutParams.MATCH_PARENT
            )
         )
      } else {
         if (hasAddView(PhetBaseView::class.java.simpleName)) {
            val oldView =
               binding.containerView.findViewWithTag<PhetBaseView>(PhetBaseView::class.java.simpleName)
            binding.containerView.removeView(oldView)
         }
      }
   }

   /**
    * Adds a wrap-content web view to the overlay container, removes it again on its exit click,
    * and returns it so callers can add handlers.
    */
   private fun addOfficeWebView(url: String): OfficeBaseWebView {
      val bb = OfficeBaseWebView(this)
      binding.containerView.addView(
         bb, LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
         )
      )
      bb.setOnClickExit {
         binding.containerView.removeView(it)
      }
      bb.setUrl(url)
      return bb
   }

   private fun addPeriodicTableView() {
      // Opens a fixed periodic table page; unlike most overlays it makes no duplicate check, so
      // each call adds another view.
      val url = "https://tv.45all.com/periodic/"
      // An element tapped on the table opens in a window of its own.
      addOfficeWebView(url).setOnOpenLink { EventBus.getDefault().post(OpenPeriodicTableItemEvent(it)) }
   }

   private fun doAiAction(event: MessageEvent.SetAiAction) {
      when (event.type) {
         0 -> whiteboard.setAiORC()
         1 -> whiteboard.setAiShape()
         2 -> whiteboard.setAiAutoDraw()
      }
   }

   /**
    * Type 2 puts the shape in as an image; types 3, 4 and 5 open the shape picker next to the
    * bottom, left or right bar's insert button; any other type is ignored.
    */
   private fun insertShapeDialog(shape: BaseShapeData) {
      when (shape.type) {
         2 -> {
            insertSpecShape(shape)
         }

         3 -> {
            insertShapeDialog(3)
         }

         4 -> {
            insertShapeDialog(4)
         }

         5 -> {
            insertShapeDialog(5)
         }

      }
   }
   /**
    * Same anchoring as insertShapeDialog, but opening the table creator; any other type sets the
    * pen to draw that shape type.
    */
   private fun insertShape(shape: BaseShapeData) {
      when (shape.type) {
         2 -> {
            insertSpecShape(shape)
         }

         3 -> {
            insertFormShape(3)
         }

         4 -> {
            insertFormShape(4)
         }

         5 -> {
            insertFormShape(5)
         }

         else -> {
            // The board returns to drawing and UserAction.shape is set, so the next stroke is
            // drawn as this shape; no bar shows a highlighted tool.
            binding.whiteboard.setStatus(drawWriteStatus())
            UserAction.shape = shape.getShapeType_2()
            clearSelectStatus()
         }
      }
   }
   /**
    * Clears the highlighted tool in all three bars.
    */
   private fun clearSelectStatus(){
      binding.mainToolsMenu.clearSelectStatus()
      binding.mainToolsLeftMenu.clearSelectStatus()
      binding.mainToolsRightMenu.clearSelectStatus()
   }
   private fun insertSpecShape(shape: BaseShapeData) {
      // The resource is decoded on a pool thread, so a large image does not block the UI thread.
      ThreadManager.getThreadPoolProxy().exeute(Runnable {
         val bitmap = BitmapFactory.decodeResource(resources, shape.baseShapeRes)
         // Scaled to a fifth of each side: 1000 by 500 becomes 200 by 100.
         val bitmapScale = bitmap.scale(0.2f, 0.2f)
         runOnUiThread {
            // Centred on the root view: in a 1920 by 1080 root a 200 by 100 bitmap lands at 860,
            // 490.
            val x = binding.root.width / 2f - (bitmapScale.width / 2f)
            val y = binding.root.height / 2f - (bitmapScale.height / 2f)
            binding.whiteboard.drawImageToCanvas(bitmapScale, x, y)
            selectSelStatus()
         }
      })
   }

   /**
    * Anchors the table creator to the insert button of the bar named by type; picking rows and
    * columns pushes a new FormShape after a history entry and draws the board surface.
    */
   private fun insertFormShape(type: Int) {
      val shapePopDialog = CreateFormPopDialog(this)
      when (type) {
         3 -> {
            shapePopDialog.showPop(binding.mainToolsMenu.findViewById(R.id.ll_insert))
         }

         4 -> {
            shapePopDialog.showLeft(binding.mainToolsLeftMenu.findViewById(R.id.ll_insert))
         }

         5 -> {
            shapePopDialog.showRight(binding.mainToolsRightMenu.findViewById(R.id.ll_insert))
         }
      }
      shapePopDialog.setOnSelect { t, u ->
         binding.whiteboard.mShapeManager.makeHistory()
         val formShape = FormShape(t, u)
         binding.whiteboard.mShapeManager.push(formShape)
         binding.whiteboard.drawToSurface(binding.whiteboard.holder)
      }

   }

   private fun addMemoView(event: MessageEvent.Memo) {
      // Memos are always placed at 200, 200 and left selected.
      binding.whiteboard.drawImageToCanvas(event.bitmap, 200f, 200f)
      selectSelStatus()
   }

   private fun addCommentView() {

      val name = AppUtils.getAppPackageName()
      // The annotation window is placed at the right edge of the bottom bar, centred on its main
      // flow: bar y 900, height 160 and flow height 100 give y 930.
      val x = binding.mainToolsMenu.x.toInt()
      val width = binding.mainToolsMenu.width
      val y = binding.mainToolsMenu.y.toInt()
      val height = binding.mainToolsMenu.height
      val mainFlowHeight = binding.mainToolsMenu.mainFlow.height
      val posX = (x + width)
      val posY: Int = y + (height - mainFlowHeight) / 2
      val viewPosition = ViewPosition(name, posX, posY, 1, 1)
      LogUtils.w(this.javaClass.simpleName,viewPosition.toString())
      // The first installed package in this order is used; the same fixed activity class is
      // started in it.
      val packageName = arrayOf(
         "com.dorrivan.annotation.v982",
         "com.dorrivan.annotation.v100",
         "com.dorrivan.annotation.v311d2",
         "com.dorrivan.annotation.v3588"
      )
      var findPackage: String? = null
      for (appName in packageName) {
         if (AppUtils.isAppInstalled(appName)) {
            findPackage = appName
            break
         }
      }

      if (findPackage == null) {
         // When none is installed, a different annotation package is started by name, without the
         // position.
         AppUtils.launchApp("com.dazzleviewtech.annotation")
      } else {
         val intent = Intent()
         intent.setClassName(findPackage, "com.dorrivan.annotation.MainActivity")
         val extras = Bundle()
         // The position goes in the "FROMOUTSIDESTART" parcelable extra, and NEW_TASK starts the
         // other app in its own task.
         extras.putParcelable("FROMOUTSIDESTART", viewPosition)
         intent.putExtras(extras)
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
         startActivity(intent)
      }
   }

   /**
    * Internal so ShareBitmapTarget can reach it; only the bars' highlight changes, not the board
    * status.
    */
   internal fun selectSelStatus() {
      binding.mainToolsMenu.selectSel()
      binding.mainToolsLeftMenu.selectSel()
      binding.mainToolsRightMenu.selectSel()
   }

   /**
    * Opens the shape picker next to the insert button of the bar that type 3, 4 or 5 names; other
    * types show nothing.
    */
   private fun insertShapeDialog(type: Int) {
      val shapePopDialog = ShapePopDialog(this)
      when (type) {
         3 -> {
            shapePopDialog.showPop(binding.mainToolsMenu.findViewById(R.id.ll_insert))
         }

         4 -> {
            shapePopDialog.showLeft(binding.mainToolsLeftMenu.findViewById(R.id.ll_insert))
         }

         5 -> {
            shapePopDialog.showRight(binding.mainToolsRightMenu.findViewById(R.id.ll_insert))
         }
      }

   }

   /**
    * Each tool number maps to one action: types 0 to 3 and 11 add drawing aids, some open floating
    * windows, others start external apps by package; numbers not listed do nothing.
    */
   private fun onToolsMenuItem(event: MessageEvent.ToolsItemEvent) {
      when (event.type) {
         0 -> {
            addRulerView();
         }

         1 -> {
            addCompassesView();
         }

         2 -> {
            addTriangularView();
         }

         3 -> {
            addProtractorView();
         }

         4 -> {
            // Type 4 opens a fixed search page in a browser window.
            val uri = Uri.parse("https://bing.com/")
            smartOpen(uri, FloatingType.BROWSER)
         }

         5 -> {
            // Types 5, 8, 9, 12 and 16 take their package names from helper methods in the app's
            // Constant class.
            AppUtils.launchApp(com.obnetec.whiteboard.constant.Constant.isCalendar());
         }

         6 -> {
            smartOpen(Uri.EMPTY, FloatingType.DOC_CAM)
         }

         7 -> {
            AppUtilsTtx.launchApp("com.dorrivan.plug.curtain")
         }

         8 -> {
            AppUtils.launchApp(com.obnetec.whiteboard.constant.Constant.isCalculator());
         }

         9 -> {
            AppUtils.launchApp(com.obnetec.whiteboard.constant.Constant.isTimePiece());
         }

         10 -> {
            AppUtils.launchApp("com.dazzleviewtech.spotlight")
         }

         11 -> {
            addZoomView();
         }

         12 -> {
            AppUtils.launchApp(com.obnetec.whiteboard.constant.Constant.isVote());
         }

         13 -> {
            AppUtils.launchApp("com.dazzleviewtech.multiscreen")
         }

         14 -> {
            // event.extend is passed on as the source number.
            addSignalSourceView(event.extend);
         }

         15 -> {
            runOcrPage()
         }

         16 -> {
            AppUtils.launchApp(com.obnetec.whiteboard.constant.Constant.isCut());
         }

         17 -> {
            addRecord();
         }

         18 -> {
            // Kept in background2Dialog so picked images can be added in onActivityResult.
            background2Dialog =
               Background2Dialog().apply { showNow(supportFragmentManager, Background2Dialog.TAG) }
         }

         19 -> {
            addCommentView()
         }

         102 -> {
            smartOpen(Uri.EMPTY, FloatingType.AI)
         }

         20 -> {
            // Type 20 always anchors the shape picker to the bottom bar, whichever bar is visible.
            val shapePopDialog = ShapePopDialog(this)
            shapePopDialog.showPop(binding.mainToolsMenu.findViewById(R.id.ll_insert))
         }

         100 -> {
            PluginManageDialog().show(this.supportFragmentManager, "PluginManageDialog")
         }

      }
   }

   /**
    * The progress box stays until the callback. With text, it is written to "<millis>.md" in the
    * cache and opened through smartOpen(Uri), whose file scheme leads on to the floating window
    * path. The isShowing checks keep the box from being dismissed twice.
    */
   private fun runOcrPage() {
      val pd = ProgressDialog(this)
      pd.show()
      pd.setText(LangKit.getString("status_load"))
      FormulaManager.onPageBitmap2Formula { re, rs ->
         if (re) {
            if (rs.isEmpty()) {
               // Success with empty text ends early with a toast.
               ToastUtils.showLong("Not things")
               if(pd.isShowing)pd.dismiss()
               return@onPageBitmap2Formula
            }
            // A null file means the write failed; the box is closed and nothing opens.
            val file = saveStringToCache(System.currentTimeMillis().toString() + ".md", rs)
            if (file == null) {
               if(pd.isShowing)pd.dismiss()
               return@onPageBitmap2Formula
            }
            LogUtils.w("UMindMainActivity",rs)
            com.blankj.utilcode.util.LogUtils.w(file.readText())
            val uri = Uri.fromFile(file)
            smartOpen(uri)
         } else {
            val s = LangKit.getString("ocr_curr_page_error")
            ToastUtils.showLong(s)
         }
         if(pd.isShowing)pd.dismiss()
      }
   }

   /**
    * Writes content as UTF-8, the Kotlin toByteArray default, into the app cache, replacing any
    * file of that name; returns null when writing throws IOException.
    */
   private fun saveStringToCache(fileName: String, content: String): File? {
      val cacheDir = Utils.getApp().cacheDir
      val file = File(cacheDir, fileName)

      try {
         FileOutputStream(file).use { outputStream ->
            outputStream.write(content.toByteArray())
         }
         return file
      } catch (e: IOException) {
         e.printStackTrace()
      }
      return null
   }

   /**
    * Same positioning and package search as addCommentView, for the screen recorder, with its own
    * fallback package.
    */
   private fun addRecord() {
      val name = AppUtils.getAppPackageName()
      val x = binding.mainToolsMenu.x.toInt()
      val width = binding.mainToolsMenu.width
      val y = binding.mainToolsMenu.y.toInt()
      val height = binding.mainToolsMenu.height
      val mainFlowHeight = binding.mainToolsMenu.mainFlow.height
      val posX = (x + width)
      val posY: Int = y + (height - mainFlowHeight) / 2
      val viewPosition = ViewPosition(name, posX, posY, 1, 1)
      LogUtils.w(this.javaClass.simpleName,viewPosition.toString())
      val packageName = arrayOf(
         "com.dorrivan.urecord.v982",
         "com.dorrivan.urecord.v100",
         "com.dorrivan.urecord.v311d2",
         "com.dorrivan.urecord.v3588"
      )
      var findPackage: String? = null
      for (appName in packageName) {
         if (AppUtils.isAppInstalled(appName)) {
            findPackage = appName
            break
         }
      }

      if (findPackage == null) {
         AppUtils.launchApp("com.dazzlewisdom.screenrec")
      } else {
         val intent = Intent()
         intent.setClassName(findPackage, "com.dorrivan.urecord.MainActivity")
         val extras = Bundle()
         extras.putParcelable("FROMOUTSIDESTART", viewPosition)
         intent.putExtras(extras)
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
         startActivity(intent)
      }
   }
   //</editor-fold>

   //<editor-fold desc="DocumentCamera">
   @Throws(InterruptedException::class, ExecutionException::class)
   private fun addDocumentCamera() {
      // Adds at most one document camera view, full height, removed again by its exit click.
      if (hasAddView(DocumentCameraView::class.java.simpleName)) {
         return
      }
      val ds = DocumentCameraView(this)
      binding.containerView.addView(
         ds, LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
         )
      )
      ds.setOnClickExit {
         binding.containerView.removeView(it)
      }
   }
   //</editor-fold>

    /**
     * 显示放大镜
     */
    private fun addZoomView() {
        // The magnifier gets a snapshot bitmap of the board taken now; later strokes do not show
        // in it.
        if (hasAddView(ZoomView::class.simpleName)) return
        val view = ZoomView(this)
        view.setBitmap(getWhiteboard().toBitmap())
        view.setOnClickExit {
            binding.containerView.removeView(it)
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.containerView.addView(view, params)
    }

    /**
     * 显示图片阅览
     */
    private fun addImageReaderViewView(url: String) {
        // Only one image reader at a time; a second url is dropped while one is open.
        if (hasAddView(ImageReaderView::class.simpleName)) return
        val view = ImageReaderView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
        }
        view.setImageUrl(url)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
    }

    /**
     * 题库
     */
    private fun addCoursewareView(json: String) {
        // The courseware view fills the container. Moving the bar to the right and hiding the
        // bottom handle is undone by onBackPressed.
        if (hasAddView(CoursewareView::class.simpleName)) return
        val view = CoursewareView(this)
        view.setJsonData(json)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.containerView.addView(view, params)

        // 切换回画笔模式
        binding.mainRight.callOnClick()
        binding.mainMenu.visibility = View.GONE
    }

    /***
     * 思维导图
     */
    private fun addMindView() {
        // One mind-map view at a time, removed by its own exit click.
        if (hasAddView(MindManageView::class.simpleName)) return
        val view = MindManageView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
    }

    /**
     * 尺子
     */
    private fun addRulerView() {
        // The ruler is also stored in a global so other code can reach it; the exit handler clears
        // that reference along with removing the view.
        if (hasAddView(RulerView::class.simpleName)) return
        val view = RulerView(this)
        view.onClickExit = {
            binding.containerView.removeView(it)
            Constant.GlobalConstant.rulerView = null
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
        Constant.GlobalConstant.rulerView = view
    }

    /**
     * 三角尺
     */
    private fun addTriangularView() {
        // Same pattern as the ruler, with its own global slot.
        if (hasAddView(TriangularView::class.simpleName)) return
        val view = TriangularView(this)
        view.onClickExit = {
            binding.containerView.removeView(it)
            Constant.GlobalConstant.triangularView = null
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
        Constant.GlobalConstant.triangularView = view
    }

    /**
     * 圆规
     */
    private fun addCompassesView() {
        // Acts as a toggle: a second press removes the open compass and clears its global, instead
        // of ignoring the press.
        if (hasAddView(CompassesDrawView::class.simpleName)) {
            val view =
                binding.containerView.findViewWithTag<CompassesDrawView>(CompassesDrawView::class.simpleName)
            binding.containerView.removeView(view)
            Constant.GlobalConstant.compassesDrawView = null
            return
        }
        val view = CompassesDrawView(this)
        view.onClickExit = {
            binding.containerView.removeView(it)
            Constant.GlobalConstant.compassesDrawView = null
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.containerView.addView(view, params)
        Constant.GlobalConstant.compassesDrawView = view
    }

    /**
     * 信号源
     */
    private fun addSignalSourceView(source: Int) {
        // When a particular source app is installed, a TV source floating window is used instead
        // of the built-in view.
        if (AppUtils.isAppInstalled("com.dorrivan.ufile.v311d2")) {
            smartOpen(Uri.EMPTY, FloatingType.TV_SOURCE)
            return
        }
        if (hasAddView(SignalSourceView::class.simpleName)) return
        val view = SignalSourceView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
        // Playback starts only after the view has been added.
        view.play(source)
    }

    /**
     * 量角器
     */
    private fun addProtractorView() {
        // Same pattern as the ruler, with its own global slot.
        if (hasAddView(ProtractorView::class.simpleName)) return
        val view = ProtractorView(this)
        view.onClickExit = {
            binding.containerView.removeView(it)
            Constant.GlobalConstant.protractorView = null
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
        Constant.GlobalConstant.protractorView = view
    }

    /**
     * Finds views by tag, so it only detects views whose tag is their simple class name; a null
     * tag always gives false, because findViewWithTag returns null for it.
     */
    private fun hasAddView(tag: String?): Boolean {
        return binding.containerView.findViewWithTag<View>(tag) != null
    }

    private fun onRQCodeEvent(event: MessageEvent.RqCodeUpdateEvent) {
        // Offline devices get a toast and no dialog. Online, the progress box stays until
        // ShareQrcodeKit calls back, and showQRCode handles an empty URL.
        if (!NetUtil.isNetworkConnected(this)) {
            ToastUtils.showShort(LangKit.getString("offline"))
            return
        }
        runOnUiThread {
            val dialog = DazzleProgressDialog.show(
                getContext(), LangKit.getString("qrcode_generate"), false, null
            )
            dialog.show()
            when (event.type) {
                RqCodeUpdateType.TYPE_CURRENT -> {
                    ShareQrcodeKit.shareTargetPage {
                        dialog.dismiss()
                        showQRCode(it)
                    }
                }

                RqCodeUpdateType.TYPE_ALL -> {
                    ShareQrcodeKit.startAllPage {
                        dialog.dismiss()
                        showQRCode(it)
                    }
                }
            }
        }
    }

    /**
     * The surface flinger lock is released first. The callback then resets the special eraser and
     * selection backgrounds, counts the new page, updates the counter and background, and tells
     * the floating windows in a post.
     */
    private fun onNewPage() {
        DrawFrameBuffer.lockSurfaceFlinger(false)
        PageManagerKit.onNewPage(getWhiteboard(), object : OnCallBack {
            override fun onCallBack(index: Int, count: Int) {
                clearSpecialBg()
                pagePresenter.addTotalIndex()
                setPageInfoStatus(index, count)
                binding.whiteboard.createBg()
                binding.root.post {
                    // 更新新页面的事件
                    val newPageEvent = OnPageChanged(index, count)
                    binding.floatingGroupView.onNewPage(newPageEvent)
                }
            }
        })
    }

    /**
     * Keeps the presenter's total and the switch menu's counter in step; every page change path
     * ends here.
     */
    private fun setPageInfoStatus(index: Int, count: Int) {
        pagePresenter.totalIndex = count
        binding.mainSwitchMenu.setPageInfoStatus(index, count)
    }

    /**
     * 上下页
     */
    private fun onPageNextOrPrev(event: MessageEvent.PageNextOrPrevEvent) {
        switchPage(event.id, event.isDouble)
    }

    /**
     * Stores the chosen index so a later "set_as_background" intent targets this page.
     */
    private fun onPageSelect(event: MessageEvent.PageSelectIndexEvent) {
        pagePosition = event.position
        switchPage(event.position)
    }

    /**
     * The prev and next button ids become relative moves, with isDouble passed on; any other value
     * is used as a page index.
     */
    private fun switchPage(id: Int, isDouble: Boolean = false) {
        val pageAction = when (id) {
            R.id.ll_prev_page -> {
                PageAction.PrevPage(isDouble)
            }

            R.id.ll_next_page -> {
                PageAction.NextPage(isDouble)
            }

            else -> {
                PageAction.SelectPage(id)
            }
        }
        PageManagerKit.onSwitchPage(getWhiteboard(), pageAction, object : OnCallBack {
            override fun onCallBack(index: Int, count: Int) {
                setPageInfoStatus(index, count)
            }
        })
    }


    /**
     * setIntent makes the activity's intent property return the new intent, which processExtraData
     * reads after the post.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        // 延迟处理
        binding.root.post { processExtraData() }
    }

    /**
     * onStart runs on every return to the foreground, so the null check keeps the cut receiver
     * from being registered more than once.
     */
    private fun initCutReceiver() {
        if (cutReceiver == null) {
            cutReceiver = CutBroadcastReceiver()
            val filter = IntentFilter().also { it.addAction(Constant.ACTION_CUT) }
            registerReceiver(cutReceiver, filter, Context.RECEIVER_EXPORTED)
        }
    }

    /**
     * Unlike onCreate, the picked files are handled before processIntent here, and all steps run
     * in one posted block.
     */
    private fun processExtraData() {
        val intent = intent!!
        initOpenDZD(intent)
        processIntent(intent)
        loadScene(intent)
        loadBitmapByShare(intent)
        haveNewIntent = false
    }

    /**
     * Parses the picked URIs, then clears data and clipData on the intent, so handling the same
     * intent again finds nothing to open. Each URI is opened through the scheduler.
     */
    private fun initOpenDZD(intent: Intent) {
        val uris = UFilePicker.parseOnActivityResultToUri(intent)
        if (intent.data != null) intent.data = null
        if (intent.clipData != null) intent.clipData = null
        if (uris.isEmpty()) return
        uris.forEach { uri ->
            gapTaskScheduler.submit { smartOpen(uri) }
        }
    }

    /**
     * 删除全部的页面
     */
    private fun removeAllPage() {
        // After the pages are deleted the board is cleared, the counter updated and every floating
        // window closed.
        PageManagerKit.delAllPage(object : OnCallBack {
            override fun onCallBack(index: Int, count: Int) {
                binding.whiteboard.clear()
                setPageInfoStatus(index, count)
                binding.floatingGroupView.cleanAll()
            }
        })
    }

    /**
     * Same as removeAllPage but leaves the floating windows open.
     */
    private fun removeAllPageByAiLesson() {
        PageManagerKit.delAllPage(object : OnCallBack {
            override fun onCallBack(index: Int, count: Int) {
                binding.whiteboard.clear()
                setPageInfoStatus(index, count)
            }
        })
    }


    override fun onStart() {
        super.onStart()
        initCutReceiver()
        initUSBReceiver()
    }

    /**
     * Broadcasts an action to close the draw frame when the activity comes back; onPause sends the
     * matching init action.
     */
    override fun onRestart() {
        super.onRestart()
        sendBroadcast("com.dorrivan.annotation.Close_DrawFrame", null)
    }

    private fun initUSBReceiver() {
        // Detach, unmount and eject all call onUsbEvent(true) on the floating windows; attach and
        // mount do nothing.
        UMindMenu.usbEventListener = object : UsbEventListener {
            override fun onUsbDeviceDetached() {
                binding.floatingGroupView.onUsbEvent(true)
            }

            override fun onUsbDeviceAttached() {
            }

            override fun onMediaUnmounted() {
                binding.floatingGroupView.onUsbEvent(true)
            }

            override fun onMediaMounted() {
            }

            override fun onMediaEject() {
                binding.floatingGroupView.onUsbEvent(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The frame buffer is opened here and closed in onPause, so it is only held while the
        // activity is in the foreground.
        DrawFrameBuffer.initFb();
        binding.floatingGroupView.onResume()
    }

    override fun onPause() {
        super.onPause()
        // 收起选中图形的操作菜单
        binding.whiteboard.mSelectorManager?.selectorShapeManager?.dismissActionMenu()
        binding.whiteboard.mSelectorManager?.selectorShapeManager?.dismissTableActionMenu()

        // The lock is released and the buffer closed before the floating windows pause and the
        // init broadcast goes out.
        DrawFrameBuffer.lockSurfaceFlingerNow(false)
        DrawFrameBuffer.closeFb()
        binding.floatingGroupView.onPause()
        getContext().sendBroadcast("com.dorrivan.annotation.Init_DrawFrame", null)
    }

    override fun onStop() {
        super.onStop()
        binding.whiteboard.mSelectorManager?.selectorShapeManager?.dismissActionMenu()
        binding.whiteboard.mSelectorManager?.selectorShapeManager?.dismissTableActionMenu()
        // Clears the screen cut when the activity leaves the screen.
        MediaProjectionUtil.getInstance().clearCut()
        binding.floatingGroupView.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the LiveData value so an observer in a recreated activity, which LiveData hands
        // the latest value, does not show the last auto-draw menu again.
        if (::autoDrawResDataViewModel.isInitialized) {
            autoDrawResDataViewModel.getAutoDrawResItems().value = AutoDrawUiStatus(listOf(),
                SerRectF());
        }
        binding.whiteboard.mHillManager.clearHill()
        binding.whiteboard.mSelectorManager?.selectorShapeManager?.dismissActionMenu()
        binding.whiteboard.mSelectorManager?.selectorShapeManager?.dismissTableActionMenu()
        binding.floatingGroupView.onDestroy()
        // One call removes mReceiver from both filters it was registered under.
        unregisterReceiver(mReceiver)
        cutReceiver?.let {
            unregisterReceiver(it)
        }
        SubTouchKit.stop()
        TTSManagerPanel.shutdownTTS()
        // Called after everything else in onDestroy that reads GlobalConstant.
        Constant.GlobalConstant.close()
    }

    private fun setPan(event: MessageEvent.PanEvent) {
        // Each non-null field of the event is applied; null fields keep the board's current value.
        event.color?.let {
            binding.mainToolsMenu.setTargetColor(it, event.thickColor)
        }
        event.alphe?.let {
            binding.whiteboard.strokeAlpha = it.toInt()
        }
        event.strokeSize?.let {
            binding.whiteboard.strokeSize = it
        }
        event.shape?.let {
            binding.whiteboard.shape = it
        }
        binding.whiteboard.setStatus(drawWriteStatus())
        // With no colour, size or shape, only shapes 13, 16 and 36 carry over from
        // UserAction.shape; UserAction.shape 16 stays 16 while 7 becomes 0.
        if (event.color == null && event.strokeSize == null && event.shape == null) {
            // Only these shapes are kept; any other falls back to shape 0
            val shape =
                when (UserAction.shape) {
                    13 -> 13
                    16 -> 16
                    36 -> 36
                    else -> 0
                }
            binding.whiteboard.shape = shape
        }

        // The background is rebuilt 200 ms later, after the status change has been handled.
        binding.whiteboard.postDelayed({
            binding.whiteboard.createBg()
        }, 200)
    }

    private fun setEraser(event: MessageEvent.EraserEvent) {
        // With drawWriteFlag 4 the multi-touch zoom and roam is closed and the hill index rebuilt
        // before the eraser mode is set.
        if (drawWriteFlag == 4) {
            binding.whiteboard.mZoomAndRoamManagerMulti.closeZoomAndRoam()
            binding.whiteboard.mHillManager.reBuild(binding.whiteboard.allList)
        }
        binding.whiteboard.setStatus(event.type)
        binding.whiteboard.postDelayed({
            binding.whiteboard.createBg()
        }, 200)
    }

    /**
     * A click enters colour-pick mode (status 10). The chosen colour fills a full-screen ARGB_8888
     * bitmap, 1920 by 1080 taking about 8.3 MB, which becomes the background before the board
     * returns to its previous status.
     */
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
                    binding.whiteboard.setBbBitmap(colorBg, it)
                    binding.whiteboard.setStatus(binding.whiteboard.getPrevStatus())
                    binding.whiteboard.invalidate_()
                    MediaProjectionUtil.getInstance().cutNew(null)
                }

            binding.whiteboard.setStatus(10)
            binding.whiteboard.mColorPickupManager.setColorChangeListener(backgroundPickupColor)

            binding.whiteboard.createBg()
            return
        }
        // APPLY_CURRENT sets the current page only; APPLY_NEW makes a new page first; APPLY_ALL
        // sets the current page now and the others on the IO dispatcher.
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
                    event.bitmap?.let { PageManagerKit.setAllBackground(it) }
                }
            }
        }
    }

    private fun setCurrentBgBitmap(event: MessageEvent.BackgroundEvent) {
        binding.whiteboard.run {
            // A board showing a scene is cleared and leaves scene mode before the new background
            // is set.
            if (sceneDocument != null) {
                clear()
                sceneDocument = null
            }
            setBbBitmap(event.bitmap)
            invalidate_()
            binding.whiteboard.createBg()
        }
    }

    /**
     * Public so ShareBitmapTarget can call it; only the board status changes, not the menus.
     */
    fun setSelect() {
        binding.whiteboard.setStatus(5)
    }

    private fun setClear() {
        // The surface flinger is locked only while the board is cleared, then the screen cut is
        // renewed.
        DrawFrameBuffer.lockSurfaceFlingerNow(true)
        binding.whiteboard.clear()
        DrawFrameBuffer.lockSurfaceFlingerNow(false)
        MediaProjectionUtil.getInstance().cutNew(null)
        // A board in scene mode redraws its scene instead of switching back to drawing.
        if (binding.whiteboard.sceneDocument == null) {
            binding.whiteboard.setStatus(drawWriteStatus())
        } else {
            binding.whiteboard.drawScene()
        }
        binding.mainToolsMenu.selectPan()
        binding.mainToolsLeftMenu.selectPan()
        binding.mainToolsRightMenu.selectPan()
    }

    /**
     * Board status 4 only when drawWriteFlag is 4; any other flag gives status 1.
     */
    private fun drawWriteStatus() = if (drawWriteFlag != 4) 1 else 4
    private fun clearSpecialBg() {
        // The eraser and the selector each get a fresh special background bitmap after a new page.
        binding.whiteboard.mEraserManager.mEraserAction.specialBg = BitmapUtil.createJinDrawBg()
        binding.whiteboard.mSelectorManager.specialBg = BitmapUtil.createJinDrawBg()
    }

    private fun onClearCache() {
        // Deletes the cache folder's direct entries, then the folder, on a pool thread and only
        // when the folder has at least one entry. File.delete fails on non-empty subfolders, so
        // those stay.
        ThreadManager.getThreadPoolProxy().exeute {
            val file = File(FileUtil.cachePath)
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
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // The plain filter carries the app actions, "open_dzd" and USB detach; both registrations
        // are exported, so other apps can deliver these actions.
        registerReceiver(mReceiver, intentFilter, RECEIVER_EXPORTED)
        // Media broadcasts carry a file: URI, the others none, so they need a filter of their own.
        val mediaFilter = IntentFilter()
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT)
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED)
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        // With the file scheme added, media broadcasts match this filter and not the plain one.
        mediaFilter.addDataScheme("file")
        registerReceiver(mReceiver, mediaFilter, RECEIVER_EXPORTED)
    }

    /**
     * Loads a multi-page model: the counter shows page 1 of model.size, the board draws the shapes
     * under key 0 at scale 1, and all pages go to PageManagerKit. A three-page model shows 1 of 3.
     */
    fun handleOpenSuccess(model: HashMap<Int, ArrayList<BaseShape>>) {
        System.gc()
        showProgress()
        pagePresenter.cacheDataList = model
        pagePresenter.currentIndex = 1
        pagePresenter.totalIndex = model.size
        setPageInfoStatus(1, model.size)
        binding.whiteboard.resetScale(1)
        binding.whiteboard.reDraw(model[0])
        PageManagerKit.setPage(binding.whiteboard, model)
        hideProgress()
    }


    /**
     * Checks intent content in a fixed order, and the first match returns: AI input text,
     * calculator rows, shared content, an image to open, an image to insert, a background image,
     * then an online support file. Used extras are removed so handling the intent again does not
     * repeat them.
     */
    private fun processIntent(intent: Intent?) {
        if (intent == null) {
            Log.w("UMindMainActivity", "intent is null")
            return
        }

        val extra: String? = intent.getStringExtra("input_text")
        intent.removeExtra("input_text")
        if (!extra.isNullOrEmpty()
        ) {
            // Text starting with "{" is read as JSON, and bad JSON becomes {"message": text}.
            // "{bad" has no command, so the else branch asks the AI "{bad".
            if (extra.first() == '{') {
                val json = try { JSONObject(extra) } catch (e: JSONException) { JSONObject().put("message", extra) }
                val command: String = json.optString("command")
                val message: String = json.optString("message")
                when (command) {
                    "CHAT" -> binding.floatingGroupView.post { EventBus.getDefault().post(MessageEvent.AskAi("")) }
                    "Q&A" -> binding.floatingGroupView.post {
                        EventBus.getDefault().post(
                            MessageEvent.AskOtherAi(
                                FloatingType.AI_Q_A
                            )
                        )
                    }

                    "LESSON_PLAN" -> binding.floatingGroupView.post {
                        EventBus.getDefault().post(
                            MessageEvent.AskOtherAi(
                                FloatingType.AI_LESSON
                            )
                        )
                    }

                    "CHAT_MESSAGE" -> EventBus.getDefault()
                        .post(MessageEvent.DocumentCameraToText(DocumentText(message, Rect())))

                    "TRANSLATE" -> {}
                    else -> binding.floatingGroupView.post {
                        EventBus.getDefault().post(MessageEvent.AskAi(message))
                    }
                }
            } else {
                binding.floatingGroupView.post { EventBus.getDefault().post(MessageEvent.AskAi(extra)) }
            }
            return
        }

        // Each row is inserted as "first = last", one row per line
        val insertCalStringArray = intent.getExtra("insert_cal_string") as? Array<Array<String>>
        intent.removeExtra("insert_cal_string")
        if (insertCalStringArray != null) {
            try {
                // Height is 10 dp per row and width the longest cell length in characters. Rows
                // ["1+2","3"] and ["10*4","40"] give height 2 × 10 dp, width 4, and text "1+2 =
                // 3\n10*4 = 40".
                val textWidth = insertCalStringArray.size * getDp(10)
                // An empty array makes maxOf throw NoSuchElementException, which the catch below
                // absorbs, so nothing is inserted.
                val textLength = insertCalStringArray.maxOf { row -> row.maxOf { it.length } }

                val rect = Rect(0, 0, textLength, textWidth)
                var triple = ""
                insertCalStringArray.forEach {
                    val textString = it.first() + " = " + it.last() + "\n"
                    triple += textString
                }
                // Drops the newline after the last row.
                triple = triple.dropLast(1)
                binding.root.post {
                    EventBus.getDefault().post(MessageEvent.DocumentCameraToText(DocumentText(triple, rect)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Shared content is handled by loadBitmapByShare, so processIntent stops here for
        // ACTION_SEND.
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
                // Inserted images go in selected, with the selection tool shown in every bar.
                binding.whiteboard.setStatus(5)
                binding.whiteboard.insertImage(path)
                selectSelStatus()
                intent.removeExtra("insert_image_path")
                return
            }
            val setAsBackgroundPath = extras.getString("set_as_background")
            if (FileUtil.isImageFile(setAsBackgroundPath)) {
                binding.whiteboard.post {
                    LogUtils.d("UMindMainActivity", "setAsBackgroundPath = $setAsBackgroundPath")
                    // The image is decoded and scaled to exactly WIDTH by HEIGHT, so its aspect
                    // ratio is not kept, before it becomes the background of page pagePosition.
                    var bitmap = BitmapFactory.decodeFile(setAsBackgroundPath)
                    bitmap = ImageUtils.scale(bitmap, Constant.GlobalConstant.WIDTH, Constant.GlobalConstant.HEIGHT)
                    binding.whiteboard.setBgBitmap(bitmap, pagePosition)
                    getWhiteboard().invalidate_()
                }
                intent.removeExtra("set_as_background")
                return
            }
            LogUtils.w("UMindMainActivity", extras.toString())
            // The file opens through smartOpen with its cache URL as the second argument.
            val insertOnlineSupportFile = extras.getString("insert_online_support_file")
            if (insertOnlineSupportFile != null) {
                val getCacheUrl = extras.getString("insert_online_support_file_cache")
                smartOpen(insertOnlineSupportFile, getCacheUrl)
            }
            intent.removeExtra("insert_online_support_file")
        }
    }

    /**
     * Skips shares, repeats of the last scene message id and intents without "open_scene"; an
     * unknown scene id also returns before the board is cleared.
     */
    private fun loadScene(intent: Intent?) {
        if (intent == null) {
            return
        }
        if (Intent.ACTION_SEND == intent.action) {
            return
        }
        //最后的场景识别
        val sceneMsgId = intent.getIntExtra("open_scene_msg_id", 0)
        if (lastSceneMsgID == sceneMsgId) {
            //如果相等，那就说明是同一条场景消息
            return
        }
        lastSceneMsgID = sceneMsgId
        val sceneId = intent.getIntExtra("open_scene", -1)
        if (sceneId == -1) {
            return
        }
        //打开场景
        val scene = SceneManager.getSceneById(sceneId) ?: return
        binding.whiteboard.clear()
        //直接绘制场景
        binding.whiteboard.drawScene(scene)

    }

    private fun loadBitmapByShare(intent: Intent) {
        val action = intent.action
        val type = intent.type
        if (Intent.ACTION_SEND == action) {
            if (type?.startsWith("image/") == true) {
                val imageUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                if (imageUri != null) {
                    binding.whiteboard.insertImage(imageUri)
                }

                // The board switches to selection even when the stream extra is missing.
                binding.whiteboard.setStatus(5)


            } else if ("file/send" == type) { //此处接收发送文件传输单/多文件
                val file = intent.extras?.getSerializable("file") as? SendFileData
                file?.let {
                    when {
                        FileTools.isPicture(it.file) -> {
                            // Pictures are decoded and drawn at the default place, then selected;
                            // PDFs open in a PDF view and videos in the external player.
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

    /**
     * Glide target for shared web images: the loaded bitmap is drawn at the default place and left
     * selected; clearing the load does nothing.
     */
    internal class ShareBitmapTarget(val actionData: ImageAction?, val activity: UMindMainActivity) : CustomTarget<Bitmap>() {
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

    /**
     * Starts the external video app with the path in the "videoFile" extra when that app is
     * installed; the result is false either way.
     */
    internal fun openVideo(path: String): Boolean {
        return if (AppUtils.isAppInstalled("com.obnetec.video")) {
            AppUtilsTtx.launchDefApp("com.obnetec.video", "videoFile", path)
            false
        } else {
            false
        }

    }


    private fun getCurrentTimeFormatted(): String {
        // Pattern yyyyMMdd_HHmmss gives a 15-character stamp, so names made from it sort in time
        // order.
        val formatter = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

        // 获取当前时间
        val currentTime = Date()

        return formatter.format(currentTime)
    }

    /**
     * Type 1 opens the picker for .dzd files; 0 saves; 3 and 4 export; 100 uploads to the cloud;
     * any other type, such as 5 from InsertPdfEvent, goes to the file browser.
     */
    override fun showFileBrowser(view: View, type: Int, isExit: Boolean) {

        if (type == 1) {//打开文件
            UFilePicker.startActForPickFile(
                    FileTypes.builder().add(FileTypes.UMIND()).buildMimeTypes().first(), false
            )
            return
        }

        if (type == 0 || 4 == type || type == 3) {//保存

            val fileName = "Umind_" + getCurrentTimeFormatted()
            val fileDir: String = PathUtils.getExternalStoragePath() + "/Umind"
            // Type 0 builds the list with dzd(true, true) and pdf and png both (false, false);
            // export types use dzd(false, true), pdf(true, true) and png(false, true).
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
            // A new save box replaces any earlier one, so onActivityResult sends a picked folder
            // only to the newest box.
            saveTip = null
            saveTip = SaveTip(this, object : SaveCallback {
                override fun onSave(st: SaveType, fileName: String, fileDir: String, showInDir: Boolean) {
                    LogUtils.w(st, fileName, fileDir, showInDir)
                    when (st) {
                        is SaveType.DZD -> {
                            // Each format saves through the file browser with fileListener;
                            // afterwards the folder can be shown, the box is dropped and the
                            // switch menu closed.
                            mFileBrowserView?.saveDZDFile(fileListener, fileDir, fileName) { saveFilePath ->
                                if (showInDir) {
                                    //转发框架打开
                                    UFilePicker.startActForShowFile(saveFilePath!!)
                                }
                                saveTip = null
                                binding.mainSwitchMenu.disMiss()
                                // Only a .dzd save ends the app when isExit is set: floating
                                // windows close, pages are deleted, all activities finish and
                                // System.exit ends the process.
                                if (isExit) {
                                    binding.floatingGroupView.onExit()
                                    removeAllPage()
                                    finish()
                                    finishAffinity()
                                    ActivityUtils.finishAllActivities(true)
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
                option = saveOption
                show()
            }

            return
        }

        // Type 100 uploads a PDF export to cloud storage instead of saving locally.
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

    /**
     * Exports every page as a PDF named by the current millis into the cache, then uploads it
     * under the MAC address without colons, so 01:23:45:67:89:AB becomes 0123456789AB, into the
     * "UMind" folder.
     */
    private fun upload2Cloud() {
        val dialog = SavingDialog(this)
        dialog.show()
        lifecycleScope.launch {
            val cachePath = context.cacheDir.absolutePath
            mFileBrowserView?.savePDFFileWithoutProgress(fileListener, cachePath, System.currentTimeMillis().toString()) { path ->
                //上传云空间
                val dorrivanOSS = DorrivanOSS(context)
                val deviceMacId = NetUtil.getMacAddress(this@UMindMainActivity).replace(":", "")
                dorrivanOSS.simpleUploadFile(File(path), deviceMacId, "UMind", SimpleUploadCallback(dialog))
            }
        }
    }


    /**
     * Opens each file picked in the file picker, as if it had been opened by intent.
     */
    private fun handleSelectedFiles(uris: List<Uri>, activity: UMindMainActivity) {
        // Each URI goes through smartOpen(Uri), so the scheme decides how it opens.
        uris.forEach { activity.smartOpen(it) }
    }

    /**
     * Exports the pages as fileName.pdf into the cache and hands it to the mail app, addressed to
     * mailName; the saving box closes once the mail app has it.
     */
    private fun sendMailCoroutine(activity: UMindMainActivity, fileName: String, dialog: SavingDialog, mailName: String) {
        val cachePath = activity.cacheDir.absolutePath
        activity.mFileBrowserView?.savePDFFileWithoutProgress(activity.fileListener, cachePath, fileName) { path ->
            dialog.dismiss()
            // The authority is the application id plus ".fileprovider" and must match the provider
            // declared in the manifest; the read grant flag lets the mail app open the file.
            val uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".fileprovider", File(path))
            val send = Intent(Intent.ACTION_SEND)
                .setType("application/pdf")
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(mailName))
                .putExtra(Intent.EXTRA_SUBJECT, fileName)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(send, LangKit.getString("send_mail")))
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
            // Exit removes the PDF view, and each bitmap cut from the PDF is drawn on the board at
            // 200, 300.
            val def = this@UMindMainActivity
            setOnClickExit {
                def.binding.containerView.removeView(it)
            }

            setOnCatBitmap {
                def.whiteboard.drawImageToCanvas(it, 200f, 300f)
            }

            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            def.binding.containerView.addView(this, params)

            this.loadPdf(path)
        }


    }


    /**
     * Save sets isExit and opens the save box with exit enabled, so the app closes after a .dzd
     * save; Quit closes floating windows, deletes pages, finishes every activity and ends the
     * process.
     */
    override fun showExitWhiteboard() {

        ExitView().show(this, object : ExitView.OnExitListener {

            override fun onClickSave(view: View) {
                isExit = true
                showFileBrowser(binding.root, 0, true)
            }

            override fun onClickQuit() {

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
        // A null or empty URL shows the upload-failed toast instead of the QR view.
        if (TextUtils.isEmpty(imgUrl)) {
            ToastUtils.showShort(LangKit.getString("upload_failed"))
            return
        }
        QRCodeView().show(this, imgUrl, false) {

        }
    }


    /**
     * Public, so sendMailCoroutine can reach it through the activity; it connects the file browser
     * back to pages, the board and smartOpen.
     */
    val fileListener = object : FileBrowserView.OnFileBrowserViewListener {

        override fun onCameraClick() {
            // The camera button opens the document camera as a floating window.
            smartOpen(Uri.EMPTY, FloatingType.DOC_CAM)
        }

        override fun onOpenSuccess(map: HashMap<Int, ArrayList<BaseShape>>) {
            // A loaded .dzd file replaces the pages through handleOpenSuccess.
            handleOpenSuccess(map)
        }

        // Fills the shared PagePresenter with every page's shapes (the current board included).
        override fun onSaveClick(fileName: String): PagePresenter {
            PageManagerKit.getPagePresenter(pagePresenter)
            return pagePresenter
        }

        override fun onOpenClick() {
            binding.mainSwitchMenu.disMiss()
        }

        override fun onInsertClick(filePath: String) {
            smartOpen(filePath)
        }

        // Same shutdown sequence as the exit dialog's Quit.
        override fun exitWhiteboard() {
            binding.floatingGroupView.onExit()
            removeAllPage()
            finish()
            finishAffinity()
            ActivityUtils.finishAllActivities(true)
            System.exit(0)
        }

        // Called on the saving thread.
        override fun onExportClick(path: String, title: String) {
            runOnUiThread { binding.mainSwitchMenu.disMiss() }
        }

        // PDF export collects the pages in the same way as a save.
        override fun onExportPdfClick(path: String): PagePresenter = onSaveClick(path)

        override fun onInsertVideoClick(path: String) {
            smartOpen(path)
        }

        override fun onInsertImagerClick(path: String) {
            smartOpen(path)
        }

        override fun onInsertPdfClick(filePath: String) {
            smartOpen(filePath)
        }

        fun getBitmapList(): List<Bitmap> {
            // Page bitmaps are made at the overlay container's measured width.
            return PageManagerKit.getBitmapList(binding.containerView.measuredWidth)
        }

        fun getCurrentBitmap(rect: Rect?): Bitmap {
            // The rect argument is not used; the current page bitmap is always returned.
            return PageManagerKit.getCurrPageBitmap()!!
        }

        fun deleteCacheFile(path: String) {
            PageManagerKit.deleteCacheFile(path)
        }

        fun attachFileList(fileList: List<Document>?) {
        }

        fun onDialogDismiss() {
        }

        fun getAllPages(): List<BasePageEntity> {

            ///先进行刷新缩略图操作
            PageManagerKit.updatePreview()
            val list = mutableListOf<BasePageEntity>()
            PageManagerKit.getPages().mapTo(list) { page ->
                val basePage = object : BasePageEntity {
                    override fun transfer() = page
                }
                basePage
            }
            return list
        }

    }


    override fun showSendMail(view: View?, from: Int) {


        // A new mail box replaces any earlier one. On send, a saving box is shown while
        // sendMailCoroutine runs in the activity's lifecycle scope.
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
        // The settings popup is built on the clicked view's context and shown over the root.
        val dialog = SettingPopupDialog(view.context)
        dialog.showPop(binding.root)
    }


    override fun getContext(): Context {
        return this
    }

    override fun getWhiteboard(): Whiteboard {
        return binding.whiteboard
    }

    /**
     * The current board is written back into its page before the index is saved, so the restored
     * page holds the latest strokes.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val currPageIndex = PageManagerKit.getCurrPageIndex()
        PageManagerKit.updatePage()
        outState.putInt("save_page_unm", currPageIndex)
    }

    //region UMindDataListener

    private fun reSavaData(savedInstanceState: Bundle?) {
        // Posted so the board is attached before the saved page index is drawn; a page the manager
        // no longer has leaves the board as it is.
        savedInstanceState?.let {
            val page = it.getInt("save_page_unm")
            val size = PageManagerKit.pageManager.pages.size
            binding.root.post {
                PageManagerKit.pageManager.getPage(page)?.let {
                    whiteboard.clear()
                    val any = it.shapeList.find { it is BackgroundShape }
                    // As on page change, a BackgroundShape becomes the board background and is
                    // taken out of the page's list.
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
        // Runs 200 ms after the change so the new layout exists. In multi-window mode the bar goes
        // to the globally recorded side; otherwise toolsPosition puts it back; any exception is
        // only logged.
        binding.root.postDelayed({
            try {
                refreshViewsTheme()
                if (isInMultiWindowMode) {
                    whiteboard.checkBoardLocation()
                    if (Constant.GlobalConstant.isMultiWindowLeft)
                        onMenuToLeft()
                    else
                        onMenuToRight()
                } else {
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

    /**
     * Icons are set again and each menu and the floating group redraw for the new configuration.
     */
    private fun refreshViewsTheme() {
        binding.mainMenu.setImageResource(com.obnetec.umind.R.drawable.ic_drag_bottom)
        binding.mainLeft.setImageResource(com.obnetec.umind.R.drawable.ic_drag_left)
        binding.mainRight.setImageResource(com.obnetec.umind.R.drawable.ic_drag_right)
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
        // The insert is queued on the scheduler and then run on the UI thread, leaving the board
        // in selection mode.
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
        // Routes by file type: images are loaded and selected, .dzd files ask for confirmation
        // after a post, and any other type opens in a floating window with the cache URL.
        LogUtils.w("插入Path文件：", filePath)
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

    /**
     * File URIs pass on their path, http and https open in a floating window whatever their letter
     * case, and content URIs are turned into a File first. Any other scheme, including the empty
     * Uri.EMPTY, does nothing.
     */
    private fun smartOpen(uri: Uri?, onLinePreviewCacheUrl: String? = null) {
        LogUtils.w("Uri：$uri")
        uri ?: return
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
            // When the content URI cannot be turned into a file, nothing opens.
            UriUtils.uri2FileNoCacheCopy(uri)?.let {
                LogUtils.w("Uri2File", it.path, it.absolutePath, it.name)
                smartOpen(it.path, onLinePreviewCacheUrl)
            }

            return
        }
    }

    /**
     * Asks before opening, since a .dzd file replaces the current pages. Yes reads the file
     * through fileListener, whose onOpenSuccess loads the pages; Cancel does nothing.
     */
    private fun openDZDFile(path: String) {
        val dialog = OpenTipView()
        dialog.show(this@UMindMainActivity, "Notice", "Are you sure to open dzd file?", "Yes", "Cancel", object: OpenTipView.OnOpenTipListener {
            override fun onClickSave(view: View) {

                mFileBrowserView?.openDzdFile(path, fileListener)
            }

            override fun onClickQuit() {}
        })

    }

    /**
     * Logs the file name and line of stack frame 4 before handing the URI, window type and third
     * argument to the floating group.
     */
    private fun smartOpen(uri: Uri, floatingType: FloatingType, onLinePreviewCacheUrl: String? = null) {
        val element = Thread.currentThread().stackTrace[4]
        Log.d("onToolsMenuItem", "camera-------filename=" + element.fileName + "----" + element.getLineNumber())
        binding.floatingGroupView.openResource(uri, floatingType, onLinePreviewCacheUrl)
    }

    private fun Uri.isFileOrDirectory(): Boolean {
        // Document-tree URIs have paths starting with "/tree/"; those picked for saving are turned
        // down with a toast.
        return this.path?.startsWith("/tree/") ?: false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the TTS panel before the request codes below are checked.
        TTSManagerPanel.onASTActivityResult(requestCode, resultCode, data)
        // Code 1000 comes back from the all-files settings page and checks storage access again.
        if (requestCode == 1000) {
            requestManagerStorage()
        }
        if (requestCode == 1200) {
            val uris = UFilePicker.parseOnActivityResultToUri(data)
            if (uris.isNotEmpty()) {
                // Code 1200 adds only the last picked image to the background dialog.
                background2Dialog?.addBackgroundItem(uris.last())
            }
        }
        if (requestCode == 1100) {
            val uris = UFilePicker.parseOnActivityResultToUri(data)
            // A single folder pick updates the save box's folder and returns; a single tree URI
            // returns with a toast; anything else is opened as files.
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

        // Install checks the package's md5. On a match installation starts; otherwise a download
        // dialog is shown on the UI thread to fetch the package first.
        PluginDownLoadTipsDialog(this, info.name).apply {
            val activity = this@UMindMainActivity
            setOnInstall {
                val appInfo = info.apk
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
        // Code 1 is PERMISSIONS_REQUEST_RECORD_AUDIO; the first result is read but does not change
        // any state.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty()) {
                val grantResult = grantResults[0]
            }
        }
    }


    //endregion

    override fun showCamera() {
    }

    /**
     * These IMainView members have empty bodies here, so calling them does nothing.
     */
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
