/*
 * Implements a floating dialog for picking a whiteboard background from color, shape and picture
 * lists, previewing each pick live and then either committing it or rolling it back. A click in
 * any adapter goes through onChangeBackground and previewBackground, which normalise
 * selectBackground, build a full-canvas bitmap and post it on EventBus as a BackgroundEvent. Saved
 * choices are read from SharedPreferences at construction and in onCreate to form
 * originalBackground, which cancelPreview restores unless setBackground has set isConfirmed first.
 * Pictures can also arrive from the file picker, from a phone upload through the share view model,
 * or from an EventBus message that previews and confirms in one step.
 */
package com.obnetec.whiteboard.ui.windows.background

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.toColorInt
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obnetec.umind.App
import com.obnetec.umind.R
import com.obnetec.umind.base.UFilePicker
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.ktx.dp
import com.obnetec.umind.util.QRCode
import com.obnetec.umind.util.SharedPreferencesUtil
import com.obnetec.umind.widget.CommonPopup
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindBackgroundDialogBinding
import com.obnetec.whiteboard.ui.base.LoadStatus
import com.obnetec.whiteboard.ui.officetool.OfficeType
import com.obnetec.whiteboard.ui.officetool.toFilterIntentType
import com.obnetec.whiteboard.ui.share.vm.ScanShareFileUiState
import com.obnetec.whiteboard.ui.share.vm.ShareFileViewModel
import com.obnetec.whiteboard.ui.windows.background.viewModel.ColorViewModel
import com.obnetec.whiteboard.ui.windows.background.viewModel.PictureViewModel
import com.obnetec.whiteboard.ui.windows.background.viewModel.ShapesViewModel
import com.dorrivan.lang.kit.LangKit
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the IBackgroundSelectBackCall for its own adapters. The fields below fall into three
 * groups: values saved from the last confirmed choice (original*), the choice being previewed
 * (select*, previous*), and flags (isPreviewMode, isConfirmed) that decide whether closing the
 * dialog rolls back the preview.
 */
