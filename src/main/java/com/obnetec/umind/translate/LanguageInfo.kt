package com.obnetec.umind.translate

import com.obnetec.umind.translate.TranslateViewModel.Language

/** A language of the list with the state of its model. */
data class LanguageInfo(val lang: Language, val type: LanguageType)
