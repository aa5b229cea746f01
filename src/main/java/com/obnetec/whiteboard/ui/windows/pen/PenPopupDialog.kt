/*
 * Builds a popup panel for pen settings: fine or thick pen, color, size, opacity, and on/off
 * toggles such as pressure, shape correction, marker and mask pens. The pen state is held in one
 * MutableLiveData of PenDataStatus, seeded from PenManagerKit. Click handlers rewrite that status,
 * mostly through PenManagerKit.updatePenDataInfo, and store the result back in the LiveData. A
 * single observer then redraws icons, seekbars, the preview and the color list from it. Most
 * handlers then call sendPenEvent, which turns the status into a PanEvent on EventBus so other
 * components apply the pen.
 */
package com.obnetec.whiteboard.ui.windows.pen

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.R
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.ktx.setLangString
import com.obnetec.umind.ktx.setOnClickAndLongClick
import com.obnetec.umind.ktx.toColor
import com.obnetec.umind.manager.ThreadManager
import com.obnetec.umind.mvvm.common.AiType
import com.obnetec.umind.mvvm.common.PenCategory
import com.obnetec.umind.mvvm.common.PenType
import com.obnetec.umind.mvvm.vm.PenDataStatus
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.umind.util.SharedPreferencesUtil
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindPanPopupViewBinding
import com.obnetec.whiteboard.ktx.getDp
import com.obnetec.whiteboard.ui.windows.BasePopupWindow
import com.dorrivan.lang.kit.LangKit
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * 功能：画笔框
 */
class PenPopupDialog(val context: Context) : BasePopupWindow(context) {
    /**
     * Inflated without a parent; its root becomes the popup content in the constructor.
     */
    private val binding: LayoutUmindPanPopupViewBinding =
        LayoutUmindPanPopupViewBinding.inflate(LayoutInflater.from(context), null, false)
    /**
     * Created in initDialog during construction; the colorPalette click handler relies on it being
     * set by then.
     */
    private lateinit var colorPalettePopupDialog: ColorPalettePopupDialog
    /**
     * Holds the option labels that get marquee scrolling; tvPreview is not added, so it keeps
     * default text behavior.
     */
    private val textViews = ArrayList<TextView>()
    /**
     * Nullable and always called with ?., so color selection and highlighting are skipped if
     * initAdapter has not run.
     */
    private var adapter: PenColorAdapter? = null
    /**
     * The panel's working copy of the pen state; every view update reads from it and every handler
     * writes back into it.
     */
    private val penDataStatus = MutableLiveData<PenDataStatus>()

    init {
        // Size is 250 by 275 dp, converted by getDp and handed to setPopupView before any view is
        // touched.
        val w = getDp(250)
        val h = getDp(275)
        setPopupView(w, h, binding.root)
        // initData runs first so the status exists before any handler or the observer can read it.
        initData()
        initView()
        setListener()
        // Registered last: observeForever delivers the already-set value at once, so binding,
        // adapter and labels must exist beforehand.
        initObserver()
    }

    private fun initData() {
        // Loads the stored pen state, then posts it once so listeners match the panel as soon as
        // it is built.
        penDataStatus.value = PenManagerKit.getPenDataInfo()
        sendPenEvent()
    }

