/*
 * Edits the threshold ranges for fine pen, thick pen, finger and eraser, starting from
 * PenManagerKit.penManager.touchRange. Arming a detection button and pressing on touchInput
 * records samples into touchHistory and shows the running minMajor — maxMajor; confirm then writes
 * that range into the armed row's fields. Fields can also be typed in or changed by vertical
 * swipes, and each loss of focus reformats the field and runs checkThreshold. Saving needs
 * checkThreshold to pass and canSave to find no tip, no pending confirm and no armed detection;
 * collect then writes the fields back to touchRange and the whiteboard.
 */
package com.obnetec.whiteboard.ui.windows

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.obnetec.umind.R
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.ktx.touchSize
import com.obnetec.umind.mvvm.common.PenListData
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.umind.util.SharedPreferencesUtil
import com.obnetec.whiteboard.databinding.DialogThresholdSettingBinding
import com.obnetec.whiteboard.ktx.to1Decimal
import java.util.LinkedList
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

@SuppressLint("SetTextI18n")
class ThresholdSettingDialog(context: Context) : Dialog(context) {
    /**
     * Assigned in onCreate and read by every other method, so none of them, including the internal
     * ones, may be called before onCreate.
     */
    lateinit var binding: DialogThresholdSettingBinding
    /**
     * Samples from the current press on touchInput, in arrival order. Cleared on ACTION_DOWN and
     * read by the MOVE and UP handlers.
     */
    private val touchHistory = LinkedList<Float>()
    /**
     * The current detected range, shown in touchValue and used by onConfirmItem. Both being 0
     * means nothing was detected, and onDetecting and onConfirmItem reset both to 0.
     */
    private var minMajor = 0f
    private var maxMajor = 0f

    // 记录触摸点相对于窗口的初始偏移量
    private var initialX = 0
    private var initialY = 0
    /**
     * Raw screen position of the finger at ACTION_DOWN in onMove. Together with initialX/initialY
     * it turns later rawX/rawY values into window offsets.
     */
    private var initialTouchX = 0f
    private var initialTouchY = 0f

    // 计算触摸范围时丢弃的首尾采样数
    private var dropOffsetDown = 0
    /**
     * Both stay 0 in this class, so the MOVE and UP handlers measure over the whole touchHistory.
     */
    private var dropOffsetUp = 0
    /**
     * PenManagerKit.savePenState runs before the view exists, and onReset later reads
     * PenManagerKit.getSaveInfo. The fields are filled by initData before setListener attaches the
     * focus and swipe listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PenManagerKit.savePenState()
        binding = DialogThresholdSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        initData()
        setListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // Each field shows its touchRange value passed through to1Decimal. The eraser label's
        // format string receives an empty argument.
        val touchRange = PenManagerKit.penManager.touchRange
        //加载阈值设置数据
        binding.finePenThreshold.text = context.getString(R.string.fine_threshold_value)
        binding.thickPenThreshold.text = context.getString(R.string.thick_threshold_value)
        binding.eraserThreshold.text = context.getString(R.string.eraser_threshold_value, "")
        binding.btnFineReset.text = context.getString(R.string.reset)
        binding.btnThickReset.text = context.getString(R.string.reset)
        binding.btnFingerReset.text = context.getString(R.string.reset)
        binding.btnEraserReset.text = context.getString(R.string.reset)
        //赋值
        binding.eraserThresholdMin.setText(to1Decimal(touchRange.eraserRange).toString())

        binding.finePenThresholdMin.setText(to1Decimal(touchRange.baseMinFinePenRange).toString())
        binding.finePenThresholdMax.setText(to1Decimal(touchRange.baseMaxFinePenRange).toString())

        binding.thickPenThresholdMin.setText(to1Decimal(touchRange.baseMinThickPenRange).toString())
        binding.thickPenThresholdMax.setText(to1Decimal(touchRange.baseMaxThickPenRange).toString())

        binding.fingerThresholdMin.setText(to1Decimal(touchRange.baseMinFingerRange).toString())
        binding.fingerThresholdMax.setText(to1Decimal(touchRange.baseMaxFingerRange).toString())


    }

    /**
     * 根据 GlobalConstant.fingerSelect 设置 fingerThresholdLayout 的透明度
     */
    private fun initView() {
        // Width is set via getDp(580), and the attributes are assigned back so the window applies
        // the change.
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.width = getDp(580)
        window?.attributes = lp

        window?.setBackgroundDrawableResource(com.obnetec.whiteboard.R.drawable.setting_selection_background_shape)
        // When fingerSelect is false, the finger row's children are drawn at half alpha. Only
        // alpha changes here.
        val count = binding.fingerThresholdLayout.childCount
        for (i in 0 until count) {
            val child = binding.fingerThresholdLayout.getChildAt(i)
            if (Constant.GlobalConstant.fingerSelect) {
                child.alpha = 1f
            } else child.alpha = 0.5f
        }
        // Touches outside the window do not close the dialog; the cancel and save buttons call
        // dismiss.
        setCanceledOnTouchOutside(false)
        // Posted because tip has zero width and height until it is laid out. The pivot then sits
        // at its bottom centre.
        binding.tip.post {
            binding.tip.pivotX = binding.tip.width / 2f
            binding.tip.pivotY = binding.tip.height.toFloat()
            binding.tip.cameraDistance = context.resources.displayMetrics.density * 8000
        }
        binding.finePenThreshold.isSelected = true
        binding.btnFineDetection.isSelected = true
        binding.btnFineConfirm.isSelected = true

        binding.thickPenThreshold.isSelected = true
        binding.btnThickDetection.isSelected = true
        binding.btnThickConfirm.isSelected = true

        binding.fingerThreshold.isSelected = true
        binding.btnFingerDetection.isSelected = true
        binding.btnFingerConfirm.isSelected = true

        binding.eraserThreshold.isSelected = true
        binding.btnEraserDetection.isSelected = true
        binding.btnEraserConfirm.isSelected = true

        binding.tip.isSelected = true

        binding.popThresholdConfirm.isSelected = true
        binding.cancel.isSelected = true
        binding.confirm.isSelected = true


    }

