package com.obnetec.umind.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.ui.widget.view.SaveCallback
import com.obnetec.whiteboard.ui.widget.view.SaveTip
import com.obnetec.whiteboard.ui.widget.view.SaveTipOption
import com.obnetec.whiteboard.ui.widget.view.SaveType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The boxes in front of saving and quitting: the quit offer (Save / Quit), the confirm before a
 * board is opened, and the save form, which refuses an empty name.
 */
@RunWith(RobolectricTestRunner::class)
class SaveAndExitPromptTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun quitOfferAndOpenConfirmReportTheChosenButton() {
        val chosen = ArrayList<String>()
        ExitView().show(activity, object : ExitView.OnExitListener {
            override fun onClickSave(view: View) { chosen.add("save") }
            override fun onClickQuit() { chosen.add("quit") }
        })
        val exit = ShadowDialog.getLatestDialog()
        exit.findViewById<View>(com.obnetec.umind.R.id.pop_exit_save).performClick()
        assertFalse(exit.isShowing)

        OpenTipView().show(activity, "Notice", "Open?", "Yes", "Cancel", object : OpenTipView.OnOpenTipListener {
            override fun onClickSave(view: View) { chosen.add("open") }
            override fun onClickQuit() { chosen.add("keep") }
        })
        ShadowDialog.getLatestDialog().findViewById<View>(com.obnetec.umind.R.id.pop_exit_no).performClick()
        assertEquals(listOf("save", "keep"), chosen)
    }

    @Test
    fun saveFormRefusesAnEmptyName() {
        val saves = ArrayList<String>()
        val tip = SaveTip(activity, object : SaveCallback {
            override fun onSave(st: SaveType, fileName: String, fileDir: String, showInDir: Boolean) {
                saves.add("${st.javaClass.simpleName} $fileName $fileDir")
            }
            override fun onCancel() {}
        })
        val types = SaveType.SaveTypeBuilder.dzd(true, true).pdf(false, false).build()
        tip.option = SaveTipOption("Save", "board", "/tmp/boards", types as ArrayList<SaveType>, false)
        tip.show()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val name = popup.contentView.findViewById<EditText>(R.id.file_name)
        name.setText("")
        popup.contentView.findViewById<View>(R.id.confirm).performClick()
        assertTrue(saves.isEmpty())
        assertTrue(popup.isShowing)

        name.setText("lesson")
        popup.contentView.findViewById<View>(R.id.confirm).performClick()
        assertEquals(listOf("DZD lesson /tmp/boards"), saves)
        assertFalse(popup.isShowing)
    }
}
