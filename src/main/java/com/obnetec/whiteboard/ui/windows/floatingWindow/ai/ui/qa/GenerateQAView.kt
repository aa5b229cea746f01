/*
 * A form for setting up question generation, built from six dropdowns (subject, level, grade,
 * language, quantity, question type) whose rows come from the lists in one GenerateQAData
 * instance. Picking a row passes its position to that object, and the generate button hands the
 * same object to onGenerate once the network check passes. onSetting works the other way: it turns
 * a text value into a row index and selects that row on screen, with a scroll and an
 * open-and-close of the dropdown run through GapTaskScheduler. TOPIC values go to setUserInput
 * instead. getPreParams writes a prompt that lists every setting key with its candidate rows and
 * asks for one "key value" line per setting. setButtonStatus moves the button through its progress
 * states and shows a click-blocking overlay while a request is sending.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.ListPopupWindow
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.NetworkUtils
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.GapTaskScheduler
import com.obnetec.whiteboard.databinding.FloatingAiQaGenerateViewBinding
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.dorrivan.lang.kit.LangKit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * JvmOverloads makes a two-argument constructor, so the view can be inflated from XML, where that
 * constructor is needed.
 */
class GenerateQAView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * attachToParent is true, so the layout's views become children of this ConstraintLayout and
     * no separate addView is needed.
     */
    private val binding = FloatingAiQaGenerateViewBinding.inflate(LayoutInflater.from(context),this,true)
    
    /**
     * Tasks given to this scheduler run on the main dispatcher, so the scrolling and spinner calls
     * in applySetting touch views on the UI thread.
     */
    private val gapTaskScheduler = GapTaskScheduler(Dispatchers.Main)
    /**
     * The single object shared by the spinner listeners, the onSetting lookups, getPreParams and
     * onGenerate; onGenerate receives this same reference, not a snapshot.
     */
    private var generateData:GenerateQAData = GenerateQAData()
    var onGenerate:((data:GenerateQAData)->Unit)? = null//点击生成按钮
    var setUserInput:((text:String)->Unit)? = null//设置输入框
    var btnGenerate = binding.btnGenerate

    /**
     * Kept as fields so setBackGround can call notifyDataSetChanged on each one after restyling.
     */
    var subjectadapter: CustomSpinnerAdapter? = null
    var leveladapter: CustomSpinnerAdapter? = null
    var gradeadapter: CustomSpinnerAdapter? = null
    var languageadapter: CustomSpinnerAdapter? = null
    var quantityadapter: CustomSpinnerAdapter? = null
    var questiontypeadapter: CustomSpinnerAdapter? = null
    init {
        // Each adapter wraps the matching list from generateData, so spinner position n is index n
        // of that list; onSetting's indexOf depends on this match.
        subjectadapter = CustomSpinnerAdapter(
            context,
            generateData.subjectList,
            R.layout.view_generate_spinner_item
        )
        leveladapter = CustomSpinnerAdapter(
            context,
            generateData.levelList,
            R.layout.view_generate_spinner_item
        )
        gradeadapter = CustomSpinnerAdapter(
            context,
            generateData.gradeList,
            R.layout.view_generate_spinner_item
        )
        languageadapter = CustomSpinnerAdapter(
            context,
            generateData.languageList,
            R.layout.view_generate_spinner_item
        )
        quantityadapter = CustomSpinnerAdapter(
            context,
            generateData.quantityList,
            R.layout.view_generate_spinner_item
        )
        questiontypeadapter = CustomSpinnerAdapter(
            context,
            generateData.questionTypeList,
            R.layout.view_generate_spinner_item
        )
        binding.spinnerSubject.adapter = subjectadapter
        binding.spinnerLevel.adapter = leveladapter
        binding.spinnerGrade.adapter = gradeadapter
        binding.spinnerLanguage.adapter = languageadapter
        binding.spinnerQuantity.adapter = quantityadapter
        binding.spinnerQuestionType.adapter = questiontypeadapter
        // Each spinner starts on its first row.
        binding.spinnerSubject.setSelection(0)
        binding.spinnerLevel.setSelection(0)
        binding.spinnerGrade.setSelection(0)
        binding.spinnerLanguage.setSelection(0)
        binding.spinnerQuantity.setSelection(0)
        binding.spinnerQuestionType.setSelection(0)
        // An empty listener still makes the overlay consume clicks, so when setButtonStatus shows
        // it, taps do not reach the controls beneath.
        binding.interceptClickView.setOnClickListener {
        }
        binding.spinnerSubject.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The row position goes straight into generateData; the return value is not used,
                // so the call matters only for what it does inside GenerateQAData.
                generateData.getSubject(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        binding.spinnerLevel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                generateData.getLevel(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.spinnerGrade.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                generateData.getGrade(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.spinnerQuantity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                generateData.getQuantity(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.spinnerLanguage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                generateData.getLanguage(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.spinnerQuestionType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                generateData.getQuestionType(position)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.btnGenerate.setOnClickListener {
            // When there is no connection the user gets a short toast and onGenerate is not
            // called, so callers never receive a request made offline.
            if (!NetworkUtils.isConnected()){
                Toast.makeText(context, LangKit.getString("network_not_connection"), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // If no handler is set, the tap does nothing after the network check.
            onGenerate?.invoke(generateData)
        }
    }

    /**
     * SENDING starts the button's progress state, RECEIVED and ERROR finish it as success or
     * failure, and every other status cancels it.
     */
    fun setButtonStatus(status: MessageStatus){
        when(status){
            MessageStatus.SENDING -> binding.btnGenerate.start()
            MessageStatus.RECEIVED -> binding.btnGenerate.complete(true)
            MessageStatus.ERROR -> binding.btnGenerate.complete(false)
            else -> binding.btnGenerate.cancel()
        }
        // The click-blocking overlay shows only while a request is sending, and is removed (GONE)
        // for every other status.
        val visible = status == MessageStatus.SENDING
        binding.interceptClickView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Values that do not exactly match an entry in the list are ignored without notice; for
     * example, if "Math" is not in subjectList, indexOf gives -1 and nothing changes.
     */
    fun onSetting(type: QaSettings, value: String){
        when(type){
            QaSettings.SUBJECT -> {
                val index = generateData.subjectList.indexOf(value)
                if (index != -1){
                    settingSpinner(index, binding.spinnerSubject)
                }
            }
            QaSettings.LEVEL -> {
               val index =  generateData.levelList.indexOf(value)
                if (index != -1){
                    settingSpinner(index, binding.spinnerLevel)
                }
            }
            QaSettings.GRADE -> {
                val index = generateData.gradeList.indexOf(value)
                if (index != -1){
                    settingSpinner(index, binding.spinnerGrade)
                }
            }
            QaSettings.LANGUAGE -> {
                val index = generateData.languageList.indexOf(value)
                if (index != -1){
                    settingSpinner(index, binding.spinnerLanguage)
                }
            }
            QaSettings.QUANTITY -> {
                val index = generateData.quantityList.indexOf(value)
                if (index != -1){
                    settingSpinner(index, binding.spinnerQuantity)
                }
            }
            QaSettings.QUESTION_TYPE -> {
                val index = generateData.questionTypeList.indexOf(value)
                if (index != -1){
                    settingSpinner(index, binding.spinnerQuestionType)
                }
            }
            QaSettings.TOPIC -> {
                // The topic has no spinner, so its text goes to whoever set setUserInput; if none
                // is set it is dropped.
                setUserInput?.invoke(value)
            }
        }
    }

    private fun settingSpinner(index:Int,spinner:AppCompatSpinner){
        // If the row is already selected, this returns before the scroll, delay and popup sequence
        // is scheduled.
        if (spinner.selectedItemPosition == index) return
        applySetting(spinner) {
            // 展开列表后选中目标项，再收起列表
            spinner.performClick()
            spinner.setSelection(index)
            hildeSpinner(spinner)
        }
    }

    /**
     * Each list is inserted with List.toString, so it appears as "[a, b, c]". The example lines
     * call first() on gradeList and subjectList, which throws NoSuchElementException if either is
     * empty. trimIndent removes the shared leading whitespace from the raw string.
     */
    fun getPreParams():String{
        return """
            上述内容是用户的教学话题内容或教学文件的描述。一般情况下该内容可以明确一个教学话题或准确的教学案例，如果该内容太短或不够明确，你自己需要对该话题进行补充后再执行下面的要求。
            下面是各设置项及候选条目，你需要根据当前的教学话题内容或教学文件内容从候选条目中选择最佳的一个候选条目。
            如果遇到很难确定的内容，你可以放弃该设置项，例如你觉得水平(${QaSettings.LEVEL.key})的设置项很难确定，那么你返回的内容里不要包含该设置项。
            ${QaSettings.TOPIC.key} 这里的话题内容：你需要根据附件内容的描述或用户输入的文字内容，如果教学话题内容是确切的，则详细阐明本次测试的具体内容和条件等细节。否则使用使用严谨的、教科书式的措辞，准确表述将要根据此内容进行课堂测试的题目内容。不能丢弃附件的细节。
            ${QaSettings.SUBJECT.key} ${generateData.subjectList}
            ${QaSettings.LEVEL.key} ${generateData.levelList}
            ${QaSettings.GRADE.key} ${generateData.gradeList}
            ${QaSettings.LANGUAGE.key} ${generateData.languageList}
            ${QaSettings.QUANTITY.key} ${generateData.quantityList}
            ${QaSettings.QUESTION_TYPE.key} ${generateData.questionTypeList}
            你返回的内容需要严格按照下面格式返回，每隔设置项占一行，注意不能返回任何其他与设置无关的信息。(示例)：
            ${QaSettings.GRADE.key} ${generateData.gradeList.first()}
            ${QaSettings.SUBJECT.key} ${generateData.subjectList.first()}
            (示例结束)
        """.trimIndent()
    }
    /**
     * The container is scrolled so the spinner's top is at the top of the visible area, then the
     * code waits 100 ms before running the task. Because the task is a suspend function, it runs
     * inside the scheduler's coroutine after that delay.
     */
    private fun applySetting(view:View, task: suspend () -> Unit){
        gapTaskScheduler.submit {
            //将触发位置滚动到顶部，也没有选择出现列表的滚动
            binding.containerList.scrollTo(0,view.top)
            delay(100)
            //触发弹出列表
            task()
        }
    }

    /**
     * Closes the dropdown the code opened earlier with performClick. The popup is not reachable
     * through a public method, so reflection is used on AppCompatSpinner.
     */
    @SuppressLint("PrivateApi")
    internal fun hildeSpinner(spinner: AppCompatSpinner) {
        // A spinner that is not on screen is skipped, so there is no popup to look up.
        if (!spinner.isShown) return
        // getDeclaredMethod throws NoSuchMethodException if the spinner class has no such method;
        // nothing here catches it.
        val getPopup =
            spinner.javaClass.getDeclaredMethod("getInternalPopup")
        getPopup.isAccessible = true
        val popup = getPopup.invoke(spinner)
        // A list-style popup can be dismissed directly, and a null popup means there is nothing to
        // close.
        when (popup) {
            is ListPopupWindow -> popup.dismiss()
            null -> {}
            else -> {
                // Any other popup type keeps its dialog in the field mPopup, which is read and
                // dismissed according to its dialog type. getDeclaredField throws if that field is
                // missing.
                popup.javaClass?.getDeclaredField("mPopup")?.run {
                    isAccessible = true
                    when (val p = get(popup)) {
                        is android.app.AlertDialog -> p.dismiss()
                        is androidx.appcompat.app.AlertDialog -> p.dismiss()
                        is Dialog -> p.dismiss()
                    }
                }
            }
        }
    }
    /**
     * Gives every label the same text color and every spinner the same edit-box background, then
     * recolors the generate button.
     */
    fun setBackGround(){
        binding.tvSubject.setTextColor(context.getColor(R.color.text_color_style))
        binding.spinnerSubject.background =
            AppCompatResources.getDrawable(context, R.drawable.shape_ai_edit_bg)

        binding.tvLevel.setTextColor(context.getColor(R.color.text_color_style))
        binding.spinnerLevel.background =
            AppCompatResources.getDrawable(context, R.drawable.shape_ai_edit_bg)

        binding.tvGrade.setTextColor(context.getColor(R.color.text_color_style))
        binding.spinnerGrade.background =
            AppCompatResources.getDrawable(context, R.drawable.shape_ai_edit_bg)

        binding.tvLanguage.setTextColor(context.getColor(R.color.text_color_style))
        binding.spinnerLanguage.background =
            AppCompatResources.getDrawable(context, R.drawable.shape_ai_edit_bg)

        binding.tvQuantity.setTextColor(context.getColor(R.color.text_color_style))
        binding.spinnerQuantity.background =
            AppCompatResources.getDrawable(context, R.drawable.shape_ai_edit_bg)

        binding.tvQuestionType.setTextColor(context.getColor(R.color.text_color_style))
        binding.spinnerQuestionType.background =
            AppCompatResources.getDrawable(context, R.drawable.shape_ai_edit_bg)

        binding.btnGenerate.setBackgroundColor(context.getColor(R.color.answer_correct_tips_text_color))
        // Tells each adapter its data changed so the spinner rows are rebuilt after the restyle.
        subjectadapter?.notifyDataSetChanged()
        leveladapter?.notifyDataSetChanged()
        gradeadapter?.notifyDataSetChanged()
        languageadapter?.notifyDataSetChanged()
        quantityadapter?.notifyDataSetChanged()
        questiontypeadapter?.notifyDataSetChanged()
    }

}