    /*
        * 设置监听
        * */
    private fun setListener() {
        setOnShowListener {
        }
        // Tapping the background hides the keyboard and clears focus from every field. This fires
        // their focus listeners, which reformat the text and post checkThreshold.
        binding.root.setOnClickListener {
            KeyboardUtils.hideSoftInput(it)
            cleanFocus()
        }
        //拖动移动弹窗
        binding.threshold.setOnTouchListener { v, event ->
            onMove(v, event)
        }

        // checkThreshold runs first and shows its own tip on failure; when it fails, && skips
        // canSave. When a tip is visible, checkThreshold runs again after 2 s. The posted "finish
        // the detection" tip replaces the current text once this click returns.
        binding.popThresholdConfirm.setOnClickListener {
            if (checkThreshold() && canSave()) {
                collect()//收集数据
                // Called again after collect has written the new values into touchRange.
                PenManagerKit.savePenState()
                dismiss()
            } else {
                if (binding.tip.visibility == View.VISIBLE) binding.popThresholdConfirm.postDelayed({
                    checkThreshold()
                }, 2000)
                binding.tip.post { showTips("Please finish the detection first!") }
            }

        }
        binding.popThresholdCancel.setOnClickListener {
            dismiss()
        }
        // onConfirmItem writes the detected range into the armed row. Focus is cleared afterwards.
        binding.confirm.setOnClickListener {
            onConfirmItem()
            cleanFocus()
        }
        //取消按钮逻辑
        binding.cancel.setOnClickListener {
            // Disarms every detection button and hides confirm and cancel. minMajor/maxMajor are
            // left as they are until the next detection or press.
            resetDetectingAll()//将按钮的状态都刷新
            resetInputArea()
        }
        // 输入区域：按住=校准中，松开=校准完成
        binding.touchInput.setOnTouchListener { _, event ->
            return@setOnTouchListener when (event.action) {
                // Samples are recorded whether or not a detection button is armed; onConfirmItem
                // decides where they go. A new press starts a new sample set, with min and max
                // both equal to the first sample.
                MotionEvent.ACTION_DOWN -> {
                    touchHistory.clear()
                    // touchSize reads pointer 0, and getMajor rounds to two decimals, e.g. 3.456 →
                    // 3.46.
                    val touchSize = touchSize(event, 0)
                    val major = getMajor(touchSize)
                    touchHistory.add(major)
                    minMajor = to1Decimal(major)
                    maxMajor = to1Decimal(major)
                    freshMajorShow()
                    true
                }

                // Every sample is kept, and the range is recomputed over samples from index
                // dropOffsetDown onward, or over all of them while there are no more than
                // dropOffsetDown. With dropOffsetDown at 0 the else branch always runs, because
                // size is at least 1 after add.
                MotionEvent.ACTION_MOVE -> {
                    val touchSize = touchSize(event, 0)
                    val major = getMajor(touchSize)
                    touchHistory.add(major)
                    if (touchHistory.size <= dropOffsetDown) {
                        minMajor = touchHistory.minOrNull()?.let { to1Decimal(it) } ?: to1Decimal(major)
                        maxMajor = touchHistory.maxOrNull()?.let { to1Decimal(it) } ?: to1Decimal(major)
                    } else {
                        val toList = touchHistory.subList(dropOffsetDown, touchHistory.size).asIterable()
                        minMajor = to1Decimal(toList.minOrNull() ?: major)
                        maxMajor = to1Decimal(toList.maxOrNull() ?: major)
                    }
                    freshMajorShow()
                    true
                }

                // On release or cancel the range is taken over subList(dropOffsetUp, endIndex).
                // When more than dropOffsetDown + dropOffsetUp samples exist, endIndex drops
                // dropOffsetDown from the end: with 2 and 3 and ten samples this is subList(3, 8).
                // If there are too few samples or the slice is empty, the MOVE result stays.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (touchHistory.size >= dropOffsetDown + dropOffsetUp) {
                        val endIndex =
                            if (touchHistory.size > dropOffsetDown + dropOffsetUp) touchHistory.size - dropOffsetDown
                            else touchHistory.size
                        val toList = touchHistory.subList(dropOffsetUp, endIndex)
                            .takeIf { it.isNotEmpty() }
                        toList?.takeIf { it.isNotEmpty() }?.apply {
                            minMajor = to1Decimal(min())
                            maxMajor = to1Decimal(max())
                        }
                    }
                    freshMajorShow()
                    true
                }

                else -> true
            }
        }

        // 检测按钮
        binding.btnFineDetection.setOnClickListener { onDetecting(it) }
        binding.btnThickDetection.setOnClickListener { onDetecting(it) }
        binding.btnEraserDetection.setOnClickListener { onDetecting(it) }
        binding.btnFingerDetection.setOnClickListener { onDetecting(it) }
        // 重置按钮
        binding.btnFineReset.setOnClickListener {
            onReset(
                it
            )
        }
        binding.btnThickReset.setOnClickListener { onReset(it) }
        binding.btnFingerReset.setOnClickListener { onReset(it) }
        binding.btnEraserReset.setOnClickListener { onReset(it) }

        //阻力系数，用于操控变化的值的快慢 越大越慢
        swipe2ChangeValue(binding.finePenThresholdMin)
        swipe2ChangeValue(binding.finePenThresholdMax)
        swipe2ChangeValue(binding.thickPenThresholdMin)
        swipe2ChangeValue(binding.thickPenThresholdMax)
        swipe2ChangeValue(binding.fingerThresholdMin)
        swipe2ChangeValue(binding.fingerThresholdMax)
        swipe2ChangeValue(binding.eraserThresholdMin)

    }

    /**
     * Swaps the hint for the live range text, e.g. "1.2 — 3.4".
     */
    private fun freshMajorShow() {
        binding.touchInputAbout.visibility = View.GONE
        with(binding.touchValue) {
            visibility = View.VISIBLE
            text = "$minMajor — $maxMajor"
        }
    }

    /**
     * Clearing focus fires each field's focus listener, so a field being typed in is reformatted
     * and checked.
     */
    private fun cleanFocus() {
        binding.finePenThresholdMin.clearFocus()
        binding.finePenThresholdMax.clearFocus()
        binding.thickPenThresholdMin.clearFocus()
        binding.thickPenThresholdMax.clearFocus()
        binding.fingerThresholdMin.clearFocus()
        binding.fingerThresholdMax.clearFocus()
        binding.eraserThresholdMin.clearFocus()
    }


    /**
     * Returns false while a tip is visible, while confirm is shown (a detection was armed and
     * neither confirmed nor cancelled), or while any detection button's text equals the detecting
     * string. The button label itself serves as the armed state.
     */
    private fun canSave(): Boolean {
        if (binding.tip.visibility == View.VISIBLE || binding.confirm.visibility == View.VISIBLE) {
            return false
        }
        if (binding.btnFineDetection.text == context.getString(R.string.detecting)) return false
        if (binding.btnThickDetection.text == context.getString(R.string.detecting)) return false
        if (binding.btnFingerDetection.text == context.getString(R.string.detecting)) return false
        if (binding.btnEraserDetection.text == context.getString(R.string.detecting)) return false
        return true
    }

    /**
     * Text without a number is stored as 0. JUDGE_AREA is assigned before setThreshold receives
     * it. The eraser value is also stored in SharedPreferences under Constant.THRESHOLD.
     */
    private fun collect() {
        PenManagerKit.penManager.touchRange.baseMinFinePenRange =
            to1Decimal(binding.finePenThresholdMin.text)
        PenManagerKit.penManager.touchRange.baseMaxFinePenRange =
            to1Decimal(binding.finePenThresholdMax.text)
        PenManagerKit.penManager.touchRange.baseMinThickPenRange =
            to1Decimal(binding.thickPenThresholdMin.text)
        PenManagerKit.penManager.touchRange.baseMaxThickPenRange =
            to1Decimal(binding.thickPenThresholdMax.text)
        PenManagerKit.penManager.touchRange.baseMinFingerRange =
            to1Decimal(binding.fingerThresholdMin.text)
        PenManagerKit.penManager.touchRange.baseMaxFingerRange =
            to1Decimal(binding.fingerThresholdMax.text)
        PenManagerKit.penManager.touchRange.eraserRange = to1Decimal(binding.eraserThresholdMin.text)
        //将已经设置的阈值赋值给 Constant.JUDGE_AREA
        Constant.JUDGE_AREA = to1Decimal(binding.eraserThresholdMin.text)
        SharedPreferencesUtil.putThreshold(
            context,
            Constant.THRESHOLD, to1Decimal(binding.eraserThresholdMin.text)
        )
        Constant.GlobalConstant.whiteboard.setThreshold(Constant.JUDGE_AREA)

    }

    /*
        * 重置为最开始的状态
        * */
    private fun onReset(it: View?) {
        // If getSaveInfo returns null, the reset does nothing at all, not even clearing the input
        // area. Saved values are written with plain toString, not to1Decimal, and the focus
        // listener reformats them only when a field loses focus.
        val savePenState: PenListData = PenManagerKit.getSaveInfo() ?: return
        when (it) {
            binding.btnFineReset -> {
                binding.finePenThresholdMin.setText(
                    savePenState.touchRange.baseMinFinePenRange.toString())
                binding.finePenThresholdMax.setText(
                    savePenState.touchRange.baseMaxFinePenRange.toString())
            }

            binding.btnThickReset -> {
                binding.thickPenThresholdMin.setText(
                    savePenState.touchRange.baseMinThickPenRange.toString())
                binding.thickPenThresholdMax.setText(
                    savePenState.touchRange.baseMaxThickPenRange.toString())
            }

            binding.btnFingerReset -> {
                binding.fingerThresholdMin.setText(
                    savePenState.touchRange.baseMinFingerRange.toString())
                binding.fingerThresholdMax.setText(
                    savePenState.touchRange.baseMaxFingerRange.toString())
            }

            binding.btnEraserReset -> {
                binding.eraserThresholdMin.setText(
                    savePenState.touchRange.eraserRange.toString())
            }
        }
        // After restoring, that row's detection button is disarmed, confirm and cancel are hidden,
        // focus is cleared and any tip slides out.
        binding.touchValue.text = ""
        resetDetecting(it)//重置按钮的点击状态
        resetInputArea()//清空输入
        cleanFocus()
        hideTips()
    }

    /*
        * 重设按钮状态
        * */
    private fun resetDetecting(it: View?) {
        // Any of a row's detection, reset or confirm buttons maps to that row's detection button,
        // whose text goes back to detection. Null resets all rows, and any other view does
        // nothing. resetDetectingAll passes only non-null views, so it cannot recurse.
        when (it) {
            binding.btnFineDetection,
            binding.btnFineReset,
            binding.btnFineConfirm,
                -> {
                binding.btnFineDetection.text = context.getString(R.string.detection)
            }

            binding.btnThickDetection,
            binding.btnThickReset,
            binding.btnThickConfirm,
                -> {
                binding.btnThickDetection.text = context.getString(R.string.detection)
            }

            binding.btnFingerDetection,
            binding.btnFingerReset,
            binding.btnFingerConfirm,
                -> {
                binding.btnFingerDetection.text = context.getString(R.string.detection)
            }

            binding.btnEraserDetection,
            binding.btnEraserReset,
            binding.btnEraserConfirm,
                -> {
                binding.btnEraserDetection.text = context.getString(R.string.detection)
            }

            null -> resetDetectingAll()
        }
    }

    private fun resetDetectingAll() {
        resetDetecting(binding.btnFineDetection)
        resetDetecting(binding.btnThickDetection)
        resetDetecting(binding.btnEraserDetection)
        resetDetecting(binding.btnFingerDetection)
    }

    /**
     * Arms the clicked detection button and disarms the other three, so at most one reads
     * detecting. resetInputArea(true) then hides touchValue again, shows the hint and shows
     * confirm and cancel. Clearing the range makes a confirm without a new press report "No values
     * detected".
     */
    private fun onDetecting(view: View) {
        binding.btnFineDetection.text =
            context.getString(if ((binding.btnFineDetection.id == view.id)) R.string.detecting else R.string.detection)
        binding.btnThickDetection.text =
            context.getString(if ((binding.btnThickDetection.id == view.id)) R.string.detecting else R.string.detection)
        binding.btnEraserDetection.text =
            context.getString(if ((binding.btnEraserDetection.id == view.id)) R.string.detecting else R.string.detection)
        binding.btnFingerDetection.text =
            context.getString(if ((binding.btnFingerDetection.id == view.id)) R.string.detecting else R.string.detection)
        binding.touchValue.visibility = View.VISIBLE
        binding.touchValue.text = ""

        resetInputArea(true)
        cleanFocus()
        minMajor = 0f
        maxMajor = 0f
    }

    /*
     * 将检测到的 minMajor 和 maxMajor 写入当前正在检测的类别，
     * 与相邻类别的阈值不符合 A_Min >= B_Max、A_Max <= C_Min、擦除 >= 其余类别最大值 时给出提示
     * */
    private fun onConfirmItem() {
        // The branch is chosen by which detection button reads detecting. When both values are 0,
        // a blue tip is shown and nothing is written, but the clean-up below still runs.
        if (minMajor == 0f && maxMajor == 0f) {
            showTips("No values detected", Color.BLUE)
        } else if (context.getString(R.string.detecting) == binding.btnFineDetection.text) {
            // Min is clamped to at least 0 and max to at least min: minMajor 1.5 with maxMajor 1.2
            // gives 1.5 and 1.5.
            val fineMin = to1Decimal(0f.coerceAtLeast(minMajor))
            val fineMax = to1Decimal(fineMin.coerceAtLeast(maxMajor))
            binding.finePenThresholdMin.setText(fineMin.toString())
            binding.finePenThresholdMax.setText(fineMax.toString())

        } else if (context.getString(R.string.detecting) == binding.btnThickDetection.text) {
            // For the thick and finger rows, a violation only shows a tip and the values are
            // written anyway. If both checks fail, the second tip replaces the first. An empty
            // fine max field counts as 0, and an empty finger min field skips the second check.
            val fMax = to1Decimal(binding.finePenThresholdMax.text)
            if (minMajor < fMax) {//最小值不得小于精细笔最大值
                showTips("Thick MIN must be ≥ Fine MAX ($fMax)")
            }
            val fFMin = to1Decimal(binding.fingerThresholdMin.text)
            if (binding.fingerThresholdMin.text.isNotEmpty() && maxMajor > fFMin) {//最大值不得大于手指最小值
                showTips("Thick MAX must be ≤ Finger MIN ($fFMin)")
            }
            binding.thickPenThresholdMin.setText(to1Decimal(minMajor).toString())
            binding.thickPenThresholdMax.setText(to1Decimal(maxMajor).toString())
        } else if (context.getString(R.string.detecting) == binding.btnFingerDetection.text) {
            val tMax = to1Decimal(binding.thickPenThresholdMax.text)
            if (minMajor < tMax) {
                showTips("Finger MIN must be ≥ Thick MAX ($tMax)")
            }
            val eraserMin = to1Decimal(binding.eraserThresholdMin.text)
            if (binding.eraserThresholdMin.text.isNotEmpty() && maxMajor > eraserMin) {
                showTips("Finger MAX must be ≤ Eraser ($eraserMin)")
            }
            binding.fingerThresholdMin.setText(to1Decimal(minMajor).toString())
            binding.fingerThresholdMax.setText(to1Decimal(maxMajor).toString())

        } else if (context.getString(R.string.detecting) == binding.btnEraserDetection.text) {
            val tMax = to1Decimal(binding.fingerThresholdMax.text)
            val tM = to1Decimal(binding.thickPenThresholdMax.text)

            // The required value is the larger of finger max (when that field has text) and thick
            // max. E.g. with finger empty and thick max 8.0 the bound is 8.0, so maxMajor 7.5
            // shows a tip naming Thick MAX and is still written. Only maxMajor is used for the
            // eraser.
            val maxRange = max(if (binding.fingerThresholdMax.text.isNotEmpty()) tMax else 0f, tM)
            if (to1Decimal(maxMajor) < maxRange) {
                showTips("Eraser must be ≥ ${if (binding.fingerThresholdMax.text.isNotEmpty()) "Finger MAX (${tMax})" else "Thick MAX (${tM})"}")
            }
            binding.eraserThresholdMin.setText(to1Decimal(maxMajor).toString())

        } else {
            println("Nothing to change!")
        }
        // Runs after every branch. resetDetectingAll is posted, so it runs after the click
        // handler, including the cleanFocus the confirm listener calls next.
        resetInputArea()
        maxMajor = 0f
        minMajor = 0f
        binding.root.post { resetDetectingAll() }
    }

    /**
     * <code><pre>
     * 检查4个阈值范围。粗钢笔的最小值应该大于精钢笔的最大值，
     * 手指的最小值应该大于粗钢笔最大值，擦除阈值应不小于粗笔和手指的最大值。
     * 如果错误，显示错误信息
     *  </pre></code>
     */
    internal fun checkThreshold(): Boolean {
        // Each field is parsed with toFloatOrNull, and a field without a number counts as 0. The focus
        // listener in swipe2ChangeValue reformats fields to "%.1f" when they lose focus.
        val penTouchMin = to1Decimal(binding.finePenThresholdMin.text)//最小值
        // The checks run in a fixed order, and the first failure shows its tip and returns false.
        // Between rows, equal bounds pass, but each row's own max must be strictly greater than
        // its min.
        val finePenTouchRangeMax = to1Decimal(binding.finePenThresholdMax.text)
        val thickPenTouchRangeMin = to1Decimal(binding.thickPenThresholdMin.text)
        val thickPenTouchRangeMax = to1Decimal(binding.thickPenThresholdMax.text)
        val fingerTouchRangeMin = to1Decimal(binding.fingerThresholdMin.text)
        val fingerTouchRangeMax = to1Decimal(binding.fingerThresholdMax.text)
        val eraserRange = to1Decimal(binding.eraserThresholdMin.text)

        //所有的最小值都不应小于0
        if (penTouchMin < 0 || thickPenTouchRangeMin < 0 || fingerTouchRangeMin < 0 || eraserRange < 0) {
            showTips("All minimum values must be ≥0")
            return false
        }
        if (finePenTouchRangeMax <= penTouchMin) {
             showTips("Fine pen max must be greater than min")
            return false
        }
        if (thickPenTouchRangeMax <= thickPenTouchRangeMin) {
             showTips("Thick pen max must be greater than min")
            return false
        }
        //精细笔最大值不能大于粗钢笔最小值
        if (thickPenTouchRangeMin < 0 * penTouchMin + 1 * finePenTouchRangeMax) {
             // The 0 and 1 factors reduce the test to thickMin < fineMax, so fine max 2.0 with
             // thick min 2.0 passes.
             showTips("Thick MIN Threshold should be bigger than Fine MAX Threshold")
            return false
        }
        //粗钢笔最大值不能大于手指最小值
        if (thickPenTouchRangeMax > 1 * fingerTouchRangeMin + 0 * fingerTouchRangeMax) {
             showTips("Thick MAX Threshold should be smaller than Finger MIN Threshold")
            return false
        }
        if (fingerTouchRangeMax <= fingerTouchRangeMin) {
             showTips("Finger max must be greater than min")
            return false
        }

        //手指最小值不能小于粗钢笔最大值
        if (fingerTouchRangeMin < 0 * thickPenTouchRangeMin + 1 * thickPenTouchRangeMax) {
             showTips("Finger MIN Threshold should be bigger than Thick MAX Threshold")
            return false
        }

        //手指最大值不能大于擦除阈值，允许 10%的溢出
        if (fingerTouchRangeMax > eraserRange * 1.1) {
             // Finger max may exceed the eraser by up to 10 %: eraser 10.0 allows finger max up to
             // 11.0, and 11.2 fails.
             showTips("Finger MAX Threshold should be smaller than Eraser Threshold")
            return false
        }

        // The eraser must be at least thick MAX, and finger MAX within the 10 % allowance above,
        // whatever fingerSelect is. fingerSelect only chooses the wording of the tip.
        if (eraserRange < thickPenTouchRangeMax || eraserRange * 1.1 < fingerTouchRangeMax) {

            showTips(
                "Eraser Threshold should be bigger than ${
                    if (Constant.GlobalConstant.fingerSelect) {
                        "Finger"
                    } else "Thick"
                } MAX Threshold"
            )
            return false
        }
        // With duration 0 the slide-out still runs from a post, so the tip becomes INVISIBLE only
        // after this method returns.
        hideTips(0)
        return true
    }

    //重置输入区域，参数决定是否显示确认和取消按钮
    private fun resetInputArea(isShowConfirm: Boolean = false) {
        // Clears and hides the live range and shows the hint. Confirm and cancel appear only with
        // true, which only onDetecting passes.
        binding.touchValue.text = ""
        binding.touchValue.visibility = View.GONE
        binding.touchInputAbout.visibility = View.VISIBLE
        binding.confirm.visibility = if (isShowConfirm) View.VISIBLE else View.GONE
        binding.cancel.visibility = if (isShowConfirm) View.VISIBLE else View.GONE
    }

    /**
     * 显示提示信息（从下方滑入并自动隐藏）
     * @param content 提示文本内容
     * @param color 文字颜色（默认红色，可自定义）
     */
    private fun showTips(content: String, color: Int = Color.RED) {
        // Cancelling stops a running slide-out, whose end action would otherwise hide the new
        // text. Alpha and translation are reset because a cancelled animation leaves them
        // part-way. The pending auto-hide is removed before reposting, so each tip stays 5 s from
        // its latest show.
        binding.tip.animate().cancel()
        binding.tip.text = content
        binding.tip.setTextColor(color)
        binding.tip.visibility = View.VISIBLE
        binding.tip.alpha = 1f  // 先显示
        binding.tip.translationY = 0f

        // 定5秒后自动隐藏
        binding.tip.removeCallbacks(hideTipsRunnable)
        binding.tip.postDelayed(hideTipsRunnable, 5000)
    }

    /**
     * Initialised during construction, so it exists before any call made from onCreate onward.
     */
    private val hideTipsRunnable = Runnable { hideTips() }

    /**
     * The tip stays VISIBLE until the slide-out ends, so visibility checks in canSave and the save
     * listener made before then still see it.
     */
    private fun hideTips(duration: Long = 300) {
        slideOutToBottom(binding.tip, duration)
    }

    /**
     * 从底部滑入并同时渐显
     */
    private fun slideInFromBottom(view: View, duration: Long = 300) {
        view.post {
            // 初始状态：在底部且透明
            view.translationY = view.height.toFloat()
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(duration)
                .setInterpolator(DecelerateInterpolator())  // 快进慢出
                .start()
        }
    }

    /**
     * 滑出到底部并同时渐隐
     */
    private fun slideOutToBottom(view: View, duration: Long = 300) {
        // Posted so the view's height is known. The end action leaves the view INVISIBLE, which
        // keeps its layout space, and restores translation and alpha so the next show starts from
        // rest.
        view.post {
            view.animate()
                .translationY(view.height.toFloat())
                .alpha(0f)
                .setDuration(duration)
                .setInterpolator(AccelerateInterpolator())  // 慢进快出
                .withEndAction {
                    view.visibility = View.INVISIBLE
                    view.translationY = 0f
                    view.alpha = 1f  // 重置
                }
                .start()
        }
    }

    /**
     * 移动dialog
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun onMove(v: View, event: MotionEvent): Boolean {
        // Offsets use raw screen coordinates because the window moves under the finger, so
        // view-local coordinates would shift with it. DOWN, MOVE and UP return true, so the drag
        // handle consumes them; other actions return false.
        var isMove = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 记录按下时的触摸点坐标和窗口坐标
                initialTouchX = event.rawX
                initialTouchY = event.rawY
                // 获取当前窗口位置
                val params = window?.attributes
                initialX = params?.x ?: 0
                initialY = params?.y ?: 0
                isMove = true  //  开始接受拖动事件
            }

            MotionEvent.ACTION_MOVE -> {
                // 计算移动距离
                val deltaX = (event.rawX - initialTouchX).toInt()
                val deltaY = (event.rawY - initialTouchY).toInt()

                // 计算新的窗口位置
                val newX = initialX + deltaX
                val newY = initialY + deltaY

                // 获取屏幕尺寸
                val screenWidth = context.resources.displayMetrics.widthPixels
                val screenHeight = context.resources.displayMetrics.heightPixels

                // 获取窗口尺寸
                val windowWidth = binding.root.width
                val windowHeight = binding.root.height

                // 限制窗口不能完全移出屏幕
                val minVisibleWidth = windowWidth / 2  // 至少保留一半可见
                val minVisibleHeight = windowHeight / 2  // 至少保留一半可见

                // X is kept within [-windowWidth/2, screenWidth - windowWidth] and Y likewise.
                // E.g. with a 1920-pixel screen and a 1000-pixel root, X stays within -500..920.
                val constrainedX = newX.coerceAtMost(screenWidth - windowWidth)
                    .coerceAtLeast(-minVisibleWidth)
                val constrainedY = newY.coerceAtMost(screenHeight - windowHeight)
                    .coerceAtLeast(-minVisibleHeight)

                // 更新窗口位置
                val params = window?.attributes
                params?.x = constrainedX
                params?.y = constrainedY
                window?.attributes = params
                isMove = true
            }

            MotionEvent.ACTION_UP -> isMove = true
        }
        return isMove
    }

    /**
     * 通过滑动来改变输入框数字的动态效果，保证丝滑
     * @param editText 要处理的EditText
     * @param sensitivity 灵敏度（可调整），默认100
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun swipe2ChangeValue(editText: EditText, sensitivity: Float = 100f) {
        // onDown returns true so the detector keeps receiving the gesture. The touch listener
        // returns the detector's result, so the EditText's own handling runs only when that result
        // is false.
        val gestureDetector =
            GestureDetector(editText.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean = true

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    showKeyboard(editText)
                    return true
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // 已聚焦时交给输入框处理
                    if (editText.hasFocus()) return false
                    // distanceY is the previous Y minus the current Y, so dragging up increases
                    // the value. With sensitivity 100, a 50-pixel upward drag adds 0.5. The value
                    // never goes below 0 and is formatted with Locale.US so toFloatOrNull can
                    // parse it again.
                    val current = editText.text.toString().toFloatOrNull() ?: 0f
                    val value = (current + distanceY / sensitivity).coerceAtLeast(0f)
                    editText.setText(String.format(Locale.US, "%.1f", value))
                    return true
                }
            })

        editText.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
        // On focus loss the keyboard is hidden and the text is normalised to one decimal, at least
        // 0: "7" → "7.0", and "abc" or "-3" → "0.0". setText runs only when the text differs, and
        // checkThreshold is posted so it sees the new text.
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                hideKeyboard(v)
                val value: Float =
                    editText.text.toString().toFloatOrNull()?.coerceAtLeast(0f) ?: 0f
                val formattedText = String.format(Locale.US, "%.1f", value)
                if (editText.text.toString() != formattedText) {
                    (v as EditText).setText(formattedText)
                }
                binding.root.post { checkThreshold() }
            }
        }
    }


    /**
     * Text without a number becomes 0 before to1Decimal.
     */
    private fun String.to1Decimal(): Float {
        return to1Decimal(this.toFloatOrNull() ?: 0f)
    }

    private fun to1Decimal(text: Editable): Float {
        return text.toString().to1Decimal()
    }

    /**
     * Rounds to two decimals: 3.456 → 345.6 → 346 → 3.46.
     */
    private fun getMajor(touchMajor: Float) = (touchMajor * 100f).roundToInt() / 100f


    /**
     * 显示键盘
     */
    internal fun showKeyboard(view: View) {
        // The keyboard is requested only when focus was granted. Once a tap has focused a field
        // this way, scrolls on it return false and go to the EditText.
        if (view.requestFocus()) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * 隐藏键盘
     */
    private fun hideKeyboard(view: View) {
        // Uses the view's window token, so it closes the keyboard shown for the dialog window.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
