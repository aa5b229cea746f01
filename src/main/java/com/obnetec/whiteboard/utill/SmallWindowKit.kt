package com.obnetec.whiteboard.utill

import android.content.Context
import android.content.Intent

/**
 * Starting companion apps (the office suite of the insert popup) by package name.
 */
object SmallWindowKit {
    /** The office suite's international build, tried first. */
    const val wps = "cn.wps.moffice_eng"

    /** The office suite's other build. */
    const val wps2 = "cn.wps.moffice"

    /** Starts the app's launcher activity; nothing happens when the app has none. */
    fun startAppByPackageName(context: Context, packageName: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
