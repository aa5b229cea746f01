/*
 * Runs a floating document-camera window: it lists the device's cameras through Camera2, opens one
 * on a dedicated handler thread, streams its preview into a TextureView and keeps a JPEG
 * ImageReader beside it for still shots. A hand-driven LifecycleRegistry lets the window observe
 * LiveData and launch coroutines like an Activity would. Control runs setup, then the camera list,
 * openCamera, onOpened and startCamPreview, which builds a session with both outputs; capture then
 * feeds saveImageFromReader, which writes the JPEG, reloads it, applies the current mirror and
 * rotation, and either hands it to ML Kit text recognition or posts it over EventBus. The mirror
 * signs and rotation angle are shared by the on-screen transform, preview snapshots and saved
 * shots, so all three match. Minimising, pausing or stopping releases the camera, and show or
 * resume runs setup again before reopening it.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.Image
import android.media.ImageReader
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.util.Size
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.coroutineScope

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.obnetec.umind.util.BitmapUtil
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.GapTaskScheduler
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.FloatingDocCamBinding
import com.obnetec.whiteboard.ktx.dp
import com.obnetec.whiteboard.ui.base.LoadStatus
import com.obnetec.whiteboard.ui.documentcamera.DocumentText
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.dorrivan.lang.kit.LangKit

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * The window is its own LifecycleOwner. init calls setup before initView, so the availability
 * callback, the LiveData observer and the camera thread exist before any button listener is wired.
 */
class DocCamFloating(context: Context) : AbsFloatingBase(context), LifecycleOwner {
    /**
     * Inflated with no parent; initLayout attaches its root to the container supplied by the base
     * class.
     */
    internal val binding = FloatingDocCamBinding.inflate(LayoutInflater.from(context))
    private val cameraManager = Utils.getApp().getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * Rebuilt by setupCameraList from cameraManager.cameraIdList. It starts empty, so
     * openCamera(camList.firstOrNull()) made before the list is filled shows the no-camera view.
     */
    private var camList = emptyList<CameraInfo>()
    /**
     * Set by openCamera and cleared by resetCam, releaseCam and onDestroy; captureImage,
     * chooseOptimalSize and onQrcodeLink treat null as "no camera open".
     */
    private var currentCamera: CameraInfo? = null
    /**
     * The sign of each scale holds the mirror state: 1 is normal and -1 is flipped on that axis.
     * mirror() negates one of them; the surface-size listener, preview2BitmapAsync and
     * saveImageFromReader all apply the pair before rotating.
     */
    private var currentScaleX = 1.0f
    private var currentScaleY = 1.0f
    private var isHorizontal = true

    /**
     * Moved by hand to STARTED in setup and DESTROYED in onDestroy. LiveData only delivers to
     * observers in STARTED or later, and lifecycle.coroutineScope cancels its jobs on DESTROYED,
     * so both features depend on these two transitions.
     */
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Replaced by startCameraThread on each setup, because releaseCam quits this thread and a Java
     * thread cannot be started twice.
     */
    private var handlerThread: HandlerThread = HandlerThread(javaClass.simpleName)
    /**
     * Handler on handlerThread's looper. Camera opening, repeating requests, focus and still
     * captures, the delayed list refreshes and the ImageReader callback all run on it.
     */
    private var mCameraHandler: Handler? = null

    private var mCameraDevice: CameraDevice? = null
    private var mCaptureRequestBuilder: CaptureRequest.Builder? = null
    private var mCameraCaptureSession: CameraCaptureSession? = null
    private var mImageReader: ImageReader? = null
    /**
     * Single-thread executor given to SessionConfiguration, so the session's onConfigured and
     * onConfigureFailed run here and not on mCameraHandler.
     */
    private var executor: Executor = Executors.newSingleThreadExecutor()

    private var previewSurface: Surface? = null
    /**
     * Last preview size applied; startCamPreview calls setDefaultBufferSize only when the newly
     * chosen size differs from it, and sizes the ImageReader from it.
     */
    private var previousSize: Size? = null

    /**
     * Created on first access, which can be onSizeChanged's isAttachedToWindow check as well as
     * onCommit.
     */
    private val noteView by lazy { Note(context) }

    /**
     * Carries the transformed still from the camera thread (postValue) to the main-thread observer
     * registered in setup, which runs text recognition on it.
     */
    private val scanTextUri = MutableLiveData<Bitmap>()
    /**
     * isScanText picks the route in saveImageFromReader: true sends the bitmap to recognition,
     * false posts it as an InsertBitmapEvent. isTextScanning, set only by the scan button, lets
     * the observer run recognition once per capture.
     */
    private var isScanText = false
    // 文本识别状态标志
    private var isTextScanning = false

    /**
     * Preview start and the reopen after a camera is plugged in are submitted here; the scheduler
     * is built on the main dispatcher with the values 1300 and true.
     */
    private val gapTaskScheduler = GapTaskScheduler(Dispatchers.Main, 1300, true)

    private var currRotation = 0f
    /**
     * Normalises the stored angle into the range 0 to 360 and writes it back: Kotlin's float %
     * keeps the sign, so -90 becomes -90 % 360 = -90, then +360 gives 270; 450 becomes 90.
     */
    private fun getCurrRotation(): Float {
        currRotation %= 360
        if (currRotation < 0) {
            currRotation += 360
        }
        return currRotation
    }

    // 动画
    private lateinit var objectAnimator: ObjectAnimator

    /**
     * Gate for the camera-switch items in setupCameraList: a click sets it false and posts
     * runnable on handler, which sets it true again 3000 ms later; clicks in between only show a
     * toast.
     */
    internal val clickable = AtomicBoolean(true)
    /**
     * Bound to the looper of the thread that constructs the window; Looper.myLooper()!! throws if
     * that thread has no looper.
     */
    internal val handler = Handler(Looper.myLooper()!!)
    internal val runnable = Runnable {
        this.clickable.set(true)
    }

    /**
     * Message texts passed to showToastInView and the status view.
     */
    private val _noneOfCams = "Without available camera"
    private val _failedToCapture = "Failed to capture image"
    private val _camPreviewFailed = "Camera Preview Failed"

    init {
        setup()
        initView()
    }

