/*
 * Lets the updater show its dialogs from the application context. Each companion entry point
 * starts this activity with the AppInfo, a mode string and the skip flags. onCreate reads them
 * back, calls the matching UpdaterKit dialog, and finishes the activity from that dialog's
 * callback.
 */
package com.dorrivan.lib.updater

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.Utils
import com.dorrivan.lib.updater.net.model.AppInfo

/**
 * A window of its own for the updater's dialogs when the app has none (UpdaterKit.hasWindow false):
 * it shows the asked-for dialog and finishes when that dialog is dismissed.
 */
class ProxyAct : AppCompatActivity() {

    companion object {
        private const val KEY_INFO = "info"
        private const val KEY_WHAT = "what"
        private const val KEY_SKIP_PROGRESS = "skipProgress"
        private const val KEY_SKIP_INSTALL_TIP = "skipInstallTip"

        fun showAppInfo(info: AppInfo, skipProgress: Boolean, skipInstallTip: Boolean) =
            start(info, "info") { putExtra(KEY_SKIP_PROGRESS, skipProgress).putExtra(KEY_SKIP_INSTALL_TIP, skipInstallTip) }

        fun showProgress(info: AppInfo, skipInstallTip: Boolean) =
            start(info, "progress") { putExtra(KEY_SKIP_INSTALL_TIP, skipInstallTip) }

        fun showStartInstall(info: AppInfo) = start(info, "install") {}

        private fun start(info: AppInfo, what: String, extras: Intent.() -> Unit) {
            val app = Utils.getApp()
            app.startActivity(Intent(app, ProxyAct::class.java).apply {
                // Needed because the start comes from the application context, not from an
                // activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // AppInfo travels as a Serializable extra and is read back the same way in
                // onCreate.
                putExtra(KEY_INFO, info)
                putExtra(KEY_WHAT, what)
                extras()
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val info = intent.getSerializableExtra(KEY_INFO) as? AppInfo ?: return finish()
        val skipInstallTip = intent.getBooleanExtra(KEY_SKIP_INSTALL_TIP, false)
        // Any mode other than "info" or "progress", including a missing one, falls through to the
        // install dialog.
        when (intent.getStringExtra(KEY_WHAT)) {
            "info" -> UpdaterKit.showAppInfo(info, intent.getBooleanExtra(KEY_SKIP_PROGRESS, false), skipInstallTip) { finish() }
            "progress" -> UpdaterKit.showStartProgress(info, skipInstallTip) { finish() }
            else -> UpdaterKit.showStartInstall(info) { finish() }
        }
    }
}
