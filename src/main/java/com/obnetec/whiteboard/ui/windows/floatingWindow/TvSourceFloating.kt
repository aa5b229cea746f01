/*
 * Fills the window with a TvView and hides the QR icon, since there is no link to share. load asks
 * the TV input service for its inputs and tunes the first passthrough input to its passthrough
 * channel. With no service or no such input, it shows a toast and leaves the view blank. onDestroy
 * resets the view.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.media.tv.TvInputManager
import android.media.tv.TvView
import android.widget.FrameLayout

/**
 * Window showing the first external TV input (HDMI/OPS) the device offers; with none it says so.
 */
class TvSourceFloating(context: Context) : AbsFloatingBase(context) {
    private val tvView = TvView(context)

    override fun initLayout(container: FrameLayout) {
        container.addView(tvView, FrameLayout.LayoutParams(-1, -1))
        setHideQrIcon()
    }

    override fun load() {
        setTitle("TV")
        // The safe cast yields null when the service is absent, which ends in the no-signal toast.
        val manager = context.getSystemService(Context.TV_INPUT_SERVICE) as? TvInputManager
        val input = manager?.tvInputList?.firstOrNull { it.isPassthroughInput }
        if (input == null) {
            showToastInView("No signal source")
            return
        }
        tvView.tune(input.id, android.media.tv.TvContract.buildChannelUriForPassthroughInput(input.id))
    }

    override fun min() {}

    override fun max() {}

    override suspend fun cut(): Bitmap? = com.blankj.utilcode.util.ImageUtils.view2Bitmap(tvView)

    override suspend fun onQrcodeLink(): String = ""

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onDestroy() {
        tvView.reset()
    }
}
