/*
 * Builds the lesson-generation settings form and keeps it in sync with LessonViewModel in both
 * directions. User edits flow out through the listeners that the setup methods wire up: radio
 * groups report the chosen text, spinners report a position, and checkboxes report a boolean, each
 * to a view-model setter. Changes flow back in once the view is attached: observeViewModel listens
 * to aiSettings, scrolls containerList to the affected control and applies the value through
 * gapTaskScheduler, skipping the work when the control already shows it. The topic text, the exit
 * action and the teacher-name read are handled through callbacks instead of through this view's
 * own widgets.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.ListPopupWindow
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.obnetec.screenadaptation.R.dimen
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.GapTaskScheduler
import com.obnetec.whiteboard.databinding.FloatingAiLessonViewBinding
import com.obnetec.whiteboard.ktx.toBooleanFlexible
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.CustomSpinnerAdapter
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.view.FlexboxRadioGroup
import com.google.android.flexbox.FlexboxLayout
import com.dorrivan.lang.kit.LangKit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * 课程生成视图类
 * 提供AI课程生成的用户界面，包括科目选择、年级设置、语言设置等功能
 *
 * @param context 上下文
 * @param viewModel 课程视图模型，包含课程生成相关的业务逻辑
 */
class LessonView constructor(
    context: Context,
    private val viewModel: LessonViewModel

) : FrameLayout(context) {
    /**
     * Inflated with attachToParent set to true, so the whole layout becomes the child of this
     * FrameLayout.
     */
    internal val binding = FloatingAiLessonViewBinding.inflate(LayoutInflater.from(context),this, true)
    /**
     * The topic text is held by the host, not by this view. If getUserInput is unset, the generate
     * button sends an empty topic. If setUserInput is unset, TOPIC updates are dropped.
     */
    var getUserInput: (() -> String)? = null
    var setUserInput: ((String) -> Unit)? = null
    /**
     * The adapters are kept as fields only so that onThemeChanged can call notifyDataSetChanged on
     * them and redraw the spinner items in the new colors.
     */
    var gradeadapter: CustomSpinnerAdapter? = null
    var languageadapter: CustomSpinnerAdapter? = null
    var pagecountdapter: CustomSpinnerAdapter? = null
    var imagecountadapter: CustomSpinnerAdapter? = null
    var timeapter: CustomSpinnerAdapter? = null


    /**
     * Exposed so that code outside this view can reach the teacher-name field and the generate
     * button directly.
     */
    val editTeacherName = binding.etTeacherName
    val btnGenerate = binding.btnGenerate
    /**
     * Invoked by the exit button. Nothing happens if the host never sets it.
     */
    var onExit: (() -> Unit)? = null

    init {
        // Makes the view fill whatever container it is added to.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // 设置退出按钮点击事件
        binding.btnExit.setOnClickListener {
            onExit?.invoke()
        }
        
        // 初始化各个UI组件
        setupSubjectSelection()  // 设置科目选择
        // Every control gets its initial value from the view model's current state before its
        // listener is attached. setupRadioGroup may still write a fallback value back to the view
        // model.
        setupGradeSpinner()      // 设置年级选择器
        setupLanguageSpinner()   // 设置语言选择器
        setupPageCountSpinner()  // 设置页数选择器
        setupDesiredOutcomeSelection()  // 设置期望结果选择
        setupCheckBoxes()        // 设置复选框
        setupImageCountSpinner() // 设置图片数量选择器
        setupStructSelection()   // 设置结构选择
        setupTimeSpinner()       // 设置时间选择器
        setupStanderSelection()  // 设置标准选择
        setupNewContentRadioGroup() // 设置新内容类型选择
        
        // 设置生成按钮点击事件
        binding.btnGenerate.setOnClickListener {
            // The topic is read before the network check, but it is only used once the check
            // passes.
            val userInput = getUserInput?.invoke() ?: ""
            // 检查网络状况
            if (!NetworkUtils.isConnected()){
                // The message text is looked up by key through LangKit, so it follows the app's
                // language setting. No generation request is made while offline.
                Toast.makeText(context, LangKit.getString("network_not_connection"),Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // After this call, the button's appearance is driven only by the generateStatus
            // observer, not by this click handler.
            viewModel.onStartLessonGen(userInput)
        }

        // A tap on blank space closes the soft keyboard and removes focus from the teacher-name
        // field, which is the only text input in this view.
        binding.root.setOnClickListener {
            KeyboardUtils.hideSoftInput(binding.root)       // 隐藏键盘
            binding.etTeacherName.clearFocus()  // 去除焦点
        }

        // The same dismissal is attached to clRoot, so taps that land on it also close the
        // keyboard.
        binding.clRoot.setOnClickListener {
            KeyboardUtils.hideSoftInput(binding.root)       // 隐藏键盘
            binding.etTeacherName.clearFocus()  // 去除焦点
        }

        // The view model pulls the teacher name when it needs it, reading the EditText at call
        // time. The field's text is never pushed on each edit.
        viewModel.setGetTeacherName {
            editTeacherName.text.toString()
        }
    }

    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow. It is null whenever the view
     * is detached.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Tasks submitted here run on the main dispatcher, because they scroll the list and change
     * widget state.
     */
    private val gapTaskScheduler = GapTaskScheduler(Dispatchers.Main)

    // 先滚动到目标视图，稍作延迟后再执行设置任务
    private fun applySetting(view: View, task: (suspend () -> Unit)) {
        // scrollTo uses absolute coordinates, so the list jumps to the target's top edge rather
        // than scrolling by an offset. view.top is measured from the target's own parent.
        gapTaskScheduler.submit {
            binding.containerList.scrollTo(0, view.top)
            // The task is suspendable, so waiting here does not block the main thread. The 100 ms
            // pause lets the scroll settle before the control changes.
            delay(100L)
            task()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Returns null when no owner has been set on this view tree. In that case observeViewModel
        // logs an error and no view-model updates reach the form.
        lifecycleOwner = findViewTreeLifecycleOwner()
        // Observation starts here, not in init, because a LifecycleOwner can only be found once
        // the view is in a window.
        observeViewModel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This only drops the reference. Observers registered in observeViewModel stay bound to
        // the owner's lifecycle, not to this view's attachment.
        lifecycleOwner = null
    }

    /**
     * 观察ViewModel中的状态变化
     */
    private fun observeViewModel() {
        // Copied to a local val so the null check smart-casts it for the observe calls below.
        val owner = lifecycleOwner
        if (owner == null) {
            LogUtils.e("LifecycleOwner is null")
            return
        }
        
        // 观察AI生成状态
        viewModel.generateStatus.observe(owner) { status ->
            setButtonStatus(status)
        }
        
        // 观察各种课程设置变化
        viewModel.aiSettings.observe(owner) { settingChanged ->
            when (settingChanged.setting) {
                // The current text is compared first, so an unchanged name causes neither a scroll
                // nor a setText, which would also move the cursor.
                LessonSettings.TEACHER_NAME -> {
                    // Radio-group settings such as SUBJECT have no pre-check, so they always
                    // scroll. updateFlexboxRadioGroupSelection then skips the check when the value
                    // is already selected.
                    if (binding.etTeacherName.text.toString() != settingChanged.value) {
                        applySetting(binding.etTeacherName) {
                            binding.etTeacherName.setText(settingChanged.value)
                        }
                    }
                }
                LessonSettings.SUBJECT -> {
                    applySetting(binding.fgSubject) {
                        updateFlexboxRadioGroupSelection(binding.fgSubject, settingChanged.value)
                    }
                }
                LessonSettings.TOPIC -> {
                    // The topic goes straight to the host's setter, without scrolling and without
                    // the scheduler.
                    if (getUserInput?.invoke() != settingChanged.value) {
                        setUserInput?.invoke(settingChanged.value)
                    }
                }
                LessonSettings.LANGUAGE -> {
                    // The view model maps the text to a spinner position. The positions match
                    // languageList, because that list fed the adapter.
                    val index = viewModel.findLanguageIndex(settingChanged.value)
                    if (binding.spinnerLanguage.selectedItemPosition != index) {
                        applySetting(binding.spinnerLanguage) {
                            // Any open dropdown is closed before the selection changes under it.
                            hildeSpinner(binding.spinnerLanguage)
                            // A changed selection also reaches the listener from
                            // setupLanguageSpinner, which reports the new position to setLanguage.
                            binding.spinnerLanguage.setSelection(index)
                        }
                    }
                }
                LessonSettings.LESSON_TIME -> {
                    // Same flow as LANGUAGE: text to index, compare, then close the dropdown and
                    // select.
                    val index = viewModel.findLessonTimeIndex(settingChanged.value)
                    if (binding.spinnerTime.selectedItemPosition != index) {
                        applySetting(binding.spinnerTime) {
                            hildeSpinner(binding.spinnerTime)
                            binding.spinnerTime.setSelection(index)
                        }
                    }
                }
                LessonSettings.GRADE -> {
                    // Same flow as LANGUAGE. The grade text is resolved against gradeList.
                    val index = viewModel.findGradeIndex(settingChanged.value)
                    if (binding.spinnerGrade.selectedItemPosition != index) {
                        applySetting(binding.spinnerGrade) {
                            hildeSpinner(binding.spinnerGrade)
                            binding.spinnerGrade.setSelection(index)
                        }
                    }
                }
                LessonSettings.DESIRE_OUTCOME -> {
                    applySetting(binding.fgDo) {
                        updateFlexboxRadioGroupSelection(binding.fgDo, settingChanged.value)
                    }
                }
                LessonSettings.LESSON_STRUCTURE -> {
                    applySetting(binding.fgStruct) {
                        updateFlexboxRadioGroupSelection(binding.fgStruct, settingChanged.value)
                    }
                }
                LessonSettings.STANDARDS -> {
                    applySetting(binding.fgStandards) {
                        updateFlexboxRadioGroupSelection(binding.fgStandards, settingChanged.value)
                    }
                }
                LessonSettings.TOTAL_PAGE -> {
                    // Page counts arrive as text. A non-numeric value such as "ten" becomes null
                    // before the index lookup.
                    val index = viewModel.findTotalPageIndex(settingChanged.value.toIntOrNull())
                    if (binding.spinnerPageCount.selectedItemPosition != index) {
                        applySetting(binding.spinnerPageCount) {
                            hildeSpinner(binding.spinnerPageCount)
                            binding.spinnerPageCount.setSelection(index)
                        }
                    }
                }
                LessonSettings.IMAGE_COUNT -> {
                    // Same numeric parsing as TOTAL_PAGE, resolved against imageCountList.
                    val index = viewModel.findImageCountIndex(settingChanged.value.toIntOrNull())
                    if (binding.spImageCount.selectedItemPosition != index) {
                        applySetting(binding.spImageCount) {
                            hildeSpinner(binding.spImageCount)
                            binding.spImageCount.setSelection(index)
                        }
                    }
                }
                LessonSettings.INCLUDE_VIDEO -> {
                    // The text is parsed with toBooleanFlexible both for the comparison and for
                    // the assignment. Setting isChecked then fires the listener from
                    // setupCheckBoxes, which calls setIncludeVideo.
                    if (binding.cbIncludeVideo.isChecked != settingChanged.value.toBooleanFlexible()) {
                        applySetting(binding.cbIncludeVideo) {
                            binding.cbIncludeVideo.isChecked = settingChanged.value.toBooleanFlexible()
                        }
                    }
                }
                LessonSettings.INCLUDE_IMAGE -> {
                    // Same pattern for images. The checkbox listener calls setIncludeImage.
                    if (binding.cbIncludeImage.isChecked != settingChanged.value.toBooleanFlexible()) {
                        applySetting(binding.cbIncludeImage) {
                            binding.cbIncludeImage.isChecked = settingChanged.value.toBooleanFlexible()
                        }
                    }
                }
                LessonSettings.INCLUDE_QUIZ -> {
                    // Same pattern for quizzes. The checkbox listener calls setIncludeQuiz.
                    if (binding.cbIncludeQuiz.isChecked != settingChanged.value.toBooleanFlexible()) {
                        applySetting(binding.cbIncludeQuiz) {
                            binding.cbIncludeQuiz.isChecked = settingChanged.value.toBooleanFlexible()
                        }
                    }
                }
                LessonSettings.INCLUDE_VOTE -> {
                    // Same pattern for votes. The checkbox listener calls setIncludeVote.
                    if (binding.cbIncludeVote.isChecked != settingChanged.value.toBooleanFlexible()) {
                        applySetting(binding.cbIncludeVote) {
                            binding.cbIncludeVote.isChecked = settingChanged.value.toBooleanFlexible()
                        }
                    }
                }
                LessonSettings.GENERATE_NEW -> {
                    // checkedRadioButtonId is -1 when nothing is checked. findViewById(-1) then
                    // yields null, so the null text differs from the value and the update goes
                    // ahead.
                    val selectedId = binding.fgNewContent.checkedRadioButtonId
                    val selectedRadioButton = binding.fgNewContent.findViewById<RadioButton>(selectedId)
                    if (selectedRadioButton?.text != settingChanged.value) {
                        applySetting(binding.fgNewContent) {
                            // Matching here is by button text, although user changes in this group
                            // are reported to setNewContentType as a child index.
                            updateFlexboxRadioGroupSelection(binding.fgNewContent, settingChanged.value)
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置科目选择
     */
    private fun setupSubjectSelection() {
        // The subject buttons are built from subjectList. ucSubject is the initial choice, and
        // each later pick is saved through setSubject.
        val subjects = viewModel.subjectList
        setupRadioGroup(
            subjects,
            binding.fgSubject,
            viewModel.ucSubject,
            viewModel::setSubject
        )
    }

    /**
     * 设置年级选择器
     */
    private fun setupGradeSpinner() {
        // Each spinner row is inflated from view_generate_spinner_item with text from gradeList.
        // The row positions are what setGrade receives.
        gradeadapter = CustomSpinnerAdapter(context, viewModel.gradeList, R.layout.view_generate_spinner_item)
        binding.spinnerGrade.adapter = gradeadapter
        
        // 设置默认选中项
        binding.spinnerGrade.setSelection(viewModel.findGradeIndex(viewModel.ucGrade))
        // The listener is attached after the default selection is set. It reports a position,
        // which setGrade maps back to a grade.
        binding.spinnerGrade.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.setGrade(position)
            }

            // When nothing is selected, nothing is called, so the view model keeps its last grade.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

    }

    /**
     * 设置语言选择器
     */
    private fun setupLanguageSpinner() {
        // Language rows come from languageList. Positions line up with findLanguageIndex and
        // setLanguage.
        languageadapter = CustomSpinnerAdapter(context, viewModel.languageList, R.layout.view_generate_spinner_item)
        binding.spinnerLanguage.adapter = languageadapter
        
        // 设置默认选中项
        binding.spinnerLanguage.setSelection(viewModel.findLanguageIndex(viewModel.ucLanguage))
        // The listener reports the chosen row position to setLanguage.
        binding.spinnerLanguage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.setLanguage(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * 设置页面数量选择器
     */
    private fun setupPageCountSpinner() {
        // totalPageList holds numbers, converted to strings for display only. Index i still refers
        // to totalPageList[i] when setTotalPage receives it.
        pagecountdapter = CustomSpinnerAdapter(context, viewModel.totalPageList.map { it.toString() }, R.layout.view_generate_spinner_item)
        binding.spinnerPageCount.adapter = pagecountdapter
        
        // 设置默认选中项
        binding.spinnerPageCount.setSelection(viewModel.findTotalPageIndex(viewModel.ucTotalPage))
        // The listener reports the row position to setTotalPage, not the displayed number.
        binding.spinnerPageCount.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.setTotalPage(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * 设置图片数量选择器
     */
    private fun setupImageCountSpinner() {
        // Built the same way as the page-count spinner, from imageCountList.
        imagecountadapter = CustomSpinnerAdapter(context, viewModel.imageCountList.map { it.toString() }, R.layout.view_generate_spinner_item)
        binding.spImageCount.adapter = imagecountadapter
        
        // 设置默认选中项
        binding.spImageCount.setSelection(viewModel.findImageCountIndex(viewModel.ucImageCount))
        // The listener reports the row position to setImageCount.
        binding.spImageCount.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.setImageCount(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * 设置时间选择器
     */
    private fun setupTimeSpinner() {
        // Time rows come from timeList. Positions are shared with findLessonTimeIndex and setTime.
        timeapter = CustomSpinnerAdapter(context, viewModel.timeList, R.layout.view_generate_spinner_item)
        binding.spinnerTime.adapter = timeapter
        
        // 设置默认选中项
        binding.spinnerTime.setSelection(viewModel.findLessonTimeIndex(viewModel.ucLessonTime))
        // The listener reports the row position to setTime.
        binding.spinnerTime.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.setTime(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * 设置期望结果选择
     */
    private fun setupDesiredOutcomeSelection() {
        // Desired-outcome buttons are built from desiredOutcomeList, with ucDesireOutcome as the
        // initial choice and setDesiredOutcome as the save function.
        val desiredOutcome = viewModel.desiredOutcomeList
        setupRadioGroup(
            desiredOutcome,
            binding.fgDo,
            viewModel.ucDesireOutcome, viewModel::setDesiredOutcome
        )
    }

    /**
     * 设置结构选择
     */
    private fun setupStructSelection() {
        // Structure buttons are built from structureList. Later picks are saved through
        // setStructure.
        val struct = viewModel.structureList
        setupRadioGroup(
            struct,
            binding.fgStruct,
            viewModel.ucLessonStructure,
            viewModel::setStructure
        )
    }

    /**
     * 设置标准选择
     */
    private fun setupStanderSelection() {
        // Standards buttons are built from standerList. Later picks are saved through
        // setStandards.
        val standers = viewModel.standerList
        setupRadioGroup(
            standers,
            binding.fgStandards, viewModel.ucStandards, viewModel::setStandards
        )
    }

    /**
     * 设置复选框
     */
    private fun setupCheckBoxes() {
        // 设置视频包含选项
        binding.cbIncludeVideo.isChecked = viewModel.ucIncludeVideo
        // isChecked is set before the listener exists, so restoring the initial state does not
        // call back into the view model.
        binding.cbIncludeVideo.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setIncludeVideo(isChecked)
        }

        // 设置测验包含选项
        binding.cbIncludeQuiz.isChecked = viewModel.ucIncludeQuiz
        // The quiz checkbox uses the same order: initial state first, then the listener.
        binding.cbIncludeQuiz.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setIncludeQuiz(isChecked)
        }

        // 设置图片包含选项
        binding.cbIncludeImage.isChecked = viewModel.ucIncludeImage
        // The image checkbox uses the same order: initial state first, then the listener.
        binding.cbIncludeImage.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setIncludeImage(isChecked)
        }

        // 设置投票包含选项
        binding.cbIncludeVote.isChecked = viewModel.ucIncludeVote
        // The vote checkbox uses the same order: initial state first, then the listener.
        binding.cbIncludeVote.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setIncludeVote(isChecked)
        }
    }

    /**
     * 设置新内容单选按钮组
     */
    private fun setupNewContentRadioGroup() {
        // 设置初始选中项
        val defType = viewModel.ucGenerateNew.ordinal
        // The enum ordinal is used as a child index, so the order of the layout's children has to
        // follow the enum. An ordinal past the last child leaves nothing checked.
        if (defType < binding.fgNewContent.childCount) {
            // If the child has no id, the fallback -1 is passed to check.
            binding.fgNewContent.check(binding.fgNewContent.getChildAt(defType)?.id ?: -1)
        }

        // 设置监听器
        binding.fgNewContent.setOnCheckedChangeListener(object : FlexboxRadioGroup.OnCheckedChangeListener {
            // The checked id is turned back into the child's position. For example, with children
            // [create, append], checking the second one sends 1.
            override fun onCheckedChanged(group: FlexboxRadioGroup, checkedId: Int) {
                // 找到选中按钮在父容器中的索引
                var selectedIndex = -1
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i)
                    if (child is RadioButton && child.id == checkedId) {
                        selectedIndex = i
                        break
                    }
                }

                // 如果找到对应索引，则调用viewModel更新
                if (selectedIndex != -1) {
                    // Only RadioButton children are counted as matches, but the index still counts
                    // every child before them.
                    viewModel.setNewContentType(selectedIndex)
                }else {
                    // If the id matches no button (for example -1 after the selection is cleared),
                    // type 0 is sent.
                    viewModel.setNewContentType(0)
                }
            }
        })
    }

    /**
     * 设置单选按钮组
     *
     * @param dataArray 数据数组
     * @param radioGroup 单选按钮组
     * @param defData 默认选中的数据
     * @param saveData 数据保存函数
     */
    @SuppressLint("ResourceType")
    private fun setupRadioGroup(dataArray: List<String>, radioGroup: FlexboxRadioGroup, defData: String, saveData: (String) -> Unit) {
        // Existing children are cleared first, so rebuilding a group does not duplicate its
        // buttons.
        radioGroup.removeAllViews()
        var defRadioButtonId = -1
        dataArray.forEach { data ->
            val rb = RadioButton(context)
            rb.text = data
            // Each button needs a unique id, because checking and the checked-change callback both
            // work by id.
            rb.id = View.generateViewId()
            rb.setBackgroundResource(R.drawable.floating_ai_lesson_option_round_item_bg)
            // The radio circle is removed, so the selected state is shown only through the
            // background drawable and the text color state list.
            rb.buttonDrawable = null
            rb.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            rb.setPadding(rb.resources.getDimensionPixelSize(dimen.dp_5), 0, rb.resources.getDimensionPixelSize(dimen.dp_5), 0)
            rb.setTextColor(rb.context.getColorStateList(R.color.text_color_style))
            rb.textSize = 10f
            rb.isSingleLine = true
            // Each button is a pill that wraps its text, with a fixed dp_20 height, laid out by
            // the Flexbox parent.
            rb.layoutParams = FlexboxLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                rb.resources.getDimensionPixelSize(dimen.dp_20)
            )

            radioGroup.addView(rb)
            // If the list contains duplicate strings, the last matching button becomes the
            // default.
            if (data == defData) {
                defRadioButtonId = rb.id
            }
        }

        // When the default value is present, it is checked before the listener exists, so nothing
        // is saved back.
        if (defRadioButtonId != -1) {
            radioGroup.check(defRadioButtonId)
        } else {
            // Otherwise the first button is checked and its text is saved. For example, a default
            // of "Physics" with the list ["Math", "Art"] selects "Math" and calls
            // saveData("Math"). An empty list leaves the group empty and saves nothing.
            if (radioGroup.childCount != 0) {
                val selectId = radioGroup.getChildAt(0).id
                radioGroup.check(selectId)
                val selectedRadioButton = radioGroup.findViewById<RadioButton>(selectId)
                selectedRadioButton?.text?.let { selectedText ->
                    saveData(selectedText.toString())
                }
            }
        }
        
        // Attached last, so only later changes, by the user or by
        // updateFlexboxRadioGroupSelection, reach saveData.
        radioGroup.setOnCheckedChangeListener(object : FlexboxRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: FlexboxRadioGroup, checkedId: Int) {
                group.findViewById<RadioButton>(checkedId)?.text?.let { selectedText ->
                    saveData(selectedText.toString())
                }
            }
        })
    }

    /**
     * 更新单选按钮组的选择状态
     */
    private fun updateFlexboxRadioGroupSelection(radioGroup: FlexboxRadioGroup, stringValue: String?) {
        // A null value is ignored. A value that matches no button's text also leaves the current
        // selection as it is.
        if (stringValue == null) return

        for (i in 0 until radioGroup.childCount) {
            val child = radioGroup.getChildAt(i)
            if (child is RadioButton && child.text.toString() == stringValue) {
                // check is skipped for a button that is already checked. The loop stops at the
                // first button whose text matches.
                if (!child.isChecked) {
                    radioGroup.check(child.id)
                }
                break
            }
        }
    }

    /**
     * 隐藏Spinner下拉框
     */
    @SuppressLint("DiscouragedPrivateApi")
    private fun hildeSpinner(spinner: AppCompatSpinner) {
        // A spinner that is not on screen has no visible popup, so no reflection is done for it.
        if (!spinner.isShown) return
        
        // The spinner's internal popup is not public API, so it is reached through reflection on
        // getInternalPopup.
        val method = spinner.javaClass.getDeclaredMethod("getInternalPopup")
        method.isAccessible = true
        val popup = method.invoke(spinner)

        // A popup that is a ListPopupWindow is dismissed directly. Any other popup is searched for
        // an mPopup field holding a dialog.
        when (popup) {
            is ListPopupWindow -> {
                popup.dismiss()
            }
            else -> {
                if (popup != null) {
                    // 尝试获取mPopup字段
                    val clazz = popup.javaClass
                    val field = clazz.getDeclaredField("mPopup")
                    if (field != null) {
                        field.isAccessible = true
                        val mPopup = field.get(popup)
                        // Each of these dialog types is dismissed. Any other value in mPopup is
                        // left alone.
                        when (mPopup) {
                            is AlertDialog -> mPopup.dismiss()
                            is androidx.appcompat.app.AlertDialog -> mPopup.dismiss()
                            is Dialog -> mPopup.dismiss()
                        }
                    }
                }
            }
        }
    }




    /**
     * 设置按钮状态
     *
     * @param status 消息状态
     */
    private fun setButtonStatus(status: MessageStatus) {
        // SENT, SENDING and RECEIVING start the button's progress state. ERROR and STOP end it as
        // unsuccessful, and RECEIVED ends it as successful.
        when (status) {
            MessageStatus.SENT,
            MessageStatus.SENDING,
            MessageStatus.RECEIVING -> {
                binding.btnGenerate.start()
            }
            MessageStatus.ERROR,
                MessageStatus.STOP-> {
                binding.btnGenerate.complete(false)
            }
            MessageStatus.RECEIVED ->{
                binding.btnGenerate.complete(true)
            }
        }
    }

    /**
     * 主题变更时调用
     */
    fun onThemeChanged() {
        // 处理顶部列表布局背景
        binding.topList.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_lesson_option_item_group_bg)

        // 处理科目相关视图
        binding.tvSubject.setTextColor(context.getColor(R.color.text_color_style))
        // Backgrounds are re-read from resources rather than reused, so they pick up the drawables
        // for the new theme.
        binding.fgSubject.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_lesson_option_raw_bg)

        // 处理年级相关视图
        binding.navigateToGrade.setTextColor(context.getColor(R.color.text_color_style))

        // 处理语言相关视图
        binding.language.setTextColor(context.getColor(R.color.text_color_style))

        // 处理页面数量相关视图
        binding.pageCount.setTextColor(context.getColor(R.color.text_color_style))

        // 处理预期成果相关视图
        binding.desiredOutcome.setTextColor(context.getColor(R.color.text_color_style))
        // The outcome group gets the same row background as the subject group.
        binding.fgDo.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_lesson_option_raw_bg)

        // 处理课程内容相关视图
        binding.content.setTextColor(context.getColor(R.color.text_color_style))

        // 处理课程结构相关视图
        binding.topList3.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_lesson_option_item_group_bg)
        binding.structure.setTextColor(context.getColor(R.color.text_color_style))
        // Structure uses the grouped container background plus the row background for its button
        // group.
        binding.fgStruct.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_lesson_option_raw_bg)

        // 处理时间相关视图
        binding.time.setTextColor(context.getColor(R.color.text_color_style))

        // 处理教师相关视图
        binding.teacher.setTextColor(context.getColor(R.color.text_color_style))
        // The teacher field's background is reloaded with the same shape drawable used elsewhere
        // in the floating AI views.
        binding.etTeacherName.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_item_shape_bg)

        // 处理标准相关视图
        binding.rgStandards.setTextColor(context.getColor(R.color.text_color_style))
        // The standards group gets the same row background as the other radio groups.
        binding.fgStandards.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_lesson_option_raw_bg)

        // 处理新内容相关视图
        binding.fgNewContent.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_lesson_option_raw_bg)

        // 处理创建和重置按钮
        binding.createResetCanvas.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_lesson_option_round_item_bg)
        // The create/reset option is styled like the generated radio buttons: a round item
        // background and the text_color_style colors.
        binding.createResetCanvas.setTextColor(context.getColor(R.color.text_color_style))

        // 处理画布结束追加按钮
        binding.canvasEndAppend.background = AppCompatResources.getDrawable(context, R.drawable.floating_ai_lesson_option_round_item_bg)
        // The append option gets the same round-item styling as the create/reset option.
        binding.canvasEndAppend.setTextColor(context.getColor(R.color.text_color_style))

        // 处理生成按钮
        binding.btnGenerate.setBackgroundColor(context.getColor(R.color.answer_correct_tips_text_color))

        // 处理自定义组件
        binding.fgSubject.onThemeChanged()
        // Each FlexboxRadioGroup restyles its own children. The buttons built in setupRadioGroup
        // are not reset here.
        binding.fgDo.onThemeChanged()
        binding.fgStruct.onThemeChanged()
        binding.fgStandards.onThemeChanged()
        binding.fgNewContent.onThemeChanged()

        // 处理各个Spinner
        gradeadapter?.notifyDataSetChanged()
        // Together with the grade adapter, every spinner adapter is notified so that its rows are
        // rebound under the new theme.
        languageadapter?.notifyDataSetChanged()
        pagecountdapter?.notifyDataSetChanged()
        imagecountadapter?.notifyDataSetChanged()
        timeapter?.notifyDataSetChanged()
    }
}
