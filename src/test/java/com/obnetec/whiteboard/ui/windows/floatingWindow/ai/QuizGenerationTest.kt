package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.GenerateQAView
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.GenerateQAViewModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui.qa.QaSettings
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
