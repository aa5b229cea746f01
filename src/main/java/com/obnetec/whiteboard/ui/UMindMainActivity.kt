package com.obnetec.whiteboard.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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
import com.obnetec.umind.util.LogUtils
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

class UMindMainActivity : BaseActivity(), IMainView {

    private val binding by lazy { ActivityUmindMainBinding.inflate(layoutInflater) }

    private var isExit = false   // 全局标识符
    private var firstLoading = true    //首次加载
    private var haveNewIntent = true
    var pagePresenter = PagePresenter.getInstance()
    private var drawWriteFlag = 1
    private val gapTaskScheduler = GapTaskScheduler()

    private var background2Dialog: Background2Dialog? = null
    private var cutReceiver: BroadcastReceiver? = null
    private var mailTip: MailTip? = null
    private var saveTip: SaveTip? = null
    private var lastImageID = 0
    private var lastSceneMsgID = 0
    private var pagePosition = 0
    private var toolsPosition = 0

    //文本编辑框 形状
    private var textEditShape: TextEditShape? = null
    lateinit var autoDrawResDataViewModel: AutoDrawResDataViewModel
    private lateinit var upDateViewModel: UpdateViewModel
    private lateinit var translateViewModel: TranslateViewModel
    private lateinit var officeToolViewModel: OfficeToolViewModel

    var mFileBrowserView: FileBrowserView? = null

    var mFilePath: String? = null       //接收的路径

    var isUsbMounted = false

