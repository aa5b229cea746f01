package com.obnetec.whiteboard.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obnetec.umind.R
import com.obnetec.umind.view.DazzleProgressDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The board's activities: every event posted on EventBus reaches [doMessageEvent] on the main
 * thread, queued behind the work in progress, so events posted while the screen is being built
 * arrive once it stands.
 */
open class BaseActivity : AppCompatActivity() {

    private var progress: DazzleProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        hideProgress()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onMessageEvent(event: Any) {
        doMessageEvent(event)
    }

    open fun doMessageEvent(event: Any) {
    }

    fun showProgress() {
        if (progress?.isShowing == true) return
        progress = DazzleProgressDialog.show(this, getString(R.string.loading), false, null)
    }

    fun hideProgress() {
        progress?.dismiss()
        progress = null
    }
}