class Background2Dialog :
    DialogFragment(),
    IBackgroundSelectBackCall {

    /**
     * Valid only between onCreateView and onDestroyView, which sets it back to null, so every view
     * access goes through a null-safe call.
     */
    private var binding: LayoutUmindBackgroundDialogBinding? = null

    // 当前选中背景数据源
    var selectBackground: BackgroundResBean? = null

    // 原始背景数据源
    var originalBackground: BackgroundResBean? = null

    // 之前选中的背景数据源
    internal var previousBackgroundColor: Int = 0xFF7E89A5.toInt()
    /**
     * Drawable id of the color item last picked; -1 until onCreate copies the saved value in.
     */
    internal var previousBackgroundColorRes: Int = -1
    /**
     * Shape drawn over the fill color when a shape and a color are both selected; seeded in
     * onCreate from the saved shape id.
     */
    var previousBackgroundShape: BackgroundResBean? = null

    /**
     * Set to the saved shape id in onCreate and to the chosen shape's imgRes when
     * previewBackground handles a shape pick.
     */
    internal var previousBackgroundShapeRes: Int = -1

    // 原始是否在 形状 标签下
    private var isShape: Boolean = false

    // 选择背景的类型
    private var selectType: Int = 0

    /**
     * -1 means no color was saved; onCreate then swaps in the app's default background color. A
     * saved opaque white (0xFFFFFFFF is -1 as an Int) is handled the same way as no saved value.
     */
    internal var originalBackgroundColor: Int = -1
    private var originalBackgroundShape: Int = -1
    private var originalbackgroundPicture: Int = -1

    /**
     * Empty unless a file-path picture was saved; feeds the PicturePath branch of
     * originalBackground.
     */
    private var originalbackgroundPicturePath: String = ""
    /**
     * Set by previewBackground and cleared by docancel and docancelsync, so only the first
     * rollback after a preview does any work.
     */
    private var isPreviewMode = false
    /**
     * Once true, none of the close paths roll back the preview, so the confirmed background stays.
     */
    private var isConfirmed = false



    /**
     * In-memory state of the restore checkbox, handed to applySelectedBackground on confirm.
     */
    private var restoreCheckedState = false

    /**
     * Each view model is scoped to this fragment, so its lists survive a view re-creation but not
     * the dialog itself.
     */
    private val colorViewModel: ColorViewModel by viewModels()
    private val shapeViewModel: ShapesViewModel by viewModels()
    private val pictureViewModel: PictureViewModel by viewModels()
    private val phoneShareViewModel: ShareFileViewModel by viewModels()

    private var commonPopup: CommonPopup? = null
    /**
     * The application context, so the Glide requests and resource lookups made with it do not
     * follow this fragment's lifecycle.
     */
    internal val context = App.context

    /**
     * Property initialisers run when the fragment is constructed, so these five saved values are
     * fixed for the dialog's life even if preferences change later.
     */
    private val selectRes = SharedPreferencesUtil.get(
        context,
        "select_bg_res",
        R.drawable.ic_bg_color_14
    ) as Int // 根据设置的背景来设置图片

    private val selectColorRes = SharedPreferencesUtil.get(
        context,
        "select_bg_color_res",
        R.drawable.ic_bg_color_14
    ) as Int // 根据设置的背景来设置图片

    /**
     * -1 means no shape was saved; the adapters use -1 to mean nothing is selected.
     */
    private val selectShapeRes = SharedPreferencesUtil.get(
        context,
        "select_bg_shape_res",
        -1
    ) as Int // 根据设置的背景来设置图片

    private val selectPictureRes = SharedPreferencesUtil.get(
        context,
        "select_bg_image_res",
        -1
    ) as Int // 根据设置的背景来设置图片

    private val selectPicturePath = SharedPreferencesUtil.get(
        context,
        "select_bg_image_path",
        ""
    ) as String

    /**
     * Scope for the next confirm; starts at APPLY_CURRENT, and the observer in initViewModel
     * mirrors each change onto the three check marks.
     */
    private val applyTarget = MutableLiveData(BackgroundRadius.APPLY_CURRENT)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds originalBackground, the state every cancel path returns to, before any view
        // exists.
        originalBackgroundColor = SharedPreferencesUtil.get(
            context,
            "select_bg_color",
            -1
        ) as Int

        // 初始化原始设置

        if (originalBackgroundColor == -1) {
            originalBackgroundColor = ContextCompat.getColor(context, Constant.AppConfig.DEFAULT_BACKGROUND)
        }

        // 初始化之前选中的背景颜色
        previousBackgroundColor = originalBackgroundColor
        // Picture and shape ids are copied unchanged, so -1 (none saved) carries through to the
        // adapters.
        originalBackgroundShape = selectShapeRes
        originalbackgroundPicture = selectPictureRes

        previousBackgroundColorRes = selectColorRes
        previousBackgroundShapeRes = originalBackgroundShape


        // An empty string means no file path was saved, and the default stays in place.
        if (selectPicturePath != "") {
            originalbackgroundPicturePath = selectPicturePath
        }

        // Both checks read originalBackground before it is reassigned below, so they see a value
        // set by the caller before onCreate, or null, in which case isShape stays false.
        if (originalBackground?.type == BackgroundTabEnum.Shape) {
            isShape = true
        }

        // A color background that was saved together with a shape id counts as being in shape
        // mode.
        if (originalBackground?.type == BackgroundTabEnum.Color && originalBackgroundShape != -1) {
            isShape = true
        }

        // The saved tab is an enum ordinal; a value outside BackgroundTabEnum.values() would throw
        // when indexed on the next statement.
        val selectTabId = SharedPreferencesUtil.get(
            context,
            "select_bg_tab",
            BackgroundTabEnum.Color.ordinal
        ) as Int

        originalBackground =
            when (BackgroundTabEnum.values()[selectTabId]) {
                // For a color tab the bean carries the color as "#AARRGGBB"; for example the
                // default 0xFF7E89A5 becomes "#FF7E89A5" through toHexString.
                BackgroundTabEnum.Color -> BackgroundResBean(
                    selectColorRes,
                    originalBackgroundColor.toHexString(),
                    BackgroundTabEnum.Color
                )
                BackgroundTabEnum.Shape -> BackgroundResBean(selectShapeRes, "", BackgroundTabEnum.Shape)
                BackgroundTabEnum.Picture -> BackgroundResBean(selectRes, "", BackgroundTabEnum.Picture)
                // PicturePath beans keep the file path in colorValue; createPictureBitmap and
                // createShapeBitmap decode from that field.
                BackgroundTabEnum.PicturePath -> BackgroundResBean(
                    selectRes,
                    originalbackgroundPicturePath,
                    BackgroundTabEnum.PicturePath
                )

                else -> {
                    // Tabs without their own branch fall back to a color background with the saved
                    // color.
                    BackgroundResBean(R.drawable.ic_bg_color_14, originalBackgroundColor.toHexString(), BackgroundTabEnum.Color)
                }
            }
        // Seeds the shape that previewBackground overlays when a shape and a color are both
        // selected.
        previousBackgroundShape = BackgroundResBean(selectShapeRes, "", BackgroundTabEnum.Shape)



        // 注册启动器
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // registerForActivityResult has to run before the fragment is started, which is
                // why it sits in onCreate. On RESULT_OK the returned content Uri is passed to the
                // picture list.
                if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                    it.data?.data.let { uri ->
                        pictureViewModel.addBackgroundItem(uri, context.contentResolver)
                    }
                }
            }

    }

     private lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Public entry for adding a picked image to the picture list through the content resolver.
     */
    fun addBackgroundItem(uri: Uri) {
        pictureViewModel.addBackgroundItem(uri, context.contentResolver);
    }

    /**
     * Called from the cancel and dismiss callbacks, focus loss, the cancel button and
     * onDestroyView; the two flags make every call after the first, and every call after a
     * confirm, do nothing.
     */
    private fun cancelPreview() {
        if (isPreviewMode && !isConfirmed) {
            // 恢复原始背景
           docancel()
        }
    }

    /**
     * Hands originalBackground to restoreBackground in a new main-thread coroutine. isPreviewMode
     * is cleared straight away, before that coroutine runs, so it is cleared even when
     * originalBackground is null.
     */
    private fun docancel() {
        originalBackground?.let { background ->
            CoroutineScope(Dispatchers.Main).launch {
                restoreBackground(background, this@Background2Dialog)
            }
        }
        isPreviewMode = false
    }


    /**
     * The window is made non-touch-modal so touches outside it reach the board behind, and it
     * watches outside touches as well.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)


        dialog.window?.apply {
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            )
            setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            )

            // 设置退出回调
            dialog.setOnCancelListener {
                // Cancelling and dismissing without a confirm both roll back the preview.
                cancelPreview()
            }

            dialog.setOnDismissListener {
                if (!isConfirmed) {
                    cancelPreview()
                }
            }
        }
        return dialog
    }

    /**
     * Also rolls back here; the guard in cancelPreview keeps this from repeating work done by the
     * listeners above.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelPreview()
    }

    /**
     * isConfirmed is true only after setBackground, so dismissing after a confirm keeps the new
     * background.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isConfirmed) {
            cancelPreview()
        }
    }

    /**
     * The window size is fixed at 323 by 374 dp, and the transparent window background lets the
     * layout's own background show.
     */
    override fun onStart() {
        super.onStart()
        val width = 323.dp
        val height = 374.dp
        dialog?.window?.setLayout(width, height)
        // 设置背景色透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is kept so that onDestroyView can detach the adapters and release it.
        binding = LayoutUmindBackgroundDialogBinding.inflate(layoutInflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Losing window focus counts as leaving without confirming and triggers a rollback.
        view.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus ->
            if (!hasFocus && !isConfirmed) {
                // 窗口失去焦点时取消预览
                cancelPreview()
            }
        }
        // Adapters must exist before initViewModel, whose observers call submitList on them.
        initView()
        setListener()
        // Paired with unregister in onDestroyView; EventBus rejects a second register of the same
        // subscriber, so each created view must be destroyed before the next register.
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        initAdapter()
        initViewModel()
    }

    private fun initViewModel() {
        // Each data list feeds its adapter; the extra color and shape observers further down only
        // re-apply the initial selection.
        colorViewModel.data.observe(viewLifecycleOwner) { data ->
            colorAdapter.submitList(data)
        }

        shapeViewModel.data.observe(viewLifecycleOwner) { data ->
            shapeAdapter.submitList(data)
        }

        pictureViewModel.data.observe(viewLifecycleOwner) { data ->

            pictureAdapter.submitList(data)
        }

        phoneShareViewModel.apply {
            // Each scan state carries the URL that setScanView turns into a QR code.
            scanFileUiState.observe(viewLifecycleOwner) {
                setScanView(it)
            }
            status.observe(viewLifecycleOwner) { status ->
                binding?.tvScanAbout?.text = when (status) {
                    // The status decides both the caption under the QR code and whether the
                    // progress bar shows.
                    LoadStatus.STATUS_LOAD -> LangKit.getString("loading")
                    LoadStatus.STATUS_FINISH -> LangKit.getString("mobile_phone_scanning_settings")
                    else -> LangKit.getString("mobile_phone_scanning_settings_load_error")
                }
                binding?.progressBar?.visibility = if (status == LoadStatus.STATUS_LOAD) View.VISIBLE else View.GONE
            }
            // A file uploaded from the phone is added to the picture list as a file Uri.
            shareFilePathUiState.observe(viewLifecycleOwner) {
                val imagePath = Uri.fromFile(File(it.filePath))
                pictureViewModel.addBackgroundItem(imagePath, context.contentResolver)
            }
            // Starts the share connection; exitWebSocket in onDestroyView ends it.
            connect()
        }
        // When a picture was saved, the color list is loaded with the saved picture's res id
        // instead of the saved color res id.
        colorViewModel.loadData(if (selectPictureRes != -1) selectRes else selectColorRes)
        // Observed with the fragment as owner, so it stays active across view re-creation; after
        // each list update it re-applies the id the view model picked during loadData.
        colorViewModel.data.observe(this) { list ->
            val selectedId = colorViewModel.initSelectedID
            colorAdapter.SetSelectedId(selectedId)
        }
        shapeViewModel.loadData(selectShapeRes)
        shapeViewModel.data.observe(this) { list ->
            val selectedId = shapeViewModel.initSelectedID
            shapeAdapter.SetSelectedId(selectedId)
        }
        pictureViewModel.loadData(selectRes)
        // The picture selection is set directly from the saved res id, without waiting for the
        // list to arrive.
        pictureAdapter.SetSelectedId(selectRes)

        // 应用范围监听
        applyTarget.observe(viewLifecycleOwner) { target ->
            when (target) {
                // Each scope gets the selected drawable on its own check mark and the default
                // drawable on the other two, so exactly one appears checked.
                BackgroundRadius.APPLY_NEW -> setApplyNew()
                BackgroundRadius.APPLY_ALL -> setApplyAll()
                else -> setApplyCurrent() // 默认当前页
            }
        }
        // Runs last so cbRestore is bound and its click listener installed after the lists.
        initRestoreState()
    }

    private fun setApplyNew() {
        binding?.cbCurrent?.setBackgroundResource(R.drawable.ic_cb_bg_apply_def)
        binding?.cbAll?.setBackgroundResource(R.drawable.ic_cb_bg_apply_def)
        binding?.cbNew?.setBackgroundResource(R.drawable.ic_cb_bg_apply_sel)
    }

    private fun setApplyCurrent() {
        binding?.cbCurrent?.setBackgroundResource(R.drawable.ic_cb_bg_apply_sel)
        binding?.cbAll?.setBackgroundResource(R.drawable.ic_cb_bg_apply_def)
        binding?.cbNew?.setBackgroundResource(R.drawable.ic_cb_bg_apply_def)
    }

    private fun setApplyAll() {
        binding?.cbCurrent?.setBackgroundResource(R.drawable.ic_cb_bg_apply_def)
        binding?.cbAll?.setBackgroundResource(R.drawable.ic_cb_bg_apply_sel)
        binding?.cbNew?.setBackgroundResource(R.drawable.ic_cb_bg_apply_def)
    }

    /**
     * Keeps the flag and the check-mark drawable in step; isRestoreSelected reads only the flag.
     */
    private fun setApplyRestore(isSelected: Boolean) {
        restoreCheckedState = isSelected
        binding?.cbRestore?.setBackgroundResource(
            if (isSelected) R.drawable.ic_cb_bg_apply_sel else R.drawable.ic_cb_bg_apply_def
        )
    }

    private fun isRestoreSelected(): Boolean = restoreCheckedState

    /**
     * Assigned in initAdapter during onViewCreated; any use before that throws because they are
     * lateinit.
     */
    internal lateinit var colorAdapter: BackgroundColorItemAdapter
    internal lateinit var shapeAdapter: BackgroundItemAdapter
    internal lateinit var pictureAdapter: BackgroundItemAdapter

    private fun initAdapter() {
        initColorAdapter()
        initShapeAdapter()
        initPictureAdapter()
    }

    private fun initColorAdapter() {
        colorAdapter = BackgroundColorItemAdapter().apply {

        }
        // The color click handler below first previews through onChangeBackground and then works
        // out the fill color again from selectBackground.
        binding?.listColor?.adapter = colorAdapter

        // 设置点击监听器，直接使用数据源
        colorAdapter.setOnClickRes { res, colorId ->
            onChangeBackground(res, colorId)

            // 直接根据类型处理，无需枚举转换
            if (selectBackground?.type == BackgroundTabEnum.Color) {
                // By now selectBackground is the bean that previewBackground stored; when isShape
                // is true that bean is relabelled Shape, so this block is skipped and the shape
                // keeps the color it had.
                try {
                    // 使用非空断言解析颜色
                    previousBackgroundColor = when {
                        // 颜色字符串
                        selectBackground!!.colorValue.startsWith("#")
                        -> {
                            // A "#RRGGBB" or "#AARRGGBB" string is parsed, and a zero alpha is
                            // made opaque by ensureAlpha.
                            ensureAlpha(selectBackground!!.colorValue.toColorInt())
                        }
                        // 资源 ID（备用）
                        selectBackground!!.imgRes != 0 ->
                            ensureAlpha(
                                ContextCompat.getColor(
                                    requireContext(),
                                    selectBackground!!.imgRes
                                )
                            )
                        else -> Color.TRANSPARENT
                    }
                    previousBackgroundColorRes = selectBackground!!.imgRes
                    Log.d("ColorDebug", "Selected ARGB color: ${previousBackgroundColor.toHexString()}")
                } catch (e: Exception) {
                    // A colorValue that starts with "#" but does not parse falls back to a
                    // transparent fill and is logged.
                    Log.e("ColorDebug", "Invalid color: ${selectBackground!!.colorValue}", e)
                    previousBackgroundColor = Color.TRANSPARENT
                }
            }
            // Picking a color leaves picture mode, so the picture selection is cleared.
            pictureAdapter.clearSel()
        }

        // 设置添加颜色监听器

        colorAdapter.setOnAddColor { color ->
            colorViewModel.addCacheColor(color)
            // After a custom color is cached the list is reloaded, using the saved picture res id
            // as the selected item.
            colorViewModel.loadData(selectRes)
        }
    }



    private fun initShapeAdapter() {
        shapeAdapter = BackgroundItemAdapter().apply {

        }
        binding?.listShape?.adapter = shapeAdapter
        binding?.listShape?.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // The adapter updates its own selection before this callback, so GetSelectedId returns -1
        // when the tap cleared the shape.
        shapeAdapter.onClickRes = setOnClickRes@{ bgRes, res ->

            val selectedId = shapeAdapter.GetSelectedId()

            Log.d("ShapeDebug", "Selected shape ID: $selectedId")
            if (selectedId == -1) {
                // With no shape left, the selected color id is used as an adapter position and
                // that item is clicked again, which previews the plain color. Nothing happens if
                // that row has no view holder.
                val id = colorAdapter.GetSelectedId()
                binding?.listColor?.findViewHolderForAdapterPosition(id)?.itemView?.performClick()
                isShape = false
                return@setOnClickRes
            }

            // The selected shape id is passed instead of the callback's second argument, and the
            // bean becomes the shape that is overlaid on later color picks.
            onChangeBackground(bgRes, selectedId)
            previousBackgroundShape = bgRes
            pictureAdapter.clearSel()
            // Keeps shape mode on, so later color picks are relabelled Shape in previewBackground
            // and drawn under this shape.
            isShape = true
        }
    }

    private fun initPictureAdapter() {

        pictureAdapter = BackgroundItemAdapter().apply {
        }
        binding?.listPicture?.adapter = pictureAdapter
        binding?.listPicture?.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // Pictures replace both color and shape, so both of those selections are cleared.
        pictureAdapter.onClickRes = { bgRes, res ->
            onChangeBackground(bgRes, res)
            colorAdapter.clearSel()
            shapeAdapter.clearSel()
        }
    }

    private fun setScanView(shareFileUiState: ScanShareFileUiState) {
        // The QR bitmap is 200 dp on each side, built from the share URL, and passed both to the
        // ImageView and to the popup on tap.
        val qrCode = QRCode.createQRCode(shareFileUiState.url, 200.dp)
        binding?.ivScan?.let {
            Glide.with(context)
                .load(qrCode)
                .into(it)
            it.setOnClickListener {
                commonPopup = CommonPopup(qrCode)
            }
        }
    }


    private fun openSystemAlbum() {
        val officeType = OfficeType.IMAGE
        showFilePickerDialog(officeType, 1)

    }

    /**
     * The first filter type is passed as the main type, together with the full list and the number
     * of files allowed.
     */
    private fun showFilePickerDialog(officeType: OfficeType, count: Int) {
        val fileTypeList = officeType.toFilterIntentType()
        val list = fileTypeList.first()
        UFilePicker.startActForPickFileToBackGround(list, count, fileTypeList)
    }

    private fun setListener() {
        binding?.apply {
            // Confirm runs setBackground; cancel rolls back first and then dismisses.
            confirm.setOnClickListener {
                setBackground()
            }
            // 取消
            cancel.setOnClickListener {
                cancelPreview()
                dismiss()
            }
            // Both entry points open the same image picker, limited to one file.
            ivFormPhone.setOnClickListener {
                openSystemAlbum()
            }
            ivAddPicture.setOnClickListener {
                openSystemAlbum()
            }

            // 应用范围监听
            cbCurrent.setOnClickListener { applyTarget.value = BackgroundRadius.APPLY_CURRENT }
            // The text labels forward to their check marks so that either one changes the scope.
            cbAll.setOnClickListener { applyTarget.value = BackgroundRadius.APPLY_ALL }
            cbNew.setOnClickListener { applyTarget.value = BackgroundRadius.APPLY_NEW }
            tvCurrent.setOnClickListener { cbCurrent.callOnClick() }
            tvAll.setOnClickListener { cbAll.callOnClick() }
            tvNew.setOnClickListener { cbNew.callOnClick() }
            // 默认选第一个
            cbCurrent.callOnClick()
        }
    }

    // 恢复上次选择状态的初始化
    private fun initRestoreState() {
        // The restore checkbox starts from the saved value; a tap only flips the in-memory state,
        // which setBackground reads on confirm.
        val isLastRestore =
            SharedPreferencesUtil.get(context, "select_last_restore", false) as Boolean

        setApplyRestore(isLastRestore) // 设置默认状态

        // 恢复复选框点击监听
        binding?.cbRestore?.setOnClickListener {
            setApplyRestore(!restoreCheckedState)
        }
    }

    // 异步恢复原始背景
    suspend fun docancelsync(){
        // Suspending counterpart of docancel. restoreBitmap runs on the main dispatcher and its
        // bitmap is posted as an APPLY_CURRENT BackgroundEvent, after which the preview bitmap is
        // dropped. A null bitmap or an exception is only logged, and isPreviewMode is cleared in
        // every case.
        originalBackground?.let { background ->
            try {
                val bitmapSnapshot = withContext(Dispatchers.Main) {
                    restoreBitmap(background, this@Background2Dialog)
                }

                if (bitmapSnapshot == null) {
                    LogUtils.w("docancel", "位图创建失败！bgType=${background.type}")
                } else {
                    EventBus.getDefault().post(
                        MessageEvent.BackgroundEvent(
                            bitmapSnapshot,
                            0,
                            BackgroundRadius.APPLY_CURRENT
                        )
                    )
                    this.previewBackground = null
                }
            } catch (e: Exception) {
                LogUtils.e("docancel", "恢复背景时异常: ${e.message}", e)
            }
        }
        isPreviewMode = false
    }

    /**
     * isConfirmed is set before dismiss so that the dismiss callbacks skip the rollback.
     */
    private fun setBackground() {
        // 只保存设置，不更改原始设置
        isConfirmed = true

        dismiss()
        // Scope and restore flag are read before the coroutine starts, which runs after the dialog
        // has been dismissed.
        val radius = getBackgroundRadius()
        val res = isRestoreSelected()

        // Exceptions from applySelectedBackground are logged by the handler and go no further.
        CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, e ->
            LogUtils.e("setBackground", "设置背景时异常: ${e.message}", e)
        }) {
            applySelectedBackground(radius, this@Background2Dialog, res)
        }
    }

    /**
     * Fills a new GlobalConstant.width by GlobalConstant.height bitmap with one ARGB color.
     */
    internal fun createColorBitmap(color: Int): Bitmap {
        val bitmap =
            createBitmap(GlobalConstant.width, GlobalConstant.height)
        bitmap.eraseColor(color)
  Log.d("ColorDebug", "Created ARGB bitmap: ${color.toHexString()}")
        return bitmap
    }

    private fun getBackgroundRadius(): BackgroundRadius {
        return applyTarget.value ?: BackgroundRadius.APPLY_CURRENT
    }

    /**
     * Color picks update previousBackgroundColor before selectBackground changes, so the shape
     * branch in previewBackground fills with the new color.
     */
    override fun onChangeBackground(resData: BackgroundResBean, selectResId: Int) {
        // 根据 type 计算真实的背景颜色，记录为 previousBackgroundColor
        if (resData.type == BackgroundTabEnum.Color) {
            previousBackgroundColor = when {
                // A zero alpha is made opaque, so "#00000000" becomes 0xFF000000, opaque black;
                // without "#" or a res id the color is transparent.
                resData.colorValue.startsWith("#") ->
                    ensureAlpha(resData.colorValue.toColorInt())

                resData.imgRes != 0 ->
                    ensureAlpha(ContextCompat.getColor(requireContext(), resData.imgRes))

                else -> Color.TRANSPARENT
            }
      Log.d("ColorDebug", "Selected color: ${previousBackgroundColor.toHexString()}")
        }

        selectBackground = resData
        previewBackground(resData)
    }

    var previewBackground: Bitmap? = null

    /**
     * Rewrites selectBackground according to shape mode, then builds the preview bitmap in a new
     * main-thread coroutine and posts it as an APPLY_CURRENT event.
     */
    private fun previewBackground(resData: BackgroundResBean) {
        // 进入预览模式
        isPreviewMode = true

        // 异步处理：主线程安全构建数据源 → 按需计算位图 → 主线程发事件
        when {
            // COLOR 模式
            isShape && resData.type == BackgroundTabEnum.Color -> {
                // In shape mode a color pick is stored with type Shape, so the color counts as the
                // fill of the current shape.
                selectBackground = BackgroundResBean(
                    resData.imgRes,
                    resData.colorValue,
                    BackgroundTabEnum.Shape,
                    resData.sel
                )
                previousBackgroundColorRes = resData.imgRes
            }

            // SHAPE 模式
            isShape && resData.type == BackgroundTabEnum.Shape -> {
                selectBackground = BackgroundResBean(
                    resData.imgRes,
                    resData.colorValue,
                    BackgroundTabEnum.Shape,
                    resData.sel
                )
                // Records the shape's drawable id as the shape now in use.
                previousBackgroundShapeRes = resData.imgRes
            }

            // 非 SHAPE 模式
            !isShape -> {
                when (resData.type) {
                    BackgroundTabEnum.Color -> {
                        selectBackground = BackgroundResBean(
                            resData.imgRes,
                            resData.colorValue,
                            BackgroundTabEnum.Color,
                            resData.sel
                        )
                    }

                    // Outside shape mode a shape bean is stored with type Color.
                    BackgroundTabEnum.Shape -> {
                        selectBackground = BackgroundResBean(
                            resData.imgRes,
                            resData.colorValue,
                            BackgroundTabEnum.Color,
                            resData.sel
                        )
                    }

                    else -> {
                        selectBackground = resData
                    }
                }
            }

            else -> {
                selectBackground = resData
            }
        }

        // Runs on the main dispatcher, so resource and file decoding happen on the main thread;
        // only URL loads move to IO.
        CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, e ->
            LogUtils.e("previewBackground", "预览背景时异常: ${e.message}", e)
        }) {
            // 按数据源类型动态构造位图
            val bitmap = when {
                // Shape and color both selected: the stored shape is drawn over
                // previousBackgroundColor, and resData is used only when no shape is stored.
                shapeAdapter.GetSelectedId() != -1 && colorAdapter.GetSelectedId() != -1 -> {
                    previousBackgroundShape?.let {
                        createShapeBitmap(context, it, previousBackgroundColor)
                    } ?: run {
                        //异步调用
                        createShapeBitmap(context, resData, previousBackgroundColor)
                    }
                }

                // A picture selection takes priority over a single shape selection.
                pictureAdapter.GetSelectedId() != -1 -> {
                    createPictureBitmap(context, resData)
                }

                shapeAdapter.GetSelectedId() != -1 -> {
                    createShapeBitmap(context, resData, previousBackgroundColor)
                }

                else -> {
                    // A resource color is turned into "#AARRGGBB" text so that the String overload
                    // of createColorBitmap can parse it.
                    val color = if (resData.colorValue.startsWith("#")) {
                        resData.colorValue
                    } else if (resData.imgRes != 0) {
                        requireContext().let {
                            ContextCompat.getColor(it, resData.imgRes)
                        }.toHexString()
                    } else {
                        "#00000000"
                    }
                    createColorBitmap(color)
                }
            }

            // 安全写入位图并发送事件
            bitmap?.let {
                // A null bitmap, such as a file that fails to decode, leaves the previous preview
                // and sends no event.
                previewBackground = it
                EventBus.getDefault().post(
                    MessageEvent.BackgroundEvent(it, 0, BackgroundRadius.APPLY_CURRENT)
                )
            }
        }
    }

    /**
     * String overload; the text must parse as a color, or toColorInt throws into the coroutine's
     * exception handler.
     */
    private fun createColorBitmap(color: String): Bitmap {
        val bitmap = createBitmap(
            GlobalConstant.width,
            GlobalConstant.height
        )
        bitmap.eraseColor(color.toColorInt())
        return bitmap
    }

    /**
     * Decodes a shape drawable by id, stretches it to the canvas and draws it over a canvas filled
     * with replaceColor.
     */
    internal suspend fun createShapeBitmap(
        context: Context,
        shapeId: Int,
        replaceColor: Int = Color.TRANSPARENT
    ): Bitmap? {
        val shapeBitmap = BitmapFactory.decodeResource(context.resources, shapeId)
        val scaledBitmap = scaleBitmap(shapeBitmap)


        val result = createBitmap(GlobalConstant.width, GlobalConstant.height)
        result.eraseColor(if (replaceColor == Color.TRANSPARENT) Color.TRANSPARENT else replaceColor)
        val canvas = Canvas(result)
        // Because the shape is scaled to exactly the canvas size, both offsets work out to 0; with
        // a 1920x1080 canvas, (1920 - 1920) / 2 = 0.
        canvas.drawBitmap(
            scaledBitmap,
            (canvas.width - scaledBitmap.width) / 2f,
            (canvas.height - scaledBitmap.height) / 2f,
            null
        )
        return result
    }

    /**
     * Like the id overload, but the source depends on type: a URL through Glide, a file path, or a
     * drawable id. Returns null when decoding yields nothing, while a failed URL load throws
     * instead.
     */
    internal suspend fun createShapeBitmap(
        context: Context,
        item: BackgroundResBean,
        replaceColor: Int = Color.TRANSPARENT
    ): Bitmap? {
        // 无条件加载基础形状位图
        val shapeBitmap = when {
            item.type == BackgroundTabEnum.NetImageUrl -> fetchBitmapFromUrl(item.colorValue)
            item.type == BackgroundTabEnum.PicturePath -> BitmapFactory.decodeFile(item.colorValue)
            else -> BitmapFactory.decodeResource(context.resources, item.imgRes)
        } ?: return null

        val scaledBitmap = scaleBitmap(shapeBitmap)

        // 创建基础画布
        val result = createBitmap(GlobalConstant.width, GlobalConstant.height)
        result.eraseColor(if (replaceColor == Color.TRANSPARENT) Color.TRANSPARENT else replaceColor)

        // 统一绘制逻辑
        Canvas(result).apply {
            drawBitmap(
                scaledBitmap,
                (width - scaledBitmap.width) / 2f,
                (height - scaledBitmap.height) / 2f,
                null
            )
        }

        return result
    }

    // 辅助函数：提取重复的位图缩放逻辑
    private fun scaleBitmap(bitmap: Bitmap): Bitmap {
        // Width and height are scaled separately, so the aspect ratio is not kept; a 960x540 image
        // on a 1920x1080 canvas gets a factor of 2 on both axes.
        val matrix = Matrix().apply {
            postScale(
                GlobalConstant.width.toFloat() / bitmap.width,
                GlobalConstant.height.toFloat() / bitmap.height
            )
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
    }

    /**
     * Local sources are decoded and run through processBitmap inside the else branch, and URL
     * bitmaps only in the return, so each bitmap is processed once.
     */
    suspend fun createPictureBitmap(
        context: Context,
        item: BackgroundResBean
    ): Bitmap? {
        val originalBitmap = when {
            // 网络图片直接异步获取
            item.type == BackgroundTabEnum.NetImageUrl -> {
                fetchBitmapFromUrl(item.colorValue)
            }
            // 本地路径或资源类型处理
            else -> {
                val bitmap = if (item.type == BackgroundTabEnum.PicturePath) {
                    BitmapFactory.decodeFile(item.colorValue)
                } else {
                    BitmapFactory.decodeResource(
                        context.resources,
                        item.imgRes
                    )
                }
                processBitmap(bitmap)
            }
        }

        return if (item.type == BackgroundTabEnum.NetImageUrl) {
            processBitmap(originalBitmap)
        } else {
            originalBitmap
        }
    }

    /**
     * Decodes the file at colorValue and processes it; returns null when the file cannot be
     * decoded.
     */
    fun createPicturePathBitmap(
        item: BackgroundResBean
    ): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(item.colorValue)
        return processBitmap(bitmap)
    }
    /**
     * Stretches the image to the canvas, copies it to a mutable ARGB_8888 bitmap, and makes every
     * pixel fully opaque. Null input gives null.
     */
    private fun processBitmap(originalBitmap: Bitmap?): Bitmap? {
        if (originalBitmap == null) return null

        val matrix =
            Matrix().apply {
                postScale(
                    GlobalConstant.width.toFloat() / originalBitmap.width,
                    GlobalConstant.height.toFloat() / originalBitmap.height
                )
            }
        val bitmap =
            Bitmap.createBitmap(
                originalBitmap,
                0,
                0,
                originalBitmap.width,
                originalBitmap.height,
                matrix,
                false
            )

        val mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        // The scaled intermediate is recycled, since only the mutable copy is returned.
        bitmap.recycle()

        val pixels = IntArray(mutableBitmap.width * mutableBitmap.height)
        mutableBitmap.getPixels(
            pixels,
            0,
            mutableBitmap.width,
            0,
            0,
            mutableBitmap.width,
            mutableBitmap.height
        )

        // 所有像素设为完全不透明
        for (i in pixels.indices) {
            // Only the alpha byte changes and the color bits stay: 0x80112233 becomes 0xFF112233,
            // and a fully transparent 0x00000000 becomes opaque black.
            if ((pixels[i] and 0xFF000000.toInt()) != 0xFF000000.toInt()) {
                pixels[i] = pixels[i] or 0xFF000000.toInt()
            }
        }

        mutableBitmap.setPixels(
            pixels,
            0,
            mutableBitmap.width,
            0,
            0,
            mutableBitmap.width,
            mutableBitmap.height
        )
        return mutableBitmap
    }

    /**
     * Runs on IO and blocks that thread on a latch until Glide calls back.
     */
    private suspend fun fetchBitmapFromUrl(imageUrl: String): Bitmap {
        return withContext(Dispatchers.IO) { // Run in IO dispatcher
            val result = Ref.ObjectRef<Bitmap>()
            val latch = CountDownLatch(1)

            Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Success stores the bitmap and failure only releases the latch.
                        result.element = resource
                        latch.countDown()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        latch.countDown()
                    }
                })

            // Wait for the bitmap to be loaded
            latch.await()
            // If the load failed, nothing was stored, and the caller gets an IllegalStateException
            // instead of null.
            return@withContext result.element ?: throw IllegalStateException("Failed to fetch bitmap from URL: $imageUrl")
        }
    }

    /**
     * Rolls back an unconfirmed preview, stops EventBus delivery and the share socket, and
     * detaches the adapters before the binding is dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        cancelPreview()
        EventBus.getDefault().unregister(this)
        phoneShareViewModel.exitWebSocket()

        binding?.apply {
            listColor.adapter = null
            listShape.adapter = null
            listPicture.adapter = null

        }

        binding = null

    }

    /**
     * Only a zero alpha byte changes: 0x00FF0000 becomes 0xFFFF0000, while 0x80FF0000 stays the
     * same.
     */
    private fun ensureAlpha(color: Int): Int {
        return if ((color and 0xFF000000.toInt()) == 0) {
            // alpha 为 0，设置为完全不透明
            color or -0x1000000
        } else {
            // alpha 非 0，保持原样
            color
        }
    }

    /**
     * Gives "#" plus eight upper-case hex digits in AARRGGBB order; negative Ints format as their
     * unsigned bits, so 0xFF7E89A5 gives "#FF7E89A5".
     */
    fun Int.toHexString(): String {
        return String.format("#%08X", this)
    }

    /**
     * Delivered on the main thread. BackgroundSelect only records the item's resType, while
     * BackgroundSelectAndExit previews the item, confirms it and closes the QR popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event is MessageEvent.BackgroundSelect) {
            selectType = event.item.resType
        }
        if (event is MessageEvent.BackgroundSelectAndExit) {
            onChangeBackground(event.item, 0);
            setBackground()
            commonPopup?.dismiss()
        }
    }

    companion object {
        val TAG = Background2Dialog::class.simpleName
    }
}
