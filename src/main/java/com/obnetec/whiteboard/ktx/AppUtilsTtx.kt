package com.obnetec.whiteboard.ktx

import android.content.Intent
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils

/** Starts the companion apps of the board. */
object AppUtilsTtx {

    fun launchApp(pkg: String) {
        AppUtils.launchApp(pkg)
    }

    /** Starts [pkg]'s launcher activity with one string extra. */
    fun launchDefApp(pkg: String, key: String, value: String) {
        val intent = Utils.getApp().packageManager.getLaunchIntentForPackage(pkg) ?: return
        intent.putExtra(key, value)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        Utils.getApp().startActivity(intent)
    }
}
