/*
 * Shows a live preview from the device camera on a TextureView. The camera opens when the texture
 * becomes available and closes when the texture is destroyed or exit is tapped. An open request is
 * asynchronous, so every close bumps openTicket, and an open that completes after a newer ticket
 * closes the device it just received. Only one device is kept in camera at a time.
 */
package com.obnetec.whiteboard.ui.documentcamera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import com.obnetec.whiteboard.R

/** Document camera preview beside the board. The camera is the device's first one. */
class DocumentCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), TextureView.SurfaceTextureListener {

    /**
     * Set only by an open whose ticket is still current, and cleared on each close.
     */
    private var camera: CameraDevice? = null
    /**
     * Counts open and close events. An open is valid only while it still matches this value.
     */
    private var openTicket = 0

    init {
        tag = DocumentCameraView::class.java.simpleName
        LayoutInflater.from(context).inflate(R.layout.view_document_camera, this, true)
        findViewById<TextureView>(R.id.view_image).surfaceTextureListener = this
    }

    fun setOnClickExit(onExit: (View) -> Unit) {
        findViewById<View>(R.id.exit).setOnClickListener {
            // Bumping the ticket makes an open that is still in flight discard its device when it
            // arrives.
            openTicket++
            camera?.close()
            camera = null
            onExit(this)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // With no camera listed, no preview starts.
        val id = manager.cameraIdList.firstOrNull() ?: return
        // For example, if this open takes ticket 1 and exit is tapped before onOpened, openTicket
        // becomes 2, and onOpened then closes the late device.
        val ticket = ++openTicket
        manager.openCamera(id, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                if (ticket != openTicket) {
                    device.close()
                    return
                }
                camera = device
                val surface = Surface(texture)
                // A preview request whose only target is the texture's surface.
                val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(surface) }
                @Suppress("DEPRECATION")
                device.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        // Repeats the preview request so frames keep flowing, with no capture
                        // callback.
                        session.setRepeatingRequest(request.build(), null, null)
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {}
                }, null)
            }

            // A lost or failed device is closed, but camera is not cleared here.
            override fun onDisconnected(device: CameraDevice) = device.close()
            override fun onError(device: CameraDevice, error: Int) = device.close()
        }, null)
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Same invalidation as exit: any pending open is dropped and the current device is closed.
     */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        openTicket++
        camera?.close()
        camera = null
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
