/*
 * Plays a local media file by path in a floating window, titled with the file name, and starts it
 * when the player is prepared. Minimising or pausing the window pauses playback, and destroying it
 * stops playback. For the QR code, the file is uploaded through ossServerUpdateFile, and the
 * suspended call resumes with the returned address, or with an empty string when the upload fails.
 * onUsbEvent closes the window on an eject only if the file can no longer be found, so a file on
 * other storage keeps playing.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.MediaController
import com.obnetec.whiteboard.databinding.FloatingPlayerViewBinding
import java.io.File
import kotlin.coroutines.resume

/**
 * Window playing a video or audio file with the platform player and its controls. When a USB
 * drive is ejected and the file is gone with it, the window closes.
 */
class MediaFloating(private val filePath: String, context: Context) : AbsFloatingBase(context) {
    private val playerBinding = FloatingPlayerViewBinding.inflate(LayoutInflater.from(context), this, false)

    override fun initLayout(container: FrameLayout) {
        container.addView(playerBinding.root)
    }

    override fun load() {
        setTitle(File(filePath).name)
        playerBinding.actionVideo.setMediaController(MediaController(context).also { it.setAnchorView(playerBinding.root) })
        playerBinding.actionVideo.setVideoPath(filePath)
        playerBinding.actionVideo.setOnPreparedListener { playerBinding.actionVideo.start() }
    }

    fun onUsbEvent(eject: Boolean) {
        // Insert events, and ejects that leave the file in place, are ignored.
        if (eject && !File(filePath).exists()) close()
    }

    override fun min() {
        playerBinding.actionVideo.pause()
    }

    override fun max() {}

    override suspend fun cut(): Bitmap? = com.blankj.utilcode.util.ImageUtils.view2Bitmap(playerBinding.root)

    /**
     * Suspends until one of the two callbacks runs; the second value passed to the success
     * callback is not used.
     */
    override suspend fun onQrcodeLink(): String = kotlinx.coroutines.suspendCancellableCoroutine { cont ->
        ossServerUpdateFile(File(filePath), { url, _ -> cont.resume(url) }, { cont.resume("") })
    }

    override fun onResume() {}

    override fun onPause() {
        playerBinding.actionVideo.pause()
    }

    override fun onStop() {}

    override fun onDestroy() {
        playerBinding.actionVideo.stopPlayback()
    }
}
