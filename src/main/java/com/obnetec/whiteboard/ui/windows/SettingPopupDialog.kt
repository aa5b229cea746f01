/*
 * Builds a fixed-size settings popup whose checkboxes mirror stored boolean preferences and global
 * flags. On creation it inflates its view, loads the palm-eraser, finger-select and mistouch
 * values into both the checkboxes and Constant.GlobalConstant, then wires the click handlers. Each
 * checkbox handler writes its new checked state back to SharedPreferences and the matching global
 * flag, so the stored value and the in-memory flag stay in step. The other rows close the popup
 * and open a threshold dialog, flip the night mode, or post EventBus events for other code to
 * handle.
 */
package com.obnetec.whiteboard.ui.windows

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import com.obnetec.umind.base.night.NightLightSet
import com.obnetec.umind.base.night.NightMode
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.events.OpenTranslateSetting
import com.obnetec.umind.ktx.setLangString
import com.obnetec.umind.util.SharedPreferencesUtil
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindSettingPopViewBinding
import com.obnetec.whiteboard.ktx.dp

import org.greenrobot.eventbus.EventBus

class SettingPopupDialog(context: Context) : BasePopupWindow(context) {

    /**
     * Property initializers run before the init block, so binding already exists when init passes
     * binding.root to setPopupView.
     */
    private val binding = LayoutUmindSettingPopViewBinding.inflate(LayoutInflater.from(context),null,false)
    private var callBack : ((Int,Int) -> (Unit))? = null

    init {
        val width = 357.dp
        val height = 212.dp
        setPopupView(width,height,binding.root)
        initView()
        setListener()
    }

    private fun initView() {
        // Defaults differ: with nothing stored, palm eraser starts on while finger and mistouch
        // selection start off. Each value read here is also copied into GlobalConstant, so the
        // flags match the preferences before any click.
        val whileErase = SharedPreferencesUtil.get(contentView.context,Constant.WRITE_WHILE_ERASE,true) as Boolean
        binding.cbDraw01.isChecked = whileErase
        Constant.GlobalConstant.checkWriteWhileErase = whileErase

        val fingerSelect = SharedPreferencesUtil.get(contentView.context,Constant.FINGER_SELECT,false) as Boolean
        binding.cbFinger.isChecked = fingerSelect

        val mistoucch = SharedPreferencesUtil.get(contentView.context,Constant.MISTOUCH_SELECT,false) as Boolean
        binding.cbMistouch.isChecked = mistoucch

        Constant.GlobalConstant.fingerSelect = fingerSelect
        Constant.GlobalConstant.isMistoucch = mistoucch

        binding.cbLightNight.isChecked = NightLightSet.isNightMode()

        binding.tvTitle.setLangString("setting")
        binding.tvDraw1.setLangString("enable_palm_eraser")
        binding.tvThresholdValueSetting.setLangString("custom_threshold")
        binding.tvLightNight.setLangString("dark_theme")
        binding.tvMistouch.setLangString("enable_mistouch_select")
        binding.tvTranslationSetting.setLangString("custom_translation")
    }

    private fun setListener() {

        //设置擦除时书写
        binding.cbDraw01.setOnClickListener {
            // A CompoundButton toggles its checked state before its click listener runs, so the
            // handlers read the value the user just chose.
            setWriteWhileErase()
        }

        //设置指尖识别功能
        binding.cbFinger.setOnClickListener {
            setFingerSelect()

        }

        //设置阈值
        binding.viewThreshold.setOnClickListener {
            this.dismiss()
            openThresholdSetting()
        }

        //设置误触选择
        binding.cbMistouch.setOnClickListener {
            setMisTouchSelect()
        }

        binding.cbLightNight.setOnClickListener {
            // Chooses the opposite of the current mode, so an active night mode gives LIGHT. The
            // checkbox's own toggled state is not consulted.
            val nightMode = if (NightLightSet.isNightMode()) NightMode.LIGHT else NightMode.NIGHT
            NightLightSet.setNightMode(nightMode)
            this.dismiss()
        }

        binding.viewTranslation.setOnClickListener {
            // Unlike the other navigation rows, this one leaves the popup open.
            EventBus.getDefault().post(OpenTranslateSetting)
        }

        binding.viewBackground.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18))
            this.dismiss()
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun setThemeCallback(callback : (Int,Int) -> (Unit)) : SettingPopupDialog {
        this.callBack = callback
        return this
    }

    override fun showPop(v: View) {
        // Acts as a toggle, so calling it on an open popup closes it. When it opens, the popup is
        // centred with no offset, and v only supplies the window to attach to.
        if (isShowing) {
            dismiss()
        } else {
            showAtLocation(v, Gravity.CENTER, 0, 0)
        }
    }

    private fun openThresholdSetting() {
        val context = contentView.context
        ThresholdSettingDialog(context).show()
    }

    /**
     * 设置擦除时书写功能对应操作
     * */
    private fun setWriteWhileErase() {
        val fingerSelect = binding.cbDraw01.isChecked
        // Preference and global flag are written together, so a later initView reads the same
        // value the flag holds now.
        SharedPreferencesUtil.put(contentView.context,Constant.WRITE_WHILE_ERASE,fingerSelect)
        Constant.GlobalConstant.checkWriteWhileErase = fingerSelect
    }

    /**
     * 设置指尖识别对应操作
     * */
    private fun setFingerSelect() {

        val fingerSelect = binding.cbFinger.isChecked

        SharedPreferencesUtil.put(contentView.context, Constant.FINGER_SELECT, fingerSelect)

        Constant.GlobalConstant.fingerSelect = fingerSelect
    }

    /**
     * 设置防误触对应操作
     * */
   private fun setMisTouchSelect() {
       val fingerSelect = binding.cbMistouch.isChecked
       SharedPreferencesUtil.put(contentView.context, Constant.MISTOUCH_SELECT, fingerSelect)

       Constant.GlobalConstant.isMistoucch = fingerSelect
    }


}
