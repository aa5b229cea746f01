/*
 * Shows two spinners over all listed languages, preset to the view model's current source and
 * target. The user can swap the two choices. On confirm the picks are written to the view model,
 * their codes are saved through TranslatePanel, and a model download starts for any pick not on
 * the device. The view model arrives only through show and is not kept in the bundle, so a dialog
 * recreated by the system has none and closes at once.
 */
package com.obnetec.umind.translate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.obnetec.umind.R
import com.obnetec.umind.manager.select.actionmenu.TranslatePanel
import com.obnetec.umind.translate.TranslateViewModel.Language

/**
 * Chooses the languages selected text is translated from and to; the choice is kept for the next
 * start.
 */
class TranslateLanguageSettingsFragmentDialog : DialogFragment() {

    private var viewModel: TranslateViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_fragment_translate_language_setting, container, false)
        // Still returns the inflated view, since onCreateView must return one.
        val vm = viewModel ?: run {
            dismissAllowingStateLoss()
            return view
        }
        val languages = vm.languageList.value.orEmpty().map { it.lang }
        val source = view.findViewById<Spinner>(R.id.sourceLangSelector)
        val target = view.findViewById<Spinner>(R.id.targetLangSelector)
        listOf(source to vm.sourceLang.value, target to vm.targetLang.value).forEach { (spinner, lang) ->
            spinner.adapter = ArrayAdapter(requireContext(), R.layout.translate_spinner_dropdown_item, languages)
            // indexOf gives -1 when the language is null or not listed; the first item is then
            // selected.
            spinner.setSelection(languages.indexOf(lang).coerceAtLeast(0))
        }
        view.findViewById<View>(R.id.iv_switch).setOnClickListener {
            // Both spinners share the same language list, so swapping positions swaps the
            // languages.
            val s = source.selectedItemPosition
            source.setSelection(target.selectedItemPosition)
            target.setSelection(s)
        }
        view.findViewById<View>(R.id.btn_setting_local_cancel).setOnClickListener { dismiss() }
        // A chosen language whose model is not on the device starts its download.
        val download = { lang: Language ->
            if (vm.languageList.value?.any { it.lang == lang && it.type == LanguageType.Not } == true) {
                vm.onDownloadModel(lang)
            }
        }
        view.findViewById<View>(R.id.btn_setting_local_confrim).setOnClickListener {
            (source.selectedItem as? Language)?.let {
                vm.sourceLang.value = it
                TranslatePanel.saveTranslateSourceLang(it.code)
                download(it)
            }
            (target.selectedItem as? Language)?.let {
                vm.targetLang.value = it
                TranslatePanel.saveTranslateTargetLang(it.code)
                download(it)
            }
            dismiss()
        }
        return view
    }

    companion object {
        fun show(fragmentManager: FragmentManager, viewModel: TranslateViewModel) {
            TranslateLanguageSettingsFragmentDialog().apply {
                this.viewModel = viewModel
            }.show(fragmentManager, "TranslateLanguageSettingsFragmentDialog")
        }
    }
}