    /**
     * Registering the availability callback makes CameraManager report every camera currently
     * available, which is how camList is first filled; a null handler delivers those callbacks on
     * the calling thread's looper. Because show and onResume call setup again, LiveData observers
     * can accumulate; the isTextScanning check lets only the first one that sees a value run
     * recognition.
     */
    private fun setup() {
        // Any camera appearing or vanishing, including this window's own open and close, rebuilds
        // the list and may reopen a camera.
        availabilityCallback = object : CameraManager.AvailabilityCallback() {
            override fun onCameraAvailable(cameraId: String) {
                super.onCameraAvailable(cameraId)
                setupCameraList()
            }

            override fun onCameraUnavailable(cameraId: String) {
                super.onCameraUnavailable(cameraId)
                setupCameraList()
            }
        }
        // Must precede observe() so the observer is active and receives values posted by
        // saveImageFromReader.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        cameraManager.registerAvailabilityCallback(availabilityCallback, null)

        scanTextUri.observe(this) {
            if (isTextScanning) {
                isTextScanning = false
                onScanText(it)
            }
        }
        // releaseCam quits the previous thread, so a fresh one is needed every time setup runs.
        startCameraThread()
    }

    private fun initView() {
        // 初始化监听
        binding.apply {
            // Each menu action opens or toggles its own panel and closes the other one, so only
            // one panel shows at a time.
            ivCamSwitchContainer.setOnClickListener {
                openCamList()
                openMirrorOpts(true)
            }
            ivMirror.setOnClickListener {
                openCamList(true)
                openMirrorOpts()
            }

            // Toggles the annotation overlay and closes both panels.
            ivCommit.setOnClickListener {
                onCommit()
                openCamList(true)
                openMirrorOpts(true)
            }

            // Plain still capture; clearing isScanText makes saveImageFromReader post the result
            // as an InsertBitmapEvent.
            ivCamera.setOnClickListener {
                isScanText = false
                openCamList(true)
                openMirrorOpts(true)
                captureImage()
            }

            // Both flags are set before capture so the result goes to recognition; the scanning
            // bar keeps animating until saveImageFromReader or startCamPreview cancels it.
            ivScanText.setOnClickListener {
                isScanText = true
                isTextScanning = true
                openCamList(true)
                openMirrorOpts(true)
                scanningAnim(true)
                captureImage()
            }

            // 统一触摸事件处理
            focusView.setOnTouchListener { v, event ->
                when (event.action) {
                    // Only ACTION_DOWN starts focusing. Without a camera, or while ivFocus is
                    // still visible from an earlier tap, it returns false so the event is not
                    // consumed; that visibility check is what stops overlapping focus requests.
                    MotionEvent.ACTION_DOWN -> {
                        if (camList.isEmpty() || currentCamera == null) return@setOnTouchListener false
                        if (ivFocus.visibility == VISIBLE) return@setOnTouchListener false

                        val x = event.x
                        val y = event.y

                        // 创建并播放对焦动画
                        val animationSet = AnimationSet(false).apply {
                            // Timeline of the tap feedback, pivoted at the touch point in absolute
                            // view pixels: from 0 to 100 ms it grows to 1.2 and fades to 0.8, from
                            // 200 to 1100 ms it shrinks and fades out. The focus request waits
                            // until this ends, about 1.1 s after the tap.
                            interpolator = DecelerateInterpolator()
                            fillAfter = false

                            // Scale up (tap feedback)
                            addAnimation(ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.ABSOLUTE, x, Animation.ABSOLUTE, y).apply {
                                duration = 100
                            })

                            // Fade slightly
                            addAnimation(AlphaAnimation(1f, 0.8f).apply {
                                duration = 100
                            })

                            // Scale down
                            addAnimation(ScaleAnimation(1.2f, 0.8f, 1.2f, 0.8f, Animation.ABSOLUTE, x, Animation.ABSOLUTE, y).apply {
                                duration = 900
                                startOffset = 200
                            })

                            // Fade out
                            addAnimation(AlphaAnimation(0.8f, 0f).apply {
                                duration = 900
                                startOffset = 200
                            })

                            setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {
                                    ivFocus.visibility = VISIBLE
                                }

                                // Hiding ivFocus re-enables taps; x and y are the focusView
                                // coordinates captured at ACTION_DOWN.
                                override fun onAnimationEnd(animation: Animation) {
                                    ivFocus.visibility = INVISIBLE
                                    // 动画结束后对点击位置对焦
                                    handleFocus(x, y)
                                }

                                override fun onAnimationRepeat(animation: Animation) {
                                }
                            })
                        }

                        ivFocus.startAnimation(animationSet)
                        // Consuming ACTION_DOWN is what makes the view receive the rest of the
                        // gesture, which the else branch also consumes.
                        true
                    }
                    else -> true // 其他事件同样消费
                }
            }

            // 隐藏菜单
            root.setOnTouchListener { _, event ->
                val outRect = Rect()
                // Taps inside the menu's hit rectangle return false so the menu's own children
                // handle them; any other tap on the root closes both panels and is consumed.
                menu.getHitRect(outRect)
                if (outRect.contains(event.x.toInt(), event.y.toInt())) {
                    return@setOnTouchListener false
                }
                this@DocCamFloating.openCamList(true)
                this@DocCamFloating.openMirrorOpts(true)
                true
            }

            // 处理尺寸和旋转计算
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                // resetCam clears currentCamera, so after a release this usually opens the first
                // listed camera.
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    openCamera(currentCamera ?: camList.firstOrNull())
                }

                // Reapplies mirror scale, then rotation, about the view centre; for an 800x600
                // surface both use the pivot (400, 300).
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                    val pivotX = width / 2f
                    val pivotY = height / 2f
                    textureView.setTransform(Matrix().apply {
                        setScale(currentScaleX, currentScaleY, pivotX, pivotY)
                        postRotate(getCurrRotation(), pivotX, pivotY)
                    })
                }

                // Returning true lets the TextureView release its SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }
            }

            // Mirror buttons flip about the view centre; rotate buttons step the angle by a
            // quarter turn either way.
            ivMirrorH.setOnClickListener { mirrorH() }
            ivMirrorV.setOnClickListener { mirrorV() }
            ivRotate.setOnClickListener { rotate(90f) }
            ivReRotate.setOnClickListener { rotate(-90f) }
        }

        setTitleMenu()
        initScanningAnim()
    }

    /**
     * Icons are reset on theme change so the theme's drawables are picked up again.
     */
    override fun onThemeChanged() {
        super.onThemeChanged()
        setTitleMenu()
    }

    /**
     * The title's custom button shows the menu and closes the camera list; the four menu icons are
     * reassigned from resources each time this runs.
     */
    private fun setTitleMenu() {
        setTitleCustom(R.drawable.selector_menu_camera) {
            val menu = binding.menu
            showMenu(menu)
            openCamList(true)
        }
        binding.ivCommit.setImageResource(R.drawable.document_camera_commit)
        binding.ivCamera.setImageResource(R.drawable.document_camera)
        binding.ivScanText.setImageResource(R.drawable.document_camera_scan_text)
        binding.ivCamSwitch.setImageResource(R.drawable.document_camera_switch)

    }

    /**
     * Maps a tap into sensor coordinates in two steps: the inverse of the TextureView transform
     * undoes mirror and rotation, then calculateTransformMatrix scales view pixels onto the active
     * array. Trace: view 1000x500, array 4000x3000, tap (500, 250) maps to (2000, 1500), giving a
     * 300x300 region with left 1850 and top 1350. The request is sent once with an AF trigger, not
     * as the repeating request.
     */
    internal fun handleFocus(touchX: Float, touchY: Float) {
        mCameraDevice?.let { cameraDevice ->
            if (binding.textureView.width == 0 || binding.textureView.height == 0) return

            val characteristics = cameraManager.getCameraCharacteristics(cameraDevice.id)
            val maxRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0

            // 获取传感器有效区域
            val sensorRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)!!

            // 获取预览尺寸
            val previewWidth = binding.textureView.width
            val previewHeight = binding.textureView.height

            // 步骤1：计算预览到传感器的坐标变换矩阵
            val sensorToPreviewMatrix = calculateTransformMatrix(previewWidth, previewHeight, sensorRect)

            // 步骤2：将触摸点转换为传感器坐标
            val points = floatArrayOf(touchX, touchY)
            // getTransform(null) returns a new matrix holding the current transform; inverting it
            // into the fresh Matrix moves the tap from screen space back to unrotated, unmirrored
            // view space.
            Matrix().also { binding.textureView.getTransform(null).invert(it) }.mapPoints(points)

            sensorToPreviewMatrix.mapPoints(points)

            // 步骤3：计算符合传感器的区域中心点
            val sensorFocusX = points[0].coerceIn(0f, sensorRect.width().toFloat())
            val sensorFocusY = points[1].coerceIn(0f, sensorRect.height().toFloat())

            // 步骤4：对焦区域大小为300x300
            val focusSize = 300
            // Left and top are clamped at 0, so a point at (100, 100) yields a square starting at
            // the corner rather than centred on the point.
            val meteringRegion = MeteringRectangle(
                (sensorFocusX - focusSize / 2).toInt().coerceAtLeast(0),
                (sensorFocusY - focusSize / 2).toInt().coerceAtLeast(0),
                focusSize,
                focusSize,
                MeteringRectangle.METERING_WEIGHT_MAX
            )

            // A fresh preview-template request targeting only previewSurface; the return inside
            // apply leaves handleFocus entirely when there is no surface. captureCallback is the
            // empty field at the end of the class.
            try {
                val builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                    addTarget(previewSurface ?: return)
                    // 设置对焦和测光区域
                    set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(meteringRegion))
                    set(CaptureRequest.CONTROL_AE_REGIONS, arrayOf(meteringRegion))
                    // 自动对焦模式
                    set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
                    // 触发对焦
                    set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
                }
                // If no session has been configured yet, nothing is sent.
                mCameraCaptureSession?.capture(builder.build(), captureCallback, mCameraHandler)
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * mirrorH flips the X axis and mirrorV the Y axis, both about the TextureView centre.
     */
    private fun mirrorH() {
        mirror(binding.textureView.width / 2f, binding.textureView.height / 2f)
    }

    private fun mirrorV() {
        mirror(binding.textureView.width / 2f, binding.textureView.height / 2f, false)
    }

    /**
     * The angle is normalised before adding, so 270 + 90 is stored as 360 and read back as 0. The
     * new angle reaches the screen through onSurfaceTextureSizeChanged, which runs when the
     * resized layout gives the surface new dimensions; Size(width, height) is this floating
     * window's own size.
     */
    private fun rotate(r: Float) {
        currRotation = getCurrRotation() + r

        // 计算尺寸
        val optimalSize = chooseOptimalSize(currentCamera, Size(width, height))
        if (optimalSize != null) {
            Log.d("rotate", "选择的最优尺寸: ${optimalSize.width}x${optimalSize.height}")

            // 调整TextureView尺寸
            adjustTextureViewSize(binding.textureView, optimalSize, Size(width, height))
        } else {
            Log.w("rotate", "无法获取最优尺寸")
        }
    }

    /**
     * Maps view pixels onto the sensor array with a centre crop: the axis where the view is
     * relatively longer fills the array and the other is centred. Trace: view 1000x500 (ratio 2.0)
     * against 4000x3000 (ratio 1.33) takes the first branch, scale 3000/500 = 6, x offset (4000 -
     * 6000)/2 = -1000.
     */
    private fun calculateTransformMatrix(viewWidth: Int, viewHeight: Int, sensorRect: Rect): Matrix {
        return Matrix().apply {
            val viewMatchRatio = viewWidth.toFloat() / viewHeight
            val sensorMatchRatio = sensorRect.width().toFloat() / sensorRect.height()

            if (viewMatchRatio > sensorMatchRatio) {
                val scale = sensorRect.height().toFloat() / viewHeight
                postScale(scale, scale)
                postTranslate((sensorRect.width() - viewWidth * scale) / 2, 0f)
            } else {
                val scale = sensorRect.width().toFloat() / viewWidth
                postScale(scale, scale)
                postTranslate(0f, (sensorRect.height() - viewHeight * scale) / 2)
            }
        }
    }

    /**
     * Assigned in setup, which init runs first; releaseCam unregisters it, so it must be set
     * before any release.
     */
    private lateinit var availabilityCallback: CameraManager.AvailabilityCallback

    /**
     * h1v0 true flips X, false flips Y. Only the chosen axis's sign is negated, the other stored
     * value is reused, and rotation is applied after scaling as in every other transform here.
     * Trace: (1, 1) after mirrorH is (-1, 1); a following mirrorV gives (-1, -1), which looks like
     * a 180-degree turn.
     */
    private fun mirror(px: Float, py: Float, h1v0: Boolean = true) {
        val textureView = binding.textureView
        var currentScaleX = this.currentScaleX
        var currentScaleY = this.currentScaleY

        val matrix = Matrix().apply {
            // 记录当前使用的轴向
            isHorizontal = h1v0
            // 计算镜像后的缩放值
            currentScaleX = if (h1v0) -currentScaleX else currentScaleX
            currentScaleY = if (h1v0) currentScaleY else -currentScaleY

            // 先基于当前缩放值进行变换
            if (h1v0) {
                setScale(currentScaleX, this@DocCamFloating.currentScaleY, px, py)
            } else {
                setScale(this@DocCamFloating.currentScaleX, currentScaleY, px, py)
            }

            // 带着角度重置
            postRotate(getCurrRotation(), px, py)
        }

        // 更新当前的缩放值
        this.currentScaleX = currentScaleX
        // Stored back so later surface-size changes, snapshots and saved stills use the same
        // signs.
        this.currentScaleY = currentScaleY

        // 设置变换矩阵
        textureView.setTransform(matrix)
        Log.d("mirror", "=== 镜像操作完成 ===")
    }

    /**
     * Places the inflated layout in the container provided by the floating base class.
     */
    override fun initLayout(container: FrameLayout) {
        container.addView(binding.root)
    }

    override fun load() {
        setTitle("CAM")
    }

    /**
     * Minimising releases the camera before the snapshot is taken, and the method returns null at
     * once; the bitmap, if the TextureView still yields one, is delivered later as an
     * InsertBitmapEvent.
     */
    override suspend fun cut(): Bitmap? {
        minimize()
        lifecycle.coroutineScope.launch {
            val bitmap = preview2BitmapAsync().await()
            bitmap?.let { EventBus.getDefault().post(MessageEvent.InsertBitmapEvent(it)) }
        }
        return null
    }

    /**
     * The callback runs on the main thread and receives null when the TextureView has no bitmap.
     */
    override fun fetchBitmap(callback: (Bitmap?) -> Unit) {
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            callback(preview2BitmapAsync().await())
        }
    }

    /**
     * Moving to DESTROYED cancels jobs in lifecycle.coroutineScope and removes the LiveData
     * observers before the camera is released.
     */
    override fun onDestroy() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        releaseCam()
        currentCamera = null
    }

    /**
     * Returns the transformed preview snapshot, or null when the TextureView has none.
     */
    override suspend fun aiFetchBitmap(): Bitmap? {
        return preview2BitmapAsync().await()
    }

    /**
     * Returns an empty string when no camera is open, no snapshot exists or the upload reports
     * failure; otherwise the uploaded file's URL. The loading indicator is hidden on each of those
     * returns.
     */
    override suspend fun onQrcodeLink(): String {
        if (currentCamera == null) {
            showToastInView(_noneOfCams)
            return ""
        }

        onShowLoading()

        val bitmap = preview2BitmapAsync().await()
        if (bitmap == null) {
            onHideLoading()
            return ""
        }

        val uri = getBitmapUri(bitmap)
        if (uri != null) {
            onHideLoading()
            return uri.toString()
        } else {
            onHideLoading()
            return ""
        }
    }

    /**
     * Saves the current position and size into lastPosition and refreshes the thumbnail before
     * hiding, so the thumbnail shows the last live frame.
     */
    override fun minimize() {
        lastPosition =
            FloatingPosition(
                this.x.toInt(),
                this.y.toInt(),
                this.width,
                this.height,
            )
        // 刷新缩略图bitmap
        flushFloatingPreview()
        visibility = INVISIBLE
        // The camera stops while minimised; show() sets it up again.
        min()
    }

    /**
     * Maximising needs no camera work.
     */
    override fun max() {
        // do nothing
    }

    /**
     * min, onPause and onStop all drop the camera, its thread and the availability callback
     * through releaseCam.
     */
    override fun min() {
        releaseCam()
    }

    override fun onPause() {
        releaseCam()
    }

    override fun onStop() {
        releaseCam()
    }

    /**
     * Only a visible window reopens; setup runs first because releaseCam quit the camera thread
     * and unregistered the callback.
     */
    override fun onResume() {
        if (visibility == VISIBLE) {
            setup()
            openCamera(currentCamera ?: camList.firstOrNull())
        }
    }

    /**
     * Saves the bitmap as PNG into the cache, then suspends until ossServerUpdateFile calls back:
     * success resumes with Uri.parse(url), failure with null. CancellationException is rethrown so
     * cancelling the caller still cancels; other exceptions are logged and give null.
     */
    private suspend fun getBitmapUri(bitmap: Bitmap): Uri? {
        try {
            val file = createBitmapCacheFile()

            if (ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG, false)) {
                return suspendCancellableCoroutine { continuation ->
                    ossServerUpdateFile(
                        file,
                        { url, _ -> continuation.resume(Uri.parse(url)) },
                        { continuation.resume(null) }
                    )
                }
            }

            return null
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            LogUtils.e("Error getting bitmap URI: ${e.message}")
            return null
        }
    }

    // 创建缓存文件
    private fun createBitmapCacheFile(): File {
        // Deletes the files listed in the internal cache directory before naming the new file by
        // current epoch milliseconds, so after each call only the newest upload file remains
        // there.
        val cacheDir = File(PathUtils.getInternalAppCachePath())
        cacheDir.listFiles()?.forEach { it.delete() }

        val fileName = "${System.currentTimeMillis()}.png"
        return File(cacheDir, fileName)
    }

    /**
     * Returns early when already visible, so repeated show calls do not reopen the camera.
     */
    override fun show() {
        if (visibility == VISIBLE) return
        visibility = VISIBLE
        setup()
        openCamera(currentCamera ?: camList.firstOrNull())
    }

    /**
     * Refits the TextureView to the new window size before the base class handles the change. An
     * attached annotation overlay is cleared and removed and the commit icon reverts, as in the
     * off branch of onCommit.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val optimalSize = chooseOptimalSize(currentCamera, Size(width, height))
        if (optimalSize != null)
            adjustTextureViewSize(binding.textureView, optimalSize, Size(width, height))
        super.onSizeChanged(w, h, oldw, oldh)

        if (noteView.isAttachedToWindow) {
            noteView.reset()
            binding.noteView.removeView(noteView)
            binding.ivCommit.setImageResource(com.obnetec.umind.R.drawable.ic_document_camera_commit)
        }
    }

    /**
     * Moves the bar from 0 down by root height plus bar height in 1700 ms at constant speed; for a
     * 600 px root and a 4 px bar it travels 604 px. Built in initView when the root may still have
     * height 0, hence rebuilt in scanningAnim.
     */
    private fun initScanningAnim() {
        val scanningBar = binding.scanningBar
        objectAnimator = ObjectAnimator.ofFloat(scanningBar, "translationY", 0f, (binding.root.height + scanningBar.height).toFloat()).apply {
            duration = 1700 // 动画时长，单位毫秒
            interpolator = LinearInterpolator() // 匀速移动
            doOnEnd { scanningBar.visibility = INVISIBLE } // 结束时隐藏扫描条
            doOnStart { scanningBar.translationY = 0f } // 开始时重置 translationY 为初始值
        }
    }

    /**
     * Starting requires an open device, otherwise a toast is shown. Stopping calls cancel, and
     * ObjectAnimator also runs its end listener on cancel, so the doOnEnd hook hides the bar
     * either way.
     */
    internal fun scanningAnim(start: Boolean) {
        if (start) {
            if (mCameraDevice == null) {
                showToastInView(_noneOfCams)
                return
            }
            binding.scanningBar.visibility = VISIBLE
            initScanningAnim()
            objectAnimator.start()
        } else {
            objectAnimator.cancel()
        }
    }

    /**
     * forceClose hides the list; otherwise INVISIBLE becomes VISIBLE and anything else becomes
     * INVISIBLE, so a GONE list turns INVISIBLE on the first toggle.
     */
    private fun openCamList(forceClose: Boolean = false) {
        with(binding.camsList) {
            if (forceClose) {
                visibility = INVISIBLE
                return
            }
            visibility = if (visibility == INVISIBLE) VISIBLE else INVISIBLE
        }
    }

    /**
     * Same toggle rule as openCamList, applied to the mirror panel.
     */
    private fun openMirrorOpts(forceClose: Boolean = false) {
        with(binding.camsMirror) {
            if (forceClose) {
                visibility = INVISIBLE
                return
            }
            visibility = if (visibility == INVISIBLE) VISIBLE else INVISIBLE
        }
    }

    /**
     * Called from onOpened on the camera thread; the task reads mCameraDevice when it runs, not
     * when it is submitted.
     */
    private fun startPreviewTask() {
        gapTaskScheduler.submit {
            startCamPreview(mCameraDevice)
        }
    }

    /**
     * The handler must be created after start(), since a HandlerThread's looper only exists once
     * the thread runs.
     */
    private fun startCameraThread() {
        // 启动新的 HandlerThread
        handlerThread = HandlerThread(javaClass.simpleName)
        handlerThread.start()
        mCameraHandler = Handler(handlerThread.looper)
    }

    /**
     * Stops the repeating request and aborts in-flight captures before closing the device. Each
     * step group has its own try, so one failing group does not stop the others and the fields
     * below are cleared even when a step throws an Exception.
     */
    private fun resetCam() {
        try {
            mCameraCaptureSession?.stopRepeating()
            mCameraCaptureSession?.abortCaptures()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            mCameraDevice?.close()
            mImageReader?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            previewSurface?.release()
            previewSurface?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mCameraDevice = null
        mCameraCaptureSession = null
        mImageReader = null
        currentCamera = null
        previewSurface = null
        mCaptureRequestBuilder = null
    }

    /**
     * Besides resetCam, unregisters the availability callback, quits the camera looper, drops
     * queued work such as the delayed list refreshes, and ends the thread. setup must run again
     * before another openCamera, which show and onResume do.
     */
    private fun releaseCam() {
        cameraManager.unregisterAvailabilityCallback(availabilityCallback)
        mCameraHandler?.looper?.quit()
        mCameraHandler?.removeCallbacksAndMessages(null)
        resetCam()
        mImageReader = null
        mCaptureRequestBuilder = null
        currentCamera = null
        previewSurface = null
        handlerThread.quitSafely()
    }

    /**
     * A null camera shows the no-camera view. Without CAMERA permission it only asks for it and
     * returns. Otherwise resetCam runs first (it clears currentCamera, so the assignment has to
     * come after) and the device opens with callbacks on mCameraHandler.
     */
    private fun openCamera(cam: CameraInfo?) {
        if (cam == null) {
            setNotCameraView()
            return
        }

        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            PermissionUtils.permission(Manifest.permission.CAMERA)
                .request()
            return
        }

        resetCam()
        currentCamera = cam

        try {
            val manager = cameraManager

            val cameraStateCallback = @SuppressLint("Recycle")
                    object : CameraDevice.StateCallback() {
                        // The status view is updated on Main; the device is stored before
                        // startPreviewTask so the submitted task finds it.
                        override fun onOpened(camera: CameraDevice) {
                            CoroutineScope(Dispatchers.Main).launch {
                                Log.d("openCamera", "On Camera opened: ${camera.id}")
                                binding.statusView.setStatus(LoadStatus.STATUS_FINISH)
                            }
                            mCameraDevice = camera
                            startPreviewTask()
                        }

                        // Falls back to the first camera in the rebuilt list, so unplugging the
                        // open camera switches to whichever one remains first, or to the no-camera
                        // view if none remain.
                        override fun onDisconnected(camera: CameraDevice) {
                            LogUtils.e(javaClass.simpleName, "On Camera disconnected")
                            mCameraDevice?.close()
                            mCameraDevice = null
                            setupCameraList()
                            openCamera(camList.firstOrNull())
                        }

                        // Shows a retry toast, drops the device and rebuilds the list 1500 ms
                        // later on the camera thread.
                        override fun onError(camera: CameraDevice, error: Int) {
                            LogUtils.e(javaClass.simpleName, "On Camera error：$error")
                            ToastUtils.showShort(LangKit.getString("try_again"))
                            mCameraDevice?.close()
                            mCameraDevice = null
                            mCameraHandler?.postDelayed({
                                setupCameraList()
                            }, 1500)
                        }

                        // close() also triggers this, so each camera switch through resetCam
                        // queues a list rebuild 1500 ms later.
                        override fun onClosed(camera: CameraDevice) {
                            LogUtils.e(javaClass.simpleName, "On Camera close")
                            mCameraDevice = null
                            mCameraHandler?.postDelayed({
                                setupCameraList()
                            }, 1500)
                        }
                    }
            manager.openCamera(cam.cameraId, cameraStateCallback, mCameraHandler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Needs both an opened device and a selected camera. It closes any previous session, sizes the
     * view and buffer, creates the JPEG reader, then queues the request builder and session
     * creation on the camera thread.
     */
    private fun startCamPreview(cameraDevice: CameraDevice?) {
        if (cameraDevice == null || currentCamera == null) return

        Log.d("startCamPreview","相机设备ID: ${cameraDevice.id}")

        // 关闭之前的会话
        try {
            mCameraCaptureSession?.stopRepeating()
            mCameraCaptureSession?.abortCaptures()
            mCameraCaptureSession?.close()
            mCameraCaptureSession = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 通知TextureView重新布局，并调整尺寸
        val textureView = binding.textureView.also {
            // Undoes the INVISIBLE set by setNotCameraView.
            it.visibility = VISIBLE
        }
        // Without a surface texture yet, onSurfaceTextureAvailable will call openCamera later,
        // which leads back here.
        val surfaceTexture = textureView.surfaceTexture ?: return

        // 计算预览尺寸
        val previewSize = chooseOptimalSize(currentCamera, Size(width, height)) ?: return
        // 调整TextureView尺寸
        val containerSize = adjustTextureViewSize(textureView, previewSize, Size(width, height))

        // The buffer takes the fitted view size, not the camera size. Trace: largest size
        // 4000x3000 (ratio 1.33) in a 1000x600 window (ratio 1.67) fits at 800x600, so the buffer
        // is 800x600; it is reset only when the chosen preview size changes.
        if (!areSizesEqual(previousSize, previewSize)) {
            previousSize = previewSize
            surfaceTexture.setDefaultBufferSize(containerSize.width, containerSize.height)
        }

        // 设置参数
        try {
            // The JPEG reader matches previousSize and holds at most 2 images, so
            // saveImageFromReader must close each one it receives.
            mImageReader =
                ImageReader.newInstance(
                    previousSize?.width ?: 1920,
                    previousSize?.height ?: 1080,
                    ImageFormat.JPEG, 2
                )
            // Runs on the camera thread; acquireLatestImage hands over the newest frame, which
            // saveImageFromReader closes when done.
            val mImageCallback = ImageReader.OnImageAvailableListener { reader ->
                val image = reader.acquireLatestImage()
                saveImageFromReader(image, context, mCameraHandler!!)
            }
            mImageReader!!.setOnImageAvailableListener(
                mImageCallback,
                mCameraHandler
            )
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

        // 准备预览Surface
        Surface(surfaceTexture).also { previewSurface = it }.apply {
            // Both outputs go into one session: the preview surface for the repeating request and
            // the reader surface for still captures.
            val previewConfig = OutputConfiguration(this)
            val imageConfig = OutputConfiguration(mImageReader!!.surface)

            // 创建请求构建器
            mCameraHandler?.post {
                // Posted before the createCaptureSession post on the same looper, so the builder
                // exists before the session is created; onConfigured on the executor then uses it.
                try {
                    mCaptureRequestBuilder = cameraDevice.createCaptureRequest(
                        CameraDevice.TEMPLATE_PREVIEW
                    ).apply {
                        addTarget(previewSurface!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 创建新的会话
            val sessionConfig = SessionConfiguration(
                SessionConfiguration.SESSION_REGULAR,
                listOf(previewConfig, imageConfig),
                executor,
                object : CameraCaptureSession.StateCallback() {
                    // The session is stored only after its repeating request starts, so until then
                    // captureImage reports no camera.
                    override fun onConfigured(session: CameraCaptureSession) {
                        try {
                            // 设置重复请求
                            mCaptureRequestBuilder!!.set(
                                CaptureRequest.CONTROL_MODE,
                                CameraMetadata.CONTROL_MODE_AUTO
                            )
                            session.setRepeatingRequest(
                                mCaptureRequestBuilder!!.build(),
                                null,
                                mCameraHandler
                            )
                            mCameraCaptureSession = session
                        } catch (e: CameraAccessException) {
                            e.printStackTrace()
                        }
                    }

                    // Only logs; mCameraCaptureSession stays null, so later capture requests are
                    // refused.
                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        Log.e(javaClass.simpleName, "Open Camera error --- configuration failed")
                    }
                }
            )

            // 应用配置
            scanningAnim(false)
            // Creation failures are reported in the window as a preview failure.
            mCameraHandler?.post {
                try {
                    cameraDevice.createCaptureSession(sessionConfig)
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToastInView(_camPreviewFailed)
                }
            }

            // 刷新floating预览
            postDelayed({ flushFloatingPreview() }, 1500)
        }
    }

    /**
     * Any of device, camera, session or builder missing shows the no-camera toast instead of
     * capturing.
     */
    private fun captureImage() {
        if (mCameraDevice == null || currentCamera == null || mCameraCaptureSession == null || mCaptureRequestBuilder == null) {
            showToastInView(_noneOfCams)
            return
        }
        capture()
    }

    /**
     * Returns the SurfaceTexture output size with the largest pixel area, or null without a
     * camera. Trace: 1920x1080 (2,073,600) beats 1440x1080 (1,555,200); on a tie the strict <
     * keeps the earlier size.
     */
    private fun chooseOptimalSize(cameraInfo: CameraInfo?, sv: Size): Size? {
        if (cameraInfo == null) return null
        val characteristics = cameraInfo.characteristics
        // 获取相机支持的预览尺寸，选取像素面积最大的尺寸
        val scalerStreamConfigurationMap =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        return scalerStreamConfigurationMap.getOutputSizes(SurfaceTexture::class.java)
            .filterNotNull()
            .fold(
                null as? Size  // 初始值为空
            ) { currentMax, size ->
                // 如果当前最大尺寸为空，则初始化为第一个尺寸
                if (currentMax == null) {
                    size
                } else {
                    // 比较当前最大尺寸与新尺寸的像素面积
                    val maxArea = currentMax.width * currentMax.height
                    val currentArea = size.width * size.height

                    // 如果当前尺寸更大，则更新最大尺寸
                    if (maxArea < currentArea) {
                        size
                    } else {
                        currentMax
                    }
                }
            }
    }

    /**
     * Fits the preview ratio into the container and returns the result. Trace: 1920x1080 (1.78) in
     * 800x600 (1.33) gives 800x450; at 90 or 270 degrees it gives height 600 and width 600/1.78 =
     * 337, which reads as 600x337 once rotated.
     */
    private fun adjustTextureViewSize(
        textureView: TextureView,
        cameraPreviewSize: Size,
        containerViewSize: Size
    ): Size {
        // 计算视频的宽高比
        val videoRatio: Float = (cameraPreviewSize.width.toFloat() / cameraPreviewSize.height)

        // 计算当前显示容器的宽高比
        val viewRatio: Float = containerViewSize.width.toFloat() / containerViewSize.height

        // 是否是90° or 270°
        val is90 =
            getCurrRotation() == 90f || getCurrRotation() == 270f
        // 获取当前父布局的布局参数
        val layoutParams: ViewGroup.LayoutParams = textureView.layoutParams

        // 始终使用视觉上的宽度和高度
        if (videoRatio > viewRatio && !is90) {
            // 视频更宽，按容器的宽度来计算高度
            layoutParams.width = containerViewSize.width
            layoutParams.height = (layoutParams.width / videoRatio).toInt()
        } else {
            // 视频更高或容器更宽，按容器的高度来计算宽度
            layoutParams.height = containerViewSize.height
            layoutParams.width = (if (is90) {
                // 旋转90度后，需要倒置宽高计算
                layoutParams.height / videoRatio
            } else {
                layoutParams.height * videoRatio
            }).toInt()
        }
        // 设置调整后的布局参数
        textureView.layoutParams = layoutParams
        // 返回调整后的尺寸
        return Size(layoutParams.width, layoutParams.height)
    }

    /**
     * null on either side counts as unequal, so the first preview start always sets the buffer
     * size.
     */
    private fun areSizesEqual(size1: Size?, size2: Size?): Boolean {
        return size1 != null &&
                size2 != null &&
                size1.width == size2.width &&
                size1.height == size2.height
    }

    // 批注
    private fun onCommit() {
        // Toggles the annotation overlay; the note is reset in both branches, so a newly added
        // overlay starts empty, and the commit icon shows the selected drawable only while it is
        // attached.
        if (noteView.isAttachedToWindow) {
            noteView.reset()
            binding.noteView.also {
                it.removeView(noteView)
                binding.ivCommit.setImageResource(com.obnetec.umind.R.drawable.ic_document_camera_commit)
            }
        } else {
            noteView.reset()
            binding.noteView.also {
                it.addView(noteView)
                binding.ivCommit.setImageResource(com.obnetec.umind.R.drawable.ic_document_camera_commit_sel)
            }
            invalidate()
        }
    }

    // 扫描替换分割
    // region
    private fun onScanText(bitmap: Bitmap) {
        // A recogniser with Chinese options is created per call and closed in the complete
        // listener, which runs after success or failure. Rotation 0 is passed because
        // saveImageFromReader already rotated the bitmap.
        val recognizer =
            TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
        val image = bitmap
        val result = recognizer.process(image, 0)
            .addOnSuccessListener { visionText ->
                // 遍历所有识别出的文本块
                for (block in visionText.textBlocks) {
                    LogUtils.d(javaClass.simpleName, "识别文本块: ${block.text}")
                }

                // The event pairs the full recognised text with the first block's box only; with
                // three blocks, the text of all three travels with block one's rectangle.
                val block = visionText.textBlocks.firstOrNull()
                val boundingBox = block?.boundingBox

                // 合并逻辑：文本非空 + 坐标存在时发送
                if (visionText.text.isNotEmpty() && boundingBox != null) {
                    LogUtils.d(javaClass.simpleName, "准备发送EventBus事件 | 文本: ${visionText.text} | 坐标: $boundingBox")

                    // 发送EventBus事件
                    val event = visionText.text.let { text -> DocumentText(text, boundingBox)}
                        .run(MessageEvent::DocumentCameraToText)
                    EventBus.getDefault().post(event)
                    LogUtils.d(javaClass.simpleName, "EventBus事件已发送: $event")
                } else {
                    // 可选：记录未满足条件的情况（调试用）
                    LogUtils.w(javaClass.simpleName, "未发送EventBus事件 | 原因: ${if (visionText.text.isEmpty()) "文本为空" else "坐标为空"}")
                }
            }
            .addOnFailureListener { e ->
                // Task failed with an exception
                LogUtils.e(javaClass.simpleName, "图片文字识别失败", e)
            }
            .addOnCompleteListener { recognizer.close() }
    }
    // endregion 扫描替换分割线

    // 显示无相机状态
    private fun setNotCameraView() {
        // Launched on Main because callers include the camera thread.
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            binding.statusView.setStatus(LoadStatus.STATUS_EMPTY)
            binding.statusView.setTipsText(_noneOfCams)
            binding.textureView.visibility = INVISIBLE
        }
    }

    /**
     * Clears the empty state once cameras exist again.
     */
    private fun resetNotCameraView() {
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            binding.statusView.setStatus(LoadStatus.STATUS_FINISH)
        }
    }

    // 截取preview bitmap 旋转角度
    private suspend fun preview2BitmapAsync(): Deferred<Bitmap?> = withContext(Dispatchers.IO) {
        // Reads the TextureView frame on an IO thread and applies mirror scale then rotation, as
        // on screen; a 1000x500 frame at 90 degrees becomes 500x1000. withContext waits for its
        // async child, so the returned Deferred has already finished.
        async {
            binding.textureView.bitmap?.let { preview ->
                val matrix = Matrix().apply {
                    preScale(currentScaleX, currentScaleY)
                    postRotate(getCurrRotation())
                }
                Bitmap.createBitmap(preview, 0, 0, preview.width, preview.height, matrix, true)
            }
        }
    }

    /**
     * One entry per camera id, carrying the characteristics read when the list was built.
     */
    private data class CameraInfo(val title: String, val cameraId: String, val characteristics: CameraCharacteristics)

    // 获取相机列表
    private fun getCamsList(): List<CameraInfo> {
        /**
         * Titles read like "Back Cam JPEG (0)". An exception while reading any camera's
         * characteristics discards the whole list and returns empty.
         */
        val camList = mutableListOf<CameraInfo>()
        val manager = cameraManager
        val cameraIdList = manager.cameraIdList
        try {
            cameraIdList.forEach {
                val cameraCharacteristics = manager.getCameraCharacteristics(it)

                val sCacheLookInt =
                    cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).run { this as Number }.toInt()
                val title = getCamsNickname(sCacheLookInt) + " " + "JPEG" + " (${it})"
                camList.add(CameraInfo(title, it, cameraCharacteristics))
            }
            return camList
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    /**
     * Maps LENS_FACING to a label; values outside the three constants give "Unknown".
     */
    private fun getCamsNickname(value: Int): String {
        return when (value) {
            // 前置
            CameraCharacteristics.LENS_FACING_FRONT -> {
                "Front Cam"
            }
            // 后置
            CameraCharacteristics.LENS_FACING_BACK -> {
                "Back Cam"
            }
            // 外接
            CameraCharacteristics.LENS_FACING_EXTERNAL -> {
                "Cam"
            }
            // 不识别
            else -> {
                "Unknown"
            }
        }
    }

    /**
     * Rebuilds camList and its menu. With no open device and exactly one camera it opens that
     * camera (a camera plugged into an empty system); if the count grew past one, for example from
     * 1 to 2, it only shows a toast. The clear and each addView are launched on Dispatchers.Main
     * in order, so the clear is queued ahead of the new items.
     */
    private fun setupCameraList() {
        // 刷新cam列表
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            binding.camsList.removeAllViews()
        }

        val preListLen = camList.size

        camList = getCamsList()

        if (camList.isEmpty()) {
            setNotCameraView()
        } else {
            resetNotCameraView()


            if (mCameraDevice == null && camList.size == 1) {
                // 从无设备状态插入相机，需要打开摄像头
                gapTaskScheduler.submit {
                    Log.w(javaClass.simpleName, "cam plug in ${mCameraDevice}, ${camList.size}")
                    showToastInView(LangKit.getString("loading"))
                    openCamera(camList.firstOrNull())
                }
            } else if (camList.size > 1 && camList.size > preListLen) {
                showToastInView("A new camera plugged in", 1500)
            }
        }

        val rlExample = binding.rlExample
        val ivCamera = rlExample.findViewById<AppCompatImageView>(R.id.rl_example_iv)
        val tvTitle = rlExample.findViewById<TextView>(R.id.rl_example_tv)

        // One item per camera, copying layout params, padding and icon from the rlExample
        // template; index i - 1 selects the camera.
        for (i in 1..camList.size) {
            RelativeLayout(context).apply {
                id = View.generateViewId()
                layoutParams = rlExample.layoutParams

                val ivC = AppCompatImageView(context).apply {
                    layoutParams = ivCamera.layoutParams
                    setPadding(
                        ivCamera.paddingLeft,
                        ivCamera.paddingTop,
                        ivCamera.paddingRight,
                        ivCamera.paddingBottom
                    )

                    val x = ivCamera.drawable ?: AppCompatResources.getDrawable(
                        context,
                        com.obnetec.umind.R.drawable.ic_document_camera_id
                    )
                    this.setImageDrawable(x)
                }
                this.addView(ivC)

                TextView(context).apply {
                    // The label is the numeric camera id plus one, so id "0" shows "1".
                    text = (camList[i - 1].cameraId.toInt() + 1).toString()
                    setTextColor(tvTitle.currentTextColor)
                    layoutParams = tvTitle.layoutParams
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.dp.toFloat())
                }.also { this.addView(it) }
                // Uses the clickable gate: the first tap opens that camera and closes the list,
                // and further taps within 3000 ms only show a toast.
                setOnClickListener {
                    if (!clickable.get()) {
                        showToastInView("Please operate moderately~")
                        return@setOnClickListener
                    }

                    clickable.set(false)
                    this@DocCamFloating.openCamera(camList[i - 1])
                    this@DocCamFloating.openCamList(true)

                    this@DocCamFloating.handler.postDelayed(this@DocCamFloating.runnable, 3_000)
                }
            }.also {
                lifecycle.coroutineScope.launch(Dispatchers.Main) {
                    binding.camsList.addView(it)
                }
            }
        }
    }

    // 拍摄图片
    private fun capture() {
        // Also returns silently when the reader is missing; captureImage checks the other fields
        // first.
        if (mCameraDevice == null || mCameraCaptureSession == null || mImageReader == null) return

        try {
            val mCaptureBuilder =
                mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            // Still requests target only the reader, and JPEG orientation 0 leaves rotation to the
            // matrix applied in saveImageFromReader.
            mCaptureBuilder.addTarget(mImageReader!!.surface)

            // JPEG方向
            mCaptureBuilder.set(
                CaptureRequest.JPEG_ORIENTATION, 0
            )

            // 拍摄回调
            val captureCallback: CameraCaptureSession.CaptureCallback =
                object : CameraCaptureSession.CaptureCallback() {
                    // Completion and sequence callbacks only log; the image itself arrives through
                    // the reader listener.
                    override fun onCaptureCompleted(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        result: TotalCaptureResult
                    ) {
                        super.onCaptureCompleted(session, request, result)
                        Log.w(javaClass.simpleName, "onCaptureCompleted $result")
                    }

                    override fun onCaptureFailed(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        failure: CaptureFailure
                    ) {
                        super.onCaptureFailed(session, request, failure)
                        // A failed capture never reaches the reader, so this toast is the only
                        // feedback.
                        Log.w(javaClass.simpleName, "onCaptureFailed $failure")
                        showToastInView(_failedToCapture)
                    }

                    override fun onCaptureSequenceCompleted(
                        session: CameraCaptureSession,
                        sequenceId: Int,
                        frameNumber: Long
                    ) {
                        super.onCaptureSequenceCompleted(session, sequenceId, frameNumber)
                        Log.w(javaClass.simpleName, "$sequenceId $frameNumber")
                    }

                }
            // Callbacks run on the camera thread.
            mCameraCaptureSession?.capture(
                mCaptureBuilder.build(),
                captureCallback,
                mCameraHandler
            )
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the camera thread: copies the JPEG from plane 0, writes it to the external Pictures
     * folder as IMG_ plus a seconds-resolution timestamp, so two shots in the same second share a
     * name. The image is closed in finally to free a reader slot; the file is reloaded at most
     * 2560x1440, transformed, deleted, then routed by isScanText.
     */
    private fun saveImageFromReader(image: Image, context: Context, handler: Handler) {
        handler.post {
            // 保存图像为文件
            val byteBuffer = image.planes[0].buffer
            val bytes = ByteArray(byteBuffer.remaining())
            byteBuffer.get(bytes)
            var fileOutputStream: FileOutputStream? = null
            val path: String = context.resources.getString(com.obnetec.umind.R.string.app_name)
            val filePath =
                Environment.getExternalStorageDirectory().toString() + "/Pictures/" + path + "/"
            val file = File(filePath)
            if (!file.exists()) {
                file.mkdirs()
            }
            val fileName =
                filePath + "/" + "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                    Date()
                ) + ".jpg"
            try {
                fileOutputStream = FileOutputStream(fileName)
                fileOutputStream.write(bytes)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    fileOutputStream?.close()
                    image.close()
                    val fileImg = File(fileName)
                    if (fileImg.exists()) {
                        getBitmap(
                            fileImg,
                            2560,
                            1440
                        )?.also {
                            // Same mirror-then-rotate order as the on-screen transform, so the
                            // saved still matches what the window shows.
                            val matrix = Matrix().apply {
                                preScale(currentScaleX, currentScaleY)
                                postRotate(getCurrRotation())
                            }

                            val scaleBitmap = Bitmap.createBitmap(
                                it,
                                0,
                                0,
                                it.width,
                                it.height,
                                matrix,
                                true
                            )
                            it.recycle()
                            fileImg.delete()

                            // postValue hands the bitmap to the main-thread observer; the insert
                            // path posts from an IO coroutine.
                            if (isScanText) {
                                scanTextUri.postValue(scaleBitmap)
                            } else {
                                lifecycle.coroutineScope.launch(Dispatchers.IO) {
                                    EventBus.getDefault().post(MessageEvent.InsertBitmapEvent(scaleBitmap))
                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    // The scanning bar is cancelled on Main whether or not saving succeeded.
                    lifecycle.coroutineScope.launch(Dispatchers.Main) {
                        scanningAnim(false)
                    }
                }
            }
        }
    }

    /**
     * Decodes the whole file, then hands it to BitmapUtil.scaleImage with the 2560x1440 target.
     */
    private fun getBitmap(file: File, targetWidth: Int, targetHeight: Int): Bitmap? {
        return BitmapUtil.scaleImage(
            ImageUtils.getBitmap(file),
            targetWidth,
            targetHeight
        )
    }

    /**
     * Empty callback for the one-shot focus request in handleFocus; its results are not inspected.
     */
    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {}
}
