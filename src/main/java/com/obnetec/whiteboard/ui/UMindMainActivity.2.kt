package com.obnetec.whiteboard.ui

import android.Manifest
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.PermissionUtils
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.entity.UserAction
import com.obnetec.umind.manager.ocr.OnAutoSearchCallback
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.umind.mvvm.common.PenCategory
import com.obnetec.umind.mvvm.vm.PenManagerKit
import com.obnetec.umind.orc.CacheDirManager
import com.obnetec.umind.ui.file_browser.FileBrowserView
import com.obnetec.umind.util.SharedPreferencesUtil
import com.obnetec.umind.view.OpenGLRenderer
import com.obnetec.umind.view.OpenGLSurfaceView
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.ui.base.BaseActivity
import com.obnetec.whiteboard.ui.courseware.CoursewareView
import com.dorrivan.lang.kit.LangKit
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class UMindMainActivity : BaseActivity(), IMainView {


    /**
     * -1: left tool menu, 0: main tool menu, 1: right tool menu
     */
    private var toolsPosition = 1


    private var firstLoading: Boolean = true
    private var mFileBrowserView: FileBrowserView? = null


    @Deprecated("Deprecated in Java", ReplaceWith("showExitWhiteboard()"))
    override fun onBackPressed() {
        // A courseware view is exited and removed first, then the main menu is shown and clicked
        // so the tool menus return to the main position. The back press ends there.
        if (hasAddView(CoursewareView::class.java.simpleName)) {
            val coursewareView = binding.containerView.findViewWithTag<CoursewareView>(CoursewareView::class.java.simpleName)
            coursewareView.onExit()
            binding.containerView.removeView(coursewareView)
            binding.mainMenu.visibility = View.VISIBLE
            binding.mainMenu.callOnClick()
            return
        }
        // Any other overlay views are cleared in one press. The exit prompt is shown only once the
        // container is empty.
        if (binding.containerView.childCount > 0) {
            binding.containerView.removeAllViews()
            return
        }

        showExitWhiteboard()
    }

    private fun initDebug() {
        if (Constant.debug) {
            binding.thresholdView.visibility = View.VISIBLE
            binding.collectPaintInfo.visibility = View.VISIBLE
            binding.collectPaintInfo.setOnClickListener(View.OnClickListener { binding.whiteboard.openDebugInfo() })

            // threshold
            Constant.GlobalConstant.thresholdText = binding.thresholdView

            binding.thresholdView.text =
                """
                density: ${resources.displayMetrics.density}
                densityDpi : ${resources.displayMetrics.densityDpi}
                scaledDensity : ${resources.displayMetrics.scaledDensity}
                widthPixels : ${resources.displayMetrics.widthPixels}
                heightPixels : ${resources.displayMetrics.heightPixels}
                xdpi : ${resources.displayMetrics.xdpi}
                ydpi : ${resources.displayMetrics.ydpi}
                MANUFACTURER : ${Build.MANUFACTURER}
                MODEL : ${Build.MODEL}
                """

        }
    }




    private fun initData() {
        // The stored settings are read only once, on the first call. Each cast throws if the
        // stored value is not of the cast type.
        if (firstLoading) {
            firstLoading = false
            binding.whiteboard.setThreshold(
                SharedPreferencesUtil.get(
                    this,
                    Constant.THRESHOLD,
                    Constant.JUDGE_AREA
                ) as Float
            )
            Constant.GlobalConstant.checkWriteWhileErase = SharedPreferencesUtil.get(
                this,
                Constant.WRITE_WHILE_ERASE,
                true
            ) as Boolean
            Constant.GlobalConstant.fingerSelect = SharedPreferencesUtil.get(
                this,
                Constant.FINGER_SELECT,
                false
            ) as Boolean
            Constant.GlobalConstant.isMistoucch = SharedPreferencesUtil.get(
                this,
                Constant.MISTOUCH_SELECT,
                false
            ) as Boolean

            // This `when` has no else branch, so every new PenCategory needs a shape value here or
            // the build fails.
            UserAction.shape = when (PenManagerKit.penManager.getPenCategory()) {
                PenCategory.TYPE_DEF -> {
                    0
                }
                PenCategory.TYPE_MASK -> {
                    16
                }
                PenCategory.TYPE_MAKER -> {
                    13
                }
                PenCategory.TYPE_AI -> {
                    36
                }
            }
        }
    }



    /**
     * 初始化打开本地存储
     */
    private fun initCacheDir() {
        // This runs on the IO dispatcher, so creating the cache directory stays off the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            if (PermissionUtils.isGranted("STORAGE")) {
                CacheDirManager().initCacheDir()
            } else requestStorage()
        }
    }

    /**
     * Android 11 保存文件需要的权限
     * 跳转窗口弹窗,
     */
    private fun showPermissionDialog() {

        AlertDialog.Builder(this)
            .setMessage(LangKit.getString("tips_get_storage_permission"))
            .setNegativeButton(
                LangKit.getString("cancel")
            ) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(
                "OK"
            ) { _, _ ->
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                // This opens the all-files-access settings page for this app only. Request code
                // 1000 is what the result for this screen comes back with.
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, 1000)
            }
            .create().show()
    }

    /**
     * android 11 本地文件存储相关权限
     */
    private fun requestManagerStorage() {
        // Environment.isExternalStorageManager exists only from Android 11 (R), so this must only
        // be called on R or later.
        if (Environment.isExternalStorageManager()) {
            initCacheDir()
            initViewModel()
        } else showPermissionDialog()
    }

    /**
     * 申请读写本地存储权限
     */
    private fun requestStorage() {
        // From Android 13 (TIRAMISU) the storage group is not granted, so the granular media
        // permissions are requested instead. Denial leaves the cache directory and view model
        // uninitialised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils
                .permission(
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
                .rationale { _, _ -> }
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        initCacheDir()
                        initViewModel()
                    }

                    override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {

                    }
                })
                .request()
        } else {
            PermissionUtils
                .permissionGroup("STORAGE")
                .rationale { _, _ -> }
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        // On Android 11 and 12 the storage group alone is not enough, so all-files
                        // access is also required before initialising.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            requestManagerStorage()
                        } else {
                            initCacheDir()
                            initViewModel()
                        }
                    }

                    override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {

                    }
                })
                .request()
        }
    }

    private fun setListener() {

        binding.mainSwitchMenu.setMainView(this)

        mFileBrowserView = FileBrowserView(this)

        binding.mainLeft.setOnClickListener { onMenuToLeft() }
        binding.mainRight.setOnClickListener { onMenuToRight() }
        binding.mainMenu.setOnClickListener { onMenuToMain() }
        // Posted so the callback is set only after the whiteboard has been attached and laid out.
        binding.whiteboard.post {
            binding.whiteboard.setAiSearchCallback(object : OnAutoSearchCallback {
                override fun onAutoSearch(content: String) {
                }
            })
        }
        // re-place the tool menus when the surface changes in or out of multi-window mode
        binding.whiteboard.setOnSurfaceChangedListener { isMultiWindow ->
            runOnUiThread {
                if (isMultiWindow && Constant.GlobalConstant.isMultiWindowLeft) {
                    onMenuToLeft()
                } else if (isMultiWindow && !Constant.GlobalConstant.isMultiWindowLeft) {
                    onMenuToRight()
                } else {
                    onMenuToMain()
                }
                // After the menus are placed, the board is redrawn, its background rebuilt and any
                // selection outline drawn again.
                binding.whiteboard.invalidate_()
                binding.whiteboard.createBg()
                binding.whiteboard.mSelectorManager.drawSelectPath()
            }
        }
        // All three background buttons post the same tools event.
        binding.ivBgColor.setOnClickListener { EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18)) }
        binding.ivBgShape.setOnClickListener { EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18)) }
        binding.ivBgPicture.setOnClickListener { EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18)) }
        // consume clicks on the scale label
        binding.mainPageMenu.findViewById<TextView>(R.id.page_info_scale).setOnClickListener { }
    }


    private fun onMenuToLeft() {
        toolsPosition = -1
        // Exactly one of the three tool menus is visible. The toggle buttons show only the two
        // positions the menu is not in.
        binding.mainToolsLeftMenu.visibility = View.VISIBLE
        binding.mainToolsRightMenu.visibility = View.INVISIBLE
        binding.mainToolsMenu.visibility = View.INVISIBLE

        binding.mainLeft.visibility = View.INVISIBLE
        binding.mainRight.visibility = View.VISIBLE
        binding.mainMenu.visibility = View.VISIBLE

        syncMenuStatus()
        // Posted so the background is rebuilt after the visibility change has taken effect in
        // layout.
        binding.mainToolsLeftMenu.post { binding.whiteboard.createBg() }
    }

    private fun onMenuToRight() {
        toolsPosition = 1
        binding.mainToolsLeftMenu.visibility = View.INVISIBLE
        binding.mainToolsRightMenu.visibility = View.VISIBLE
        binding.mainToolsMenu.visibility = View.INVISIBLE

        binding.mainLeft.visibility = View.VISIBLE
        binding.mainRight.visibility = View.INVISIBLE
        binding.mainMenu.visibility = View.VISIBLE

        syncMenuStatus()
        binding.mainToolsRightMenu.post { binding.whiteboard.createBg() }
    }

    private fun onMenuToMain() {
        toolsPosition = 0
        binding.mainToolsLeftMenu.visibility = View.INVISIBLE
        binding.mainToolsRightMenu.visibility = View.INVISIBLE
        binding.mainToolsMenu.visibility = View.VISIBLE

        binding.mainLeft.visibility = View.VISIBLE
        binding.mainRight.visibility = View.VISIBLE
        binding.mainMenu.visibility = View.INVISIBLE

        syncMenuStatus()
        binding.mainToolsMenu.post { binding.whiteboard.createBg() }
    }


    /**
     * This mirrors the whiteboard's current status into the tool menus so the newly shown menu
     * matches the board. Statuses 1 and 4 also set the switch menu off and on.
     */
    private fun syncMenuStatus() {
        when (binding.whiteboard.status) {
            1 ->
            {
                drawStatus()
                changeMenuSwitch(false)
            }
            2 ->{
                eraseStatus()
            }
            4 ->{
                changeMenuSwitch(true)
            }
            5 -> {
                selectSelStatus()
            }else ->{
                clearSelectStatus()
            }
        }
    }

    private fun changeMenuSwitch(isSwitch: Boolean) {
        binding.mainSwitchMenu.changeSwitchUI(isSwitch)
    }

    private fun drawStatus() {
        // All three menus are updated, including the hidden ones, so moving the menu keeps the
        // selection.
        binding.mainToolsMenu.selectPan()
        binding.mainToolsLeftMenu.selectPan()
        binding.mainToolsRightMenu.selectPan()
    }

    private fun eraseStatus() {
        binding.mainToolsMenu.selectEraser()
        binding.mainToolsLeftMenu.selectEraser()
        binding.mainToolsRightMenu.selectEraser()
    }

    //批注
    private fun initOpenGlView(){
        if (!Constant.isDevelopmentUi) {
            val openGLSurfaceView = OpenGLSurfaceView(this)
            // This asks for 8-bit RGBA, a 16-bit depth buffer and 2x multisampling, and keeps at
            // most one matching config.
            openGLSurfaceView.setEGLConfigChooser { egl, display ->
                val configAttributes = intArrayOf(
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                    EGL10.EGL_SAMPLES, 2,
                    EGL10.EGL_NONE
                )

                val configs = arrayOfNulls<EGLConfig>(1)
                val numConfigs = IntArray(1)

                egl.eglChooseConfig(
                    display,
                    configAttributes,
                    configs,
                    configs.size,
                    numConfigs
                )

                configs[0]
            }

            // The config chooser and client version must be set before setRenderer, or
            // GLSurfaceView throws IllegalStateException.
            openGLSurfaceView.setEGLContextClientVersion(1) //设置版本
            // A translucent format drawn on top of the window lets the whiteboard show through the
            // annotation layer.
            openGLSurfaceView.holder.setFormat(PixelFormat.TRANSLUCENT)
            openGLSurfaceView.setZOrderOnTop(true)

            val openGLRenderer = OpenGLRenderer(this, openGLSurfaceView)
            openGLSurfaceView.setRenderer(openGLRenderer)
            // The render mode can only be set after setRenderer. Frames are drawn only when a
            // render is requested.
            openGLSurfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
            binding.rlGlContainer.addView(openGLSurfaceView)
            Constant.GlobalConstant.whiteboard = binding.whiteboard

            // 全局变量使用
            Constant.OpenGLConstant.openGLRenderer = openGLRenderer
            Constant.OpenGLConstant.openGLSurfaceView = openGLSurfaceView
        }
    }

}
