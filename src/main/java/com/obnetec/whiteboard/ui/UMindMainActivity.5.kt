package com.obnetec.whiteboard.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.tallavan.jnidrawfb.DrawFrameBuffer
import com.obnetec.umind.base.UFilePicker
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.cut.CutBroadcastReceiver
import com.obnetec.umind.events.OnPageChanged
import com.obnetec.umind.ktx.sendBroadcast
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.umind.page_manager.OnCallBack
import com.obnetec.umind.page_manager.PageAction
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.ui.page_menu.PagePresenter
import com.obnetec.umind.util.NetUtil
import com.obnetec.umind.view.DazzleProgressDialog
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.GapTaskScheduler
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.common.RqCodeUpdateType
import com.obnetec.whiteboard.common.UsbEventListener
import com.obnetec.whiteboard.ui.base.BaseActivity
import com.obnetec.whiteboard.ui.courseware.CoursewareView
import com.obnetec.whiteboard.ui.menu.UMindMenu
import com.obnetec.whiteboard.ui.shareqr.ShareQrcodeKit
import com.obnetec.whiteboard.ui.widget.CompassesDrawView
import com.obnetec.whiteboard.ui.widget.ProtractorView
import com.obnetec.whiteboard.ui.widget.RulerView
import com.obnetec.whiteboard.ui.widget.SignalSourceView
import com.obnetec.whiteboard.ui.widget.TriangularView
import com.obnetec.whiteboard.ui.widget.ZoomView
import com.obnetec.whiteboard.ui.widget.mind.MindManageView
import com.obnetec.whiteboard.ui.widget.view.ImageReaderView
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingType
import com.dorrivan.lang.kit.LangKit

class UMindMainActivity : BaseActivity(), IMainView {
    private val gapTaskScheduler = GapTaskScheduler

    private var cutReceiver: BroadcastReceiver? = null

    private lateinit var pagePresenter: PagePresenter
    private var pagePosition = 0

    private var haveNewIntent = false

    /**
     * 显示放大镜
     */
    private fun addZoomView() {
        if (hasAddView(ZoomView::class.simpleName)) return
        val view = ZoomView(this)
        // The magnifier gets a bitmap taken once, when it opens.
        view.setBitmap(getWhiteboard().toBitmap())
        view.setOnClickExit {
            binding.containerView.removeView(it)
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.containerView.addView(view, params)
    }

    /**
     * 显示图片阅览
     */
    private fun addImageReaderViewView(url: String) {
        if (hasAddView(ImageReaderView::class.simpleName)) return
        val view = ImageReaderView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
        }
        view.setImageUrl(url)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
    }

    /**
     * 题库
     */
    private fun addCoursewareView(json: String) {
        if (hasAddView(CoursewareView::class.simpleName)) return
        val view = CoursewareView(this)
        view.setJsonData(json)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.containerView.addView(view, params)

        // 切换回画笔模式
        binding.mainRight.callOnClick()
        // The main menu is hidden once courseware is added. Nothing in this method shows it again.
        binding.mainMenu.visibility = View.GONE
    }

    /***
     * 思维导图
     */
    private fun addMindView() {
        if (hasAddView(MindManageView::class.simpleName)) return
        val view = MindManageView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
    }

    /**
     * 尺子
     */
    private fun addRulerView() {
        if (hasAddView(RulerView::class.simpleName)) return
        val view = RulerView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
            Constant.GlobalConstant.rulerView = null
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
        // The global reference is set only after the view is in the container and cleared on exit,
        // so it never points at a removed ruler.
        Constant.GlobalConstant.rulerView = view
    }

    /**
     * 三角尺
     */
    private fun addTriangularView() {
        if (hasAddView(TriangularView::class.simpleName)) return
        val view = TriangularView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
            Constant.GlobalConstant.triangularView = null
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
        // Same rule as the ruler: the global reference exists only while the view is attached.
        Constant.GlobalConstant.triangularView = view
    }

