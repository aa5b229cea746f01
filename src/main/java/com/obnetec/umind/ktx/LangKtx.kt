package com.obnetec.umind.ktx

import android.widget.TextView
import com.dorrivan.lang.kit.LangKit

/** Shows the text of key in the app's language. */
fun TextView.setLangString(key: String) {
    text = LangKit.getString(key)
}
