package com.obnetec.umind.manager.select.actionmenu.secondarymenu

import com.obnetec.umind.translate.TranslateViewModel.Language

/** The language pair of the translation bar. */
data class TranslationChange(val fromLang: Language?, val toLang: Language?) {
    fun onSwitch(): TranslationChange = TranslationChange(toLang, fromLang)
}