    // 接收打开文件路径及U盘挂载/卸载广播
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "open_dzd" -> {
                    // This stays null when the broadcast has no "evg_filepath" extra.
                    mFilePath = intent.getStringExtra("evg_filepath")
                    LogUtils.d(TAG, "收到路径 : $mFilePath")
                }
                Intent.ACTION_MEDIA_UNMOUNTED -> {
                    isUsbMounted = false
                    LogUtils.d(TAG, "u盘卸载")
                    // On unmount the adapter is refreshed whichever tab is active.
                    mFileBrowserView?.updateAdapterData()
                }
                Intent.ACTION_MEDIA_MOUNTED -> {
                    isUsbMounted = true
                    LogUtils.d(TAG, "u盘挂载")
                    // The USB listing is reloaded only when tab 1 is showing. Otherwise only the
                    // flag changes.
                    if (mFileBrowserView?.curTabPosition == 1) {
                        mFileBrowserView?.refreshUsbData("/mnt/usb")
                    }
                }
            }
        }
    }

    private val fileListener = object {}

    private fun initRestoreBackground(){
        // A missing key reads as false, so with no stored choice the background keys are cleared.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before the views are built and before saved state is restored. Unless
        // "select_last_restore" is true, every stored background choice is reset to null.
        initRestoreBackground()

        setContentView(binding.root)
        onClearCache()
        requestManagerStorage()
        initReceiver()
        initData()
        initView()
        setListener()

        processIntent(intent) // 处理Activity的启动Intent 意图用来启动、开启组件（Activity、Service、BroadcastReceiver...）的媒介
        SubTouchKit.start(binding)

        reSavaData(savedInstanceState) // 恢复保存数据

        // Posting defers opening the file until after onCreate returns and the views set up above
        // have been laid out.
        binding.root.post {
            initOpenDZD(intent)
        }
        //检查录音权限
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf<String>(Manifest.permission.RECORD_AUDIO), PERMISSIONS_REQUEST_RECORD_AUDIO
            )
        }
    }

    //初始化view
    private fun initView() {
        initOpenGlView()
        Constant.GlobalConstant.toolView = binding.mainSwitchMenu

        GlobalConstant.viewGroup = binding.floatingGroupView.drawerView
        // Views are appended to the shared global list, not replaced, each time initView runs.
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
        binding.whiteboard.status = drawWriteStatus()
        binding.whiteboard.isFocusable = true
        binding.whiteboard.floatingsPos = { binding.floatingGroupView.fetchAllFloatingPos() }
        //初始化 工具Current View
        binding.mainToolsMenu.setTargetColor(
            PenManagerKit.getPenInfo(PenType.TYPE_FINE).color.toColor(),
            PenManagerKit.getPenInfo(PenType.TYPE_THICK).color.toColor()
        )
        // These listeners only log. Returning false from ACTION_DRAG_STARTED means each of these
        // views gets no further events for that drag.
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
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
        // registered for the rest of the drag. Without it the view would never get ACTION_DROP.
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
                    // Only ACTION_DROP carries clip data, so the first item is read only in this
                    // branch.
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

    private fun initViewModel(){
        upDateViewModel = ViewModelProvider(this)[UpdateViewModel::class.java]

        upDateViewModel.updateApp()

        // Every new update info opens a new dialog.
        upDateViewModel.updateInfo.observe(this) { info ->
            UpDateTipsDialog(this,info).show()
        }

        autoDrawResDataViewModel = ViewModelProvider(this)[AutoDrawResDataViewModel::class.java]

        autoDrawResDataViewModel.loadAutoDrawResData()

        autoDrawResDataViewModel.autoDrawResItems.observe(this){
            // An emission with an all-zero rect and no items is skipped. Otherwise it would reach
            // showAutoDrawResSelectMenu and show the "not recognized" toast.
            if (it.rect.top == 0f && it.rect.bottom == 0f && it.rect.left == 0f && it.rect.right == 0f && it.items.isEmpty()){
                return@observe
            }
            showAutoDrawResSelectMenu(it)
        }
        officeToolViewModel = ViewModelProvider(this)[OfficeToolViewModel::class.java]
        officeToolViewModel.updateFileData.observe(this) {
            // The file URL is Base64-encoded as UTF-8 bytes with the standard alphabet and
            // padding, then appended as the url query value. For example, "abc" becomes "YWJj".
            val url =
                "https://fileview.example/onlinePreview?url=" + Base64.getEncoder()
                    .encodeToString(it.url.toByteArray())
            addOfficeWebView(url)
        }
        officeToolViewModel.updateFileProgressStatus.observe(this) {
            // Any status other than Start hides the progress indicator.
            if (it is UpdateProgressStatus.Start) {
                showProgress()
            } else {
                hideProgress()
            }
        }
        translateViewModel = ViewModelProvider(this)[TranslateViewModel::class.java]
        TranslatePanel.initTranslate(translateViewModel,this)
        PluginManage.initManage(ViewModelProvider(this)[PluginManageViewModel::class.java])
        TTSManagerPanel.initTTS()
        FormulaManager.init(this)
        ShareTextManger.init(ViewModelProvider(this)[ShareTextViewModel::class.java],this)
    }

    /**
     * Expects a non-empty item list for a menu. The rect positions the popup.
     */
    private fun showAutoDrawResSelectMenu(uiStatus: AutoDrawUiStatus) {
        // An empty result shows the toast instead of a menu.
        if (uiStatus.items.isNotEmpty()){
            val autoDrawResSelectMenu = AutoDrawResSelectMenu(this, uiStatus.items, uiStatus.rect)
            autoDrawResSelectMenu.showPop(binding.root)
            autoDrawResSelectMenu.setOnExit {
                // On exit, the recognized source shapes are deleted only in draw mode, and the
                // board is then redrawn and its hill index rebuilt.
                if (uiStatus.isDraw && uiStatus.shapes != null){
                    whiteboard.mShapeManager.onDeleteSelectShapes(uiStatus.shapes!!)
                }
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


    companion object {
        const val TAG = "UMindMainActivity"
        const val U_FILE = 1100
        const val SAVE_PAGE_NUM = "save_page_unm"
        // 请求RECORD_AUDIO权限的请求码
        const val PERMISSIONS_REQUEST_RECORD_AUDIO = 0x01

    }

}
