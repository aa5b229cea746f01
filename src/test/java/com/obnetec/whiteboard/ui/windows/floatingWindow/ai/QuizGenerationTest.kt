package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.AnswerPreviewView
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.GenerateQAView
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.GenerateQAViewModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.QaSettings
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiEngine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuizGenerationTest {
    private fun waitFor(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun generatedQuizShowsOneCardPerQuestionWithAnswers() {
        AiStandin.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = GenerateQAView(activity)
        activity.setContentView(view)
        val vm = GenerateQAViewModel()
        view.onGenerate = { data ->
            data.content = "Fractions"
            vm.onGenerateQA(data, AiEngine.QwenDeepSeek())
        }
        vm.generateStatus.observeForever { view.setButtonStatus(it) }
        view.findViewById<AppCompatSpinner>(R.id.spinner_quantity).setSelection(2) // 5
        view.findViewById<AppCompatSpinner>(R.id.spinner_question_type).setSelection(5) // Mixed
        shadowOf(Looper.getMainLooper()).idle()
        view.btnGenerate.performClick()
        waitFor { vm.generateStatus.value == MessageStatus.RECEIVED }

        val questions = vm.topicDataList.value!!
        assertEquals(5, questions.size)
        assertEquals(listOf("Single Choice", "Multiple Choice", "True or False", "Fill in the Blank", "Essay"), questions.map { it.type })

        val preview = AnswerPreviewView(activity)
        activity.setContentView(preview)
        preview.setData(questions)
        preview.findViewById<android.view.View>(R.id.tv_answer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = preview.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(1000, 4000); list.layout(0, 0, 1000, 4000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("A", first.findViewById<android.widget.TextView>(R.id.tv_correct_answer).text.toString())
        assertEquals(android.view.View.VISIBLE, first.findViewById<android.view.View>(R.id.include_correct_answer).visibility)
        assertEquals(4, first.findViewById<RecyclerView>(R.id.options_container).adapter!!.itemCount)
    }

    @Test
    fun aiChosenSettingsReachTheFormIncludingTheLastOne() {
        AiStandin.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = GenerateQAView(activity)
        val vm = GenerateQAViewModel()
        vm.getPreParams = { view.getPreParams() }
        val chosen = mutableMapOf<QaSettings, String>()
        vm.settingCallback = { type, value -> chosen[type] = value }
        vm.onStartSettings("A Physics quiz on levers for Grade 8, Hard, 10 questions, Essay")
        waitFor { QaSettings.QUESTION_TYPE in chosen }

        assertEquals("Physics", chosen[QaSettings.SUBJECT])
        assertEquals("Grade 8", chosen[QaSettings.GRADE])
        assertEquals("Essay", chosen[QaSettings.QUESTION_TYPE])
    }
}
