package com.obnetec.umind.ktx

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.util.Locale

fun Context.sendBroadcast(action: String, extras: Bundle?) {
    val intent = Intent(action)
    extras?.let { intent.putExtras(it) }
    sendBroadcast(intent)
}

/** Opens the link in the browser. */
fun Context.openLink(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** The language code of the locale, e.g. "zh". */
fun getDeviceLanguage(locale: Locale): String = locale.language

/** English's language code, the default to translate from; the locale is not consulted. */
fun getLangEn(@Suppress("UNUSED_PARAMETER") locale: Locale): String = Locale.ENGLISH.language
