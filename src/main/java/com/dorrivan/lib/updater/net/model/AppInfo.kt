package com.dorrivan.lib.updater.net.model

import android.content.Intent
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.Serializable
import kotlin.concurrent.thread

/**
 * An installable package as the update server describes it. The download lands at [path], named
 * after the MD5, so a finished earlier download is found again by [checkMd5].
 */
data class AppInfo(
    val md5: String,
    val url: String,
    val versionName: String,
    val name: String,
    val versionCode: Int = 0
) : Serializable {

    fun path(): String = File(File(Utils.getApp().cacheDir, "updater"), "${md5.lowercase()}.apk").path

    /** Calls back off the main thread with whether the file at [path] exists and has [md5]. */
    fun checkMd5(cb: (Boolean) -> Unit) {
        thread(name = "updater-md5") {
            val file = File(path())
            cb(file.isFile && EncryptUtils.encryptMD5File2String(file).equals(md5, true))
        }
    }

    /** Hands the downloaded package to the system installer. */
    fun install() {
        val app = Utils.getApp()
        val uri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", File(path()))
        app.startActivity(Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        })
    }
}
