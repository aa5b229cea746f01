package com.obnetec.umind.ktx

import android.widget.TextView
import com.dorrivan.lang.kit.LangKit

/** Shows the text of key in the app's language, followed by args when given. */
fun TextView.setLangString(key: String, vararg args: String) {
    text = (listOf(LangKit.getString(key)) + args).joinToString(" ")
}
