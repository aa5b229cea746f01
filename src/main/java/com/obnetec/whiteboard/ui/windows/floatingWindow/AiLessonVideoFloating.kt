/*
 * Shows one lesson video in a floating window. load titles the window with the topic, attaches the
 * platform media controls and starts playback once the player is prepared. Minimising or pausing
 * the window pauses the video, destroying it stops playback, and a snapshot is taken from the
 * player view. The QR link is the video address only when its scheme starts with "http", which
 * includes https; any other address, such as a local file, gives an empty link.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.MediaController
import com.obnetec.whiteboard.databinding.FloatingPlayerViewBinding

/**
 * Window playing a lesson video generated for [topic]; it stays pinned to the page it was made on.
 */
class AiLessonVideoFloating(private val uri: Uri, context: Context, private val topic: String) : AbsFloatingBase(context) {
    /**
     * Inflated without attaching, so initLayout is the one place the player joins the window's
     * container.
     */
    private val playerBinding = FloatingPlayerViewBinding.inflate(LayoutInflater.from(context), this, false)

    override fun initLayout(container: FrameLayout) {
        container.addView(playerBinding.root)
    }

    override fun load() {
        setTitle(topic)
        playerBinding.actionVideo.setMediaController(MediaController(context).also { it.setAnchorView(playerBinding.root) })
        playerBinding.actionVideo.setVideoURI(uri)
        playerBinding.actionVideo.setOnPreparedListener { playerBinding.actionVideo.start() }
    }

    override fun min() {
        playerBinding.actionVideo.pause()
    }

    override fun max() {}

    override suspend fun cut(): Bitmap? = com.blankj.utilcode.util.ImageUtils.view2Bitmap(playerBinding.root)

    override suspend fun onQrcodeLink(): String = if (uri.scheme?.startsWith("http") == true) uri.toString() else ""

    override fun onResume() {}

    override fun onPause() {
        playerBinding.actionVideo.pause()
    }

    override fun onStop() {}

    override fun onDestroy() {
        playerBinding.actionVideo.stopPlayback()
    }
}
