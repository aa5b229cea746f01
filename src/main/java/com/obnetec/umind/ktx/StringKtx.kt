package com.obnetec.umind.ktx

/** True when the text has letters and none of them is lower case. */
fun isAllUpperCase(text: String): Boolean = text.any { it.isLetter() } && text.none { it.isLowerCase() }

/** True when the text has letters and none of them is upper case. */
fun isAllLowerCase(text: String): Boolean = text.any { it.isLetter() } && text.none { it.isUpperCase() }
