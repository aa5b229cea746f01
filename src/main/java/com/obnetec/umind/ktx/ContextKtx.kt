package com.obnetec.umind.ktx

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.blankj.utilcode.util.Utils
import com.obnetec.whiteboard.constant.Constant
import java.util.Locale

fun Context.sendBroadcast(action: String, extras: Bundle?) {
    val intent = Intent(action)
    extras?.let { intent.putExtras(it) }
    sendBroadcast(intent)
}

/**
 * Opens the link in the browser plugin; when the plugin is not installed, hands its package name
 * to onNotInstalled instead.
 */
fun openLink(url: String, onNotInstalled: (String) -> Unit) {
    val app = Utils.getApp()
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        .setPackage(Constant.PLUG_BROWSER)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (intent.resolveActivity(app.packageManager) == null) {
        onNotInstalled(Constant.PLUG_BROWSER)
    } else {
        app.startActivity(intent)
    }
}

/** The language code of the locale, e.g. "zh". */
fun getDeviceLanguage(locale: Locale): String = locale.language

/** English's language code, the default to translate from; the locale is not consulted. */
fun getLangEn(@Suppress("UNUSED_PARAMETER") locale: Locale): String = Locale.ENGLISH.language
