/*
 * Shows a compact translation bar with back, source-language, target-language and switch controls,
 * anchored under a given screen rectangle. The current pair lives in langChange. Every value
 * posted there relabels both buttons and calls selectorShapeManager.onTranslate when the two
 * languages differ, so showDialog, the switch button and a chooser pick all translate through that
 * one observer. Tapping either language opens a shared ShapeActionChooseLang, and isFromLang
 * records which side the next pick updates. Dismissing the bar calls TranslatePanel.exit and then
 * onExitDialog.
 */
package com.obnetec.umind.manager.select.actionmenu.secondarymenu

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.MutableLiveData
import com.obnetec.umind.databinding.DialogShapeActionTranslationBinding
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.actionmenu.TranslatePanel
import com.obnetec.umind.translate.LanguageType

class ShapeActionTranslationDialog(
    val context: Context,
    private val selectorShapeManager: SelectorShapeManager,
) : PopupWindow(context) {
    private var isFromLang = false
    var onExitDialog: (() -> Unit)? = null

    private val binding =
        DialogShapeActionTranslationBinding.inflate(LayoutInflater.from(context), null, false)
    private lateinit var chooseLang: ShapeActionChooseLang
    private val langChange = MutableLiveData<TranslationChange>()

    init {
        isFocusable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = 24.getDp
        contentView = binding.root
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // initView must run before setListener, because setListener assigns to the lateinit
        // chooseLang.
        initView()
        setListener()
    }

    fun showDialog(view: View, rect: Rect) {
        showAtLocation(view, Gravity.NO_GRAVITY, rect.left, rect.bottom + 8.getDp)
        // Posting the stored pair after showing triggers the observer, so opening the bar
        // translates at once unless both languages match.
        langChange.value =
            TranslationChange(TranslatePanel.getFromLang(), TranslatePanel.getToLang())
    }

    private fun initView() {
        chooseLang = ShapeActionChooseLang(context)
    }

    private fun setListener() {
        binding.ivBack.setOnClickListener {
            TranslatePanel.backTranslate(selectorShapeManager)
        }
        binding.fromLang.setOnClickListener {
            onShowChoose(binding.fromLang)
            isFromLang = true
        }
        binding.toLang.setOnClickListener {
            onShowChoose(binding.toLang)
            isFromLang = false
        }
        binding.ivSwitch.setOnClickListener {
            // The pair from onSwitch is written to the view model's source and target and then
            // posted, which re-translates through the observer.
            val value = langChange.value?.onSwitch()
            TranslatePanel.vm?.sourceLang?.value = value?.fromLang
            TranslatePanel.vm?.targetLang?.value = value?.toLang
            langChange.value = value
        }
        // If TranslatePanel.onwer is null, setListener returns here, so the chooser callback and
        // the dismiss listener below are never set.
        langChange.observe(TranslatePanel.onwer ?: return) {
            binding.fromLang.text = "${it.fromLang}"
            binding.toLang.text = "${it.toLang}"
            if (it.fromLang != it.toLang) {
                selectorShapeManager.onTranslate()
            }
        }
        chooseLang.onClick = onClick@{
            // A language that is not downloaded only requests its model. The chooser marks the row
            // as Downloading itself, and the current pair stays unchanged.
            if (it.type == LanguageType.Not) {
                TranslatePanel.vm?.onDownloadModel(it.lang)
                return@onClick
            }
            if (isFromLang) {
                TranslatePanel.vm?.sourceLang?.value = it.lang
                TranslatePanel.saveTranslateSourceLang(it.lang.code)
                binding.fromLang.text = "${it.lang}"
                langChange.value =
                    TranslationChange(TranslatePanel.getFromLang(), TranslatePanel.getToLang())
            } else {
                TranslatePanel.vm?.targetLang?.value = it.lang
                TranslatePanel.saveTranslateTargetLang(it.lang.code)
                binding.toLang.text = "${it.lang}"
                // Posting the new pair re-runs the observer, which translates when the languages differ.
                langChange.value =
                    TranslationChange(TranslatePanel.getFromLang(), TranslatePanel.getToLang())
            }
        }
        setOnDismissListener {
            TranslatePanel.exit()
            onExitDialog?.invoke()
        }
    }

    private fun onShowChoose(view: View) {
        // Tapping a language button while the chooser is open closes it instead of opening it
        // again.
        if (chooseLang.isShowing) {
            chooseLang.dismiss()
            return
        }
        chooseLang.showDialog(selectorShapeManager.whiteboard, getRect(view))
    }

    private fun getRect(view: View): Rect {
        // Gives the view's screen bounds. For example, a 60x24 button at (100, 400) gives
        // Rect(100, 400, 160, 424), so the chooser opens at x 100, 8dp below y 424.
        val rect = IntArray(2)
        view.getLocationOnScreen(rect)
        return Rect(rect[0], rect[1], rect[0] + view.width, rect[1] + view.height)
    }
}