    /**
     * 圆规
     */
    private fun addCompassesView() {
        // Unlike the other tools, the compass toggles. Calling this while it is shown removes it
        // and clears the global reference instead of just returning.
        if (hasAddView(CompassesDrawView::class.simpleName)) {
            val view =
                binding.containerView.findViewWithTag<CompassesDrawView>(CompassesDrawView::class.simpleName)
            binding.containerView.removeView(view)
            Constant.GlobalConstant.compassesDrawView = null
            return
        }
        val view = CompassesDrawView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
            Constant.GlobalConstant.compassesDrawView = null
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.containerView.addView(view, params)
        Constant.GlobalConstant.compassesDrawView = view
    }

    /**
     * 信号源
     */
    private fun addSignalSourceView(source: Int) {
        // When that package is installed, TV_SOURCE goes to smartOpen and the source argument is
        // not used. The in-app SignalSourceView is only used otherwise.
        if (AppUtils.isAppInstalled("com.dorrivan.ufile.v311d2")) {
            smartOpen(Uri.EMPTY, FloatingType.TV_SOURCE)
            return
        }
        if (hasAddView(SignalSourceView::class.simpleName)) return
        val view = SignalSourceView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
        // Playback starts only after the view has been added to the container.
        view.play(source)
    }

    /**
     * 量角器
     */
    private fun addProtractorView() {
        if (hasAddView(ProtractorView::class.simpleName)) return
        val view = ProtractorView(this)
        view.setOnClickExit {
            binding.containerView.removeView(it)
            Constant.GlobalConstant.protractorView = null
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.containerView.addView(view, params)
        // Same rule as the ruler: the global reference exists only while the view is attached.
        Constant.GlobalConstant.protractorView = view
    }

    /**
     * Overlays are found by a tag equal to their class simpleName, which keeps at most one of
     * each. The add methods set no tag here, so the check only matches if the view sets that tag
     * itself.
     */
    private fun hasAddView(tag: String?): Boolean {
        return binding.containerView.findViewWithTag<View>(tag) != null
    }

    private fun onRQCodeEvent(event: MessageEvent.RqCodeUpdateEvent) {
        // When offline, only a toast is shown and no dialog opens.
        if (!NetUtil.isNetworkConnected(this)) {
            ToastUtils.showShort(LangKit.getString("offline"))
            return
        }
        // The dialog is shown on the UI thread because this event may arrive on another thread.
        runOnUiThread {
            val dialog = DazzleProgressDialog.show(
                getContext(), LangKit.getString("qrcode_generate"), false, null
            )
            dialog.show()
            when (event.type) {
                RqCodeUpdateType.TYPE_CURRENT -> {
                    ShareQrcodeKit.shareTargetPage {
                        // The progress dialog is dismissed before the QR code is shown, in both
                        // branches.
                        dialog.dismiss()
                        showQRCode(it)
                    }
                }

                RqCodeUpdateType.TYPE_ALL -> {
                    ShareQrcodeKit.startAllPage {
                        dialog.dismiss()
                        showQRCode(it)
                    }
                }
            }
        }
    }

    private fun onNewPage() {
        DrawFrameBuffer.lockSurfaceFlinger(false)
        PageManagerKit.onNewPage(getWhiteboard(), object : OnCallBack {
            override fun onCallBack(index: Int, count: Int) {
                clearSpecialBg()
                pagePresenter.addTotalIndex()
                setPageInfoStatus(index, count)
                binding.whiteboard.createBg()
                // Posted so the floating views get the new-page event after this callback, once
                // the new background has been created.
                binding.root.post {
                    // 更新新页面的事件
                    val newPageEvent = OnPageChanged(index, count)
                    binding.floatingGroupView.onNewPage(newPageEvent)
                }
            }
        })
    }

    private fun setPageInfoStatus(index: Int, count: Int) {
        pagePresenter.totalIndex = count
        binding.mainSwitchMenu.setPageInfoStatus(index, count)
    }

    /**
     * 上下页
     */
    private fun onPageNextOrPrev(event: MessageEvent.PageNextOrPrevEvent) {
        switchPage(event.id)
    }

    private fun onPageSelect(event: MessageEvent.PageSelectIndexEvent) {
        // Only explicit selection updates pagePosition. Prev and next leave it unchanged.
        pagePosition = event.position
        switchPage(event.position)
    }

    private fun switchPage(id: Int) {
        // The prev and next button ids map to their actions. Any other value is passed to
        // SelectPage as a page position.
        val pageAction = when (id) {
            R.id.ll_prev_page -> {
                PageAction.PrevPage()
            }

            R.id.ll_next_page -> {
                PageAction.NextPage()
            }

            else -> {
                PageAction.SelectPage(id)
            }
        }
        PageManagerKit.onSwitchPage(getWhiteboard(), pageAction, object : OnCallBack {
            override fun onCallBack(index: Int, count: Int) {
                setPageInfoStatus(index, count)
            }
        })
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // processExtraData reads the activity's intent, so the new intent must replace it before
        // the posted call runs.
        setIntent(intent)

        // 延迟处理
        binding.root.post { processExtraData() }
    }

    private fun initCutReceiver() {
        // onStart runs on every start, and the null check keeps the cut receiver registered only
        // once.
        if (cutReceiver == null) {
            cutReceiver = CutBroadcastReceiver()
            val filter = IntentFilter().also { it.addAction(Constant.ACTION_CUT) }
            registerReceiver(cutReceiver, filter, Context.RECEIVER_EXPORTED)
        }
    }

    private fun processExtraData() {
        val intent = intent!!
        initOpenDZD(intent)
        processIntent(intent)
        loadScene(intent)
        loadBitmapByShare(intent)
        haveNewIntent = false
    }

    private fun initOpenDZD(intent: Intent) {
        val uris = UFilePicker.parseOnActivityResultToUri(intent)
        // This runs first in processExtraData, so clearing data and clipData here means
        // processIntent, loadScene and loadBitmapByShare see the intent without them.
        if (intent.data != null) intent.data = null
        if (intent.clipData != null) intent.clipData = null
        if (uris.isEmpty()) return
        uris.forEach { uri ->
            gapTaskScheduler.submit { smartOpen(uri) }
        }
    }

    /**
     * 删除全部的页面
     */
    private fun removeAllPage() {
        PageManagerKit.delAllPage(object : OnCallBack {
            override fun onCallBack(index: Int, count: Int) {
                binding.whiteboard.clear()
                setPageInfoStatus(index, count)
                binding.floatingGroupView.cleanAll()
            }
        })
    }

    /**
     * Same as removeAllPage, but the floating views are kept.
     */
    private fun removeAllPageByAiLesson() {
        PageManagerKit.delAllPage(object : OnCallBack {
            override fun onCallBack(index: Int, count: Int) {
                binding.whiteboard.clear()
                setPageInfoStatus(index, count)
            }
        })
    }


    override fun onStart() {
        super.onStart()
        initCutReceiver()
        initUSBReceiver()
    }

    override fun onRestart() {
        super.onRestart()
        // This pairs with the Init_DrawFrame broadcast sent in onPause. Coming back to this
        // activity sends Close_DrawFrame.
        sendBroadcast("com.dorrivan.annotation.Close_DrawFrame", null)
    }

    private fun initUSBReceiver() {
        // Only detach, unmount and eject notify the floating views. Attach and mount do nothing.
        UMindMenu.setUsbEventListener(object : UsbEventListener {
            override fun onUsbDeviceDetached() {
                binding.floatingGroupView.onUsbEvent(true)
            }

            override fun onUsbDeviceAttached() {
            }

            override fun onMediaUnmounted() {
                binding.floatingGroupView.onUsbEvent(true)
            }

            override fun onMediaMounted() {
            }

            override fun onMediaEject() {
                binding.floatingGroupView.onUsbEvent(true)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // initFb here and closeFb in onPause keep the frame buffer open only while this activity
        // is in the foreground.
        DrawFrameBuffer.initFb();
        binding.floatingGroupView.onResume()
    }

    override fun onPause() {
        super.onPause()
        // 收起选中图形的操作菜单
        binding.whiteboard.mSelectorManager?.selectorShapeManager?.dismissActionMenu()
        binding.whiteboard.mSelectorManager?.selectorShapeManager?.dismissTableActionMenu()

        // The SurfaceFlinger lock is released before the frame buffer is closed.
        DrawFrameBuffer.lockSurfaceFlingerNow(false)
        DrawFrameBuffer.closeFb()
        binding.floatingGroupView.onPause()
        getContext().sendBroadcast("com.dorrivan.annotation.Init_DrawFrame", null)
    }
}