    private fun initView() {
        initAdapter()
        initDialog()
        initTextViews()
        // Tints both pen icons from PenManagerKit's per-type info before the observer first runs.
        binding.viewFine.setColorFilter(PenManagerKit.getPenInfo(PenType.TYPE_FINE).color.toColor())
        binding.viewThick.setColorFilter(PenManagerKit.getPenInfo(PenType.TYPE_THICK).color.toColor())

        // A result of 1 means a right-to-left locale; the two pen icons are then turned 180
        // degrees to mirror them.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
            binding.viewFine.rotation = 180.0F
            binding.viewThick.rotation = 180.0F
        }
        // Labels are filled from string keys through setLangString rather than Android resources.
        binding.tvPressure.setLangString("pen_menu_pressure")
        binding.tvShape.setLangString("pen_menu_graphics")
        binding.tvHighlighter.setLangString("pen_menu_high")
        binding.tvSmear.setLangString("pen_menu_smear")
        binding.tvText.setLangString("pen_menu_text")
        binding.tvAutoDraw.setLangString("pen_menu_simplify")
        binding.tvMarkerPan.setLangString("pen_menu_marker")
        binding.tvMaskPan.setLangString("pen_menu_mask")
        binding.tvPreview.setLangString("preview")
    }

    private fun initTextViews() {
        textViews.add(binding.tvPressure)
        textViews.add(binding.tvShape)
        textViews.add(binding.tvHighlighter)
        textViews.add(binding.tvSmear)
        textViews.add(binding.tvText)
        textViews.add(binding.tvAutoDraw)
        textViews.add(binding.tvMaskPan)
        textViews.add(binding.tvMarkerPan)
        for (i in textViews) {
            // Marquee needs single-line text, and isSelected = true starts the scrolling without
            // the view needing focus.
            i.ellipsize = TextUtils.TruncateAt.MARQUEE
            i.isSingleLine = true
            i.isSelected = true
            i.isFocusable = true
        }
    }

    private fun initDialog() {
        // The palette uses the root's context; a pick shows the custom swatch tinted with that
        // color and applies it. A preset pick in setListener hides the swatch again, so it only
        // shows while a custom color is in use.
        colorPalettePopupDialog = ColorPalettePopupDialog(binding.root.context)
        colorPalettePopupDialog.setOnItemClick { t ->
            binding.ivColorPalette.visibility = View.VISIBLE
            binding.ivColorPalette.setColorFilter(t)
            // 设置画笔颜色
            setPenColor(t)
        }
    }

    private fun initObserver() {
        // Redraws the whole panel from one status; a null value leaves the views untouched.
        penDataStatus.observeForever { status ->
            if (status == null) return@observeForever

            // 细笔是否选中
            val isFinSelected = when (status.penType == PenType.TYPE_FINE) {
                true -> when (status.penCategory) {
                    PenCategory.TYPE_DEF,
                    PenCategory.TYPE_MASK,
                    PenCategory.TYPE_MAKER -> true
                    else -> false
                }

                else -> false
            }
            binding.ivFineSelect.visibility = if (isFinSelected) View.VISIBLE else View.GONE

            // 粗笔是否选中
            val isThickSelected = when (status.penType == PenType.TYPE_THICK) {
                true -> when (status.penCategory) {
                    PenCategory.TYPE_DEF,
                    PenCategory.TYPE_MASK,
                    PenCategory.TYPE_MAKER -> true
                    else -> false
                }

                else -> false
            }
            binding.ivThickSelect.visibility = if (isThickSelected) View.VISIBLE else View.GONE

            // 预览
            val penColor = when (status.penType == PenType.TYPE_FINE) {
                true -> status.color
                else -> status.thickColor
            }
            changePreView(penColor, status.size)

            // 细笔颜色 // 粗笔颜色
            changePenColor(status.color, status.thickColor)

            // 透明度
            binding.tvPanAlpha.text = "${status.alphe_2}%"
            binding.popPenAlphaSeekbar.progress = status.alphe_2

            // 画笔粗细
            binding.tvPanSize.text = status.size.toInt().toString()
            binding.popPenSeekbar.progress = status.size.toInt()

            // 选择颜色
            adapter?.setSelItem(if (status.penType == PenType.TYPE_FINE) status.color else status.thickColor)

            // 画笔压感
            val pressRes = if (status.enablePressure) R.drawable.ic_pen_pressure_on
            else R.drawable.ic_pen_pressure_off
            binding.ivPressure.setImageResource(pressRes)

            // 图形纠正
            val shapRes = if (status.enableShape) R.drawable.ic_pen_shape_on
            else R.drawable.ic_pen_shape_off
            binding.ivShape.setImageResource(shapRes)

            // AI 文本
            val textRes = if (status.enableInputText) R.drawable.ic_pen_text_input_on
            else R.drawable.ic_pen_text_input_off
            binding.viewMoreAiTextPan.setImageResource(textRes)

            // 荧光笔功能
            val highRes = if (status.enableHigh) R.drawable.ic_pen_highlighter_on
            else R.drawable.ic_pen_highlighter_off
            binding.ivHighlighter.setImageResource(highRes)

            // 手指抹杀
            val smearRes = if (status.enableSmear) R.drawable.ic_pen_smear_on
            else R.drawable.ic_pen_smear_off
            binding.ivSmear.setImageResource(smearRes)

            // 简笔画
            val draRes = if (status.enableAutoDraw) R.drawable.ic_pen_simplify_on
            else R.drawable.ic_pen_simplify_off
            binding.ivAutoDraw.setImageResource(draRes)

            // 标记笔
            val markerPanRes = if (status.enableMaker) R.drawable.ic_pen_mark_on
            else R.drawable.ic_pen_mark_off
            binding.viewMarkerPan.setImageResource(markerPanRes)

            // 蒙版笔
            val maskPanRes = if (status.enableBackground) R.drawable.ic_pen_background_on
            else R.drawable.ic_pen_background_off
            binding.viewMaskPan.setImageResource(maskPanRes)
        }
    }

    private fun initAdapter() {
        // Twelve fixed color resource ids in display order; the adapter's click passes a value to
        // setPenColor.
        val list: MutableList<PenColorBean> = ArrayList()
        list.add(PenColorBean(R.color.pen_1))
        list.add(PenColorBean(R.color.pen_2))
        list.add(PenColorBean(R.color.pen_3))
        list.add(PenColorBean(R.color.pen_4))
        list.add(PenColorBean(R.color.pen_5))
        list.add(PenColorBean(R.color.pen_6))
        list.add(PenColorBean(R.color.pen_7))
        list.add(PenColorBean(R.color.pen_8))
        list.add(PenColorBean(R.color.pen_9))
        list.add(PenColorBean(R.color.pen_10))
        list.add(PenColorBean(R.color.pen_11))
        list.add(PenColorBean(R.color.pen_12))
        adapter = PenColorAdapter()
        binding.colorList.adapter = adapter
        adapter?.submitList(list)
    }

    private fun setListener() {
        //画笔粗细
        binding.popPenSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only the size label changes while dragging; the pen is updated once the thumb is
            // released.
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                val pan = progress.toString()
                binding.tvPanSize.text = pan
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // On release the size goes to the target pen info, is stored under
            // Constant.STROKE_SIZE as an Int, and is written to PenManagerKit.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val penSize = seekBar.progress
                // 改变画笔粗细
                val size = penSize.toFloat()
                PenManagerKit.getTargetPenInfo().size = size
                // 更新画笔配置
                SharedPreferencesUtil.put(this@PenPopupDialog.contentView.context, Constant.STROKE_SIZE, penSize)
                penDataStatus.value?.let {
                    it.size = size
                    PenManagerKit.setPenDataInfo(it)
                }
                // Assigning the LiveData again, even with the same object, dispatches it to the
                // observer so the views refresh.
                penDataStatus.value = penDataStatus.value?.also {
                    it.size = size
                }
                sendPenEvent()
            }
        })
        // 透明度
        binding.popPenAlphaSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val alpha = "${progress}%"
                binding.tvPanAlpha.text = alpha
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Progress 0 to 100 is scaled to 0 to 255, so 50 gives 255 × 0.5 = 127.5. The LiveData
            // is not reassigned here, so the observer does not run.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val penSize = seekBar.progress
                // 改变透明度
                penDataStatus.value?.let {
                    it.alphe = 255f * (penSize / 100f)
                    PenManagerKit.setPenDataInfo(it)
                }
                sendPenEvent()
            }
        })
        // 蒙版笔
        binding.viewMaskPan.setOnClickListener {
            onMaskPan()
        }
        // 标记笔
        binding.viewMarkerPan.setOnClickListener {
            onMarkerPan()
        }
        // AI 文本
        binding.viewMoreAiTextPan.setOnClickListener {
            onAiTextPen()
        }
        // 画笔压力
        binding.ivPressure.setOnClickListener {
            onPressurePen()
        }
        // AI 形状
        binding.ivShape.setOnClickListener {
            onAiShapePen()
        }
        // 高亮笔
        binding.ivHighlighter.setOnClickListener {
            // Flips enableHigh through updatePenDataInfo; the observer redraws the icon, and no
            // pen event is posted.
            penDataStatus.value = PenManagerKit.updatePenDataInfo {
                penDataStatus.value?.apply {
                    setEnableHighValue(!enableHigh)
                }
            }
        }
        // 简笔画
        binding.ivAutoDraw.setOnClickListener {
            onAiAutoDrawPen()
        }
        // 画笔抹杀
        binding.ivSmear.setOnClickListener {
            penDataStatus.value = PenManagerKit.updatePenDataInfo {
                penDataStatus.value?.apply {
                    setEnableSmearValue(!enableSmear)
                }
            }
        }
        // These toggles are hidden even though their listeners stay attached; among the AI options
        // only shape correction is shown.
        binding.ivSmear.visibility = View.GONE       // 画笔抹杀
        binding.ivHighlighter.visibility = View.GONE // 高亮笔
        binding.ivAutoDraw.visibility = View.GONE    // 简笔画
        binding.viewMoreAiTextPan.visibility = View.GONE    // AI 文本
        binding.ivShape.visibility = View.VISIBLE    // AI 形状

        //画笔类型切换
        binding.viewFine.setOnClickAndLongClick(
            onClick = { onFine() },
            onTouchDown = { _, _ -> },
            onLongClick = {
                EventBus.getDefault().post(MessageEvent.PenThresholdPopupEvent())
                dismiss()
            },
            onTouchUp = {}
        )
        binding.viewThick.setOnClickAndLongClick(
            onClick = { onThick() },
            onTouchDown = { _, _ -> },
            onLongClick = {
                EventBus.getDefault().post(MessageEvent.PenThresholdPopupEvent())
                dismiss()
            },
            onTouchUp = {}
        )
        // 画笔类型为默认画笔
        binding.penCenter.setOnClickListener {
            // Calls restoreDefPen only if shape, smear, highlighter, auto draw or text input is
            // on; otherwise the status is stored back unchanged.
            penDataStatus.value = PenManagerKit.updatePenDataInfo {
                penDataStatus.value?.apply {
                    if (enableShape || enableSmear || enableHigh || enableAutoDraw || enableInputText) {
                        restoreDefPen()
                    }
                }
            }
        }
        binding.colorPalette.setOnClickListener {
            // The palette is anchored to this panel's root view.
            colorPalettePopupDialog.showPop(binding.root)
        }
        adapter?.setOnItemClick {
            // A preset color hides the custom swatch that initDialog shows for palette picks.
            binding.ivColorPalette.visibility = View.GONE
            setPenColor(it)
        }
    }

    private fun onTouchMajor(it: Float) {
        // Shows the measured value through the "identifying" template with the number as its
        // argument.
        binding.touchValue.setLangString("identifying", "$it")
    }

    private fun onStartRecognition() {
        ToastUtils.showLong(LangKit.getString("start_identifying"))
        // Makes touchValue visible; onUpdateTouchRange hides it again once recognition ends.
        binding.touchValue.visibility = View.VISIBLE
        binding.touchValue.setLangString("start_identifying_about")
    }

    private fun onUpdateTouchRange(minValue: Float, maxValue: Float, scenario: PenType) {
        ToastUtils.showLong(LangKit.getString("identification_is_complete"))
        binding.touchValue.visibility = View.INVISIBLE
        // Passes the recognized min and max touch values to PenManagerKit for the given pen type.
        PenManagerKit.upDateTouchRange(minValue, maxValue, scenario)
    }

    /**
     * 设置画笔颜色
     */
    private fun setPenColor(color: Int) {
        // Branches on the pen type held by PenManagerKit, not on the LiveData copy. A fine pen
        // stores the value in color; any other type stores it in thickColor.
        when (PenManagerKit.getPenDataInfo().penType == PenType.TYPE_FINE) {
            true -> {
                // 是否是细粗笔
                penDataStatus.value = PenManagerKit.updatePenDataInfo {
                    penDataStatus.value?.apply {
                        this.color = color
                    }
                }
            }

            else -> {
                // 是否是粗笔模式
                penDataStatus.value = PenManagerKit.updatePenDataInfo {
                    penDataStatus.value?.apply {
                        this.thickColor = color
                    }
                }
            }
        }
        sendPenEvent()
    }

    /**
     * 细笔
     */
    private fun onFine() {
        // Switches to the fine pen and clears the five AI or extra modes if any is on; marker or
        // mask alone does not trigger restoreDefPen.
        penDataStatus.value = PenManagerKit.updatePenDataInfo {
            penDataStatus.value?.apply {
                penType = PenType.TYPE_FINE // 切换细笔
                if (enableShape || enableSmear || enableHigh || enableAutoDraw || enableInputText)
                    restoreDefPen()
            }
        }
        sendPenEvent()
    }

    /**
     * 粗笔
     */
    private fun onThick() {
        // Mirror of onFine for the thick pen with the same reset condition.
        penDataStatus.value = PenManagerKit.updatePenDataInfo {
            penDataStatus.value?.apply {
                penType = PenType.TYPE_THICK // 切换粗笔
                if (enableShape || enableSmear || enableHigh || enableAutoDraw || enableInputText)
                    restoreDefPen()
            }
        }
        sendPenEvent()
    }

    /**
     * 画笔类型为默认画笔
     */
    private fun onDefPan() {
        // Resets the category to DEF and posts the result; the toggles below use it when their
        // flag turns off.
        penDataStatus.value = PenManagerKit.updatePenDataInfo {
            penDataStatus.value?.apply {
                penCategory = PenCategory.TYPE_DEF
            }
        }
        sendPenEvent()
    }

    /**蒙版笔*/
    private fun onMaskPan() {
        // Sets category MASK and flips enableBackground. If it is now on, the event is posted as
        // is; otherwise onDefPan resets the category to DEF. For example, a first tap turns the
        // mask on, and a second tap turns it off and returns to DEF.
        penDataStatus.value = PenManagerKit.updatePenDataInfo {
            penDataStatus.value?.apply {
                penCategory = PenCategory.TYPE_MASK
                setEnableBackgroundValue(!enableBackground)
            }
        }
        if (penDataStatus.value?.enableBackground == true) {
            sendPenEvent()
        } else onDefPan()
    }

    /**标记笔*/
    private fun onMarkerPan() {
        // Same toggle pattern as the mask pen, using category MAKER and enableMaker.
        penDataStatus.value = PenManagerKit.updatePenDataInfo {
            penDataStatus.value?.apply {
                penCategory = PenCategory.TYPE_MAKER
                setEnableMakerValue(!enableMaker)
            }
        }
        if (penDataStatus.value?.enableMaker == true) {
            sendPenEvent()
        } else onDefPan()
    }

    /**简笔画*/
    private fun onAiAutoDrawPen() {
        // The AI toggles set category AI. Turning one on goes through setAiType instead of a plain
        // pen event, and turning it off falls back to DEF.
        penDataStatus.value = PenManagerKit.updatePenDataInfo {
            penDataStatus.value?.apply {
                penCategory = PenCategory.TYPE_AI
                setEnableAutoDrawValue(!enableAutoDraw)
            }
        }
        if (penDataStatus.value?.enableAutoDraw == true) {
            setAiType(AiType.TYPE_AI_AUTO_DRAW)
        } else onDefPan()
    }

    /**AI 文本*/
    private fun onAiTextPen() {
        penDataStatus.value = PenManagerKit.updatePenDataInfo {
            penDataStatus.value?.apply {
                penCategory = PenCategory.TYPE_AI
                setEnableInputTextValue(!enableInputText)
            }
        }
        if (penDataStatus.value?.enableInputText == true) {
            setAiType(AiType.TYPE_AI_OCR)
        } else onDefPan()
    }

    /**AI 形状*/
    private fun onAiShapePen() {
        penDataStatus.value = PenManagerKit.updatePenDataInfo {
            penDataStatus.value?.apply {
                penCategory = PenCategory.TYPE_AI
                setEnableShapeValue(!enableShape)
            }
        }
        if (penDataStatus.value?.enableShape == true) {
            setAiType(AiType.TYPE_AI_SHAPE)
        } else onDefPan()
    }

    // 画笔压力
    private fun onPressurePen() {
        // Flips pressure, copies it into the global isPressure (false if the status is null), then
        // calls onDefPan. Toggling pressure therefore also resets the category to DEF.
        penDataStatus.value = PenManagerKit.updatePenDataInfo {
            penDataStatus.value?.apply {
                setEnablePressureValue(!enablePressure)
            }
        }
        Constant.GlobalConstant.isPressure = penDataStatus.value?.enablePressure ?: false
        onDefPan()
    }

    /**
     * Records the AI type, posts the pen event, then posts SetAiAction with OCR as 0, SHAPE as 1
     * and AUTO_DRAW as 2. The when has no else, so a new AiType value must be mapped here before
     * the code compiles.
     */
    private fun setAiType(type: AiType) {
        PenManagerKit.changeAiType(type)
        sendPenEvent()
        EventBus.getDefault().post(MessageEvent.SetAiAction(
            when (type) {
                AiType.TYPE_AI_OCR -> 0
                AiType.TYPE_AI_SHAPE -> 1
                AiType.TYPE_AI_AUTO_DRAW -> 2
            }
        ))
    }

    // 发送画笔信息
    private fun sendPenEvent() {
        // Posts nothing when the status is null; each category is mapped to a fixed int for
        // PanEvent.
        penDataStatus.value?.let {
            val panType = when (it.penCategory) {
                PenCategory.TYPE_DEF -> 0
                PenCategory.TYPE_MAKER -> 13
                PenCategory.TYPE_MASK -> 16
                PenCategory.TYPE_AI -> 36
            }
            // A positive value is resolved as a color resource id. Packed colors with full alpha
            // are negative ints and pass through unchanged.
            val penColor = when (it.color > 0) {
                true -> ContextCompat.getColor(contentView.context, it.color)
                else -> it.color
            }
            EventBus.getDefault()
                .post(
                    MessageEvent.PanEvent(
                        penColor,
                        it.thickColor.toColor(),
                        it.size, // 画笔大小
                        it.alphe, // 画笔透明度
                        panType,
                        it.penType
                    )
                )
        }
    }

    private fun changePreView(color: Int, size: Float) {
        // The preview view draws a sample stroke from the converted color and raw size.
        binding.shapePreview.changeStatus(color.toColor(), size)
    }

    private fun changePenColor(value: Int, thickValue: Int) {
        // Both pen icons are tinted through toColor.
        binding.viewFine.setColorFilter(value.toColor())
        binding.viewThick.setColorFilter(thickValue.toColor())
    }

    override fun showPop(v: View) {
        // Works as a toggle: a tap on the anchor while the panel is open closes it.
        if (isShowing) {
            dismiss()
        } else {
            // Centers the popup over the anchor, e.g. width 500 and anchor width 100 give -250 +
            // 50 = -200. yOff lifts it above the anchor by the popup height, the anchor height and
            // 26 dp.
            val xOff = 0 - width / 2 + v.width / 2
            val yOff = 0 - height - v.height - getDp(26)
            PopupWindowCompat.showAsDropDown(this, v, xOff, yOff, Gravity.TOP)
        }
        // Runs in both branches, so the current pen is posted on close as well as on open.
        sendDefPenEvent()
    }

    override fun showLeft(v: View) {
        // Same resend as showPop after the base class positions the popup.
        super.showLeft(v)
        sendDefPenEvent()
    }

    override fun showRight(v: View) {
        super.showRight(v)
        sendDefPenEvent()
    }

    // 在线程池中发送当前画笔信息
    private fun sendDefPenEvent() {
        // sendPenEvent runs on a pool thread, so the post leaves the caller's thread and
        // subscribers get it according to their own EventBus thread mode.
        ThreadManager.getThreadPoolProxy().exeute {
            sendPenEvent()
        }
    }
}
