/*
 * A bottom toolbar for the whiteboard. It inflates its own layout, sets localized labels and wires
 * each button to either an EventBus event or a popup dialog anchored on the button's icon. The
 * multi/single button switches roam-or-zoom mode: it updates its label and icon, posts a draw
 * status event and changes the shared whiteboard's state on a pool thread. Page numbers are pushed
 * in through setPageInfoStatus, and the scale percentage follows InfoManager.sceneScale while the
 * view is attached. The menu popup is the one dialog kept in a field, so it can be dismissed on
 * request or on detach.
 */
package com.obnetec.whiteboard.ui.menu

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.obnetec.umind.InfoManager
import com.obnetec.umind.R
import com.obnetec.umind.constant.Constant.GlobalConstant
import com.obnetec.umind.ktx.setLangString
import com.obnetec.umind.ktx.setOnPlusDoubleClickListener
import com.obnetec.umind.ktx.setThrottleClickListener
import com.obnetec.umind.manager.ThreadManager
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.constant.Constant
import com.obnetec.whiteboard.databinding.LayoutUmindSwitchMenuViewBinding
import com.obnetec.whiteboard.ui.courseware.CoursewarePopupDialog
import com.obnetec.whiteboard.ui.windows.MenuPopDialog
import com.obnetec.whiteboard.ui.windows.RqCodeToolsMenuPopDialog
import com.obnetec.whiteboard.ui.windows.page.PageMainPopupDialog
import com.obnetec.whiteboard.ui.windows.tools.ToolsPopDialog
import org.greenrobot.eventbus.EventBus
import java.util.Locale

class UMindSwitchMenuView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs), ViewTreeObserver.OnGlobalLayoutListener {

    // Holds the most recently opened menu popup. Each open replaces it, so disMiss and detach only
    // reach the latest one.
    private var dialog: MenuPopDialog? = null

    // True while roam/zoom mode is on, which is labelled "single". changeSwitch flips it and
    // changeSwitchUI overwrites it, so external state changes keep the next toggle correct.
    private var isRoamOrZoom: Boolean = false

    // Handed to each new MenuPopDialog. It stays null until setMainView is called.
    private var listener: IMainView? = null

    // With attachToParent set to true, the inflated layout becomes a child of this
    // ConstraintLayout. It is declared above init, so it exists when initView runs.
    private val binding: LayoutUmindSwitchMenuViewBinding =
        LayoutUmindSwitchMenuViewBinding.inflate(LayoutInflater.from(context), this, true)

    // The float scale is truncated, not rounded; for example 149.7 is shown as "149%".
    private val scaleObserver = Observer<Float> {
        binding.pageInfoScale.text = "${it.toInt()}" + "%"
    }

    init {

        initView()

        setListener()

        // The listener fires after a layout pass. onGlobalLayout removes it, so initOther runs
        // once.
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun initView() {

        with(binding) {
            tvMenu.setLangString("menu_text")
            tvQr.setLangString("qr_code_text")
            tvPlugin.setLangString("plugin_more")
            tvMulti.setLangString("multi")
            tvNewPage.setLangString("new_page")

            tvMainToolsCut.setLangString("main_tools_cut")
            tvMainToolsRecord.setLangString("main_tools_record")
            tvMainToolsCamera.setLangString("main_tools_camera")
            tvToolsText.setLangString("tools_text")

            // Shows "1/1" until setPageInfoStatus reports real values.
            pageInfo.text = getPageInfo()

            // In right-to-left locales both page arrows are turned 180 degrees so they point along
            // the reading direction. The locale is checked only once, at construction.
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                imgPrevPage.rotation = 180F
                imgNextPage.rotation = 180F
            }

            tvPrevPage.setLangString("previous")
            tvNextPage.setLangString("next")

            tvListPage.setLangString("list_page")
        }

    }

    /**
     * 切换主题
     */
    fun onThemeChanged() {
        // Drawables and color lists are fetched again so they resolve against the resources of the
        // current theme. The owner must call this after a theme switch.
        binding.apply {
            //背景
            menuLeft.background =
                AppCompatResources.getDrawable(context, R.drawable.shape_main_bottom_tools_menu_bg)
            menuRight.background =
                AppCompatResources.getDrawable(context, R.drawable.shape_main_bottom_tools_menu_bg)
            menu.setImageResource(R.drawable.selector_menu)
            //课件
            imgCourseware3d.setImageResource(com.obnetec.whiteboard.R.drawable.selector_courseware_3d)
            //插件。。。
            imgPlugin.setImageResource(R.drawable.selector_tools_plugin_more)
            //多人
            imgMulti.setImageResource(R.drawable.selector_multi)
            imgTools.setImageResource(R.drawable.selector_tools)
            imgQr.setImageResource(R.drawable.selector_qrcode)
            imgNewPage.setImageResource(R.drawable.selector_new)
            imgPrevPage.setImageResource(R.drawable.selector_firset_page)
            imgNextPage.setImageResource(R.drawable.selector_page_end)
            imgCut.setImageResource(com.obnetec.whiteboard.R.drawable.selector_menu_cut)
            imgRecord.setImageResource(com.obnetec.whiteboard.R.drawable.selector_menu_record)
            imgCamera.setImageResource(com.obnetec.whiteboard.R.drawable.selector_menu_camera)
            imgListPage.setImageResource(R.drawable.selector_list_page)

            // Only direct LinearLayout children are restyled, and only the AppCompatTextViews
            // directly inside them are tinted. Text views nested deeper keep their old color.
            binding.root.children.forEach { view ->
                if (view is LinearLayout) {
                    view.children.forEach {
                        if (it is AppCompatTextView) {
                            it.setTextColor(
                                ContextCompat.getColorStateList(
                                    context,
                                    com.obnetec.whiteboard.R.drawable.selector_menu_item_color
                                )
                            )
                        }
                    }
                    view.background = AppCompatResources.getDrawable(
                        context,
                        com.obnetec.whiteboard.R.drawable.selector_menu_bg
                    )
                }
            }
        }
    }

    // Affects only menu dialogs opened afterwards, because a dialog receives the listener when it
    // is created.
    fun setMainView(listener: IMainView?) {
        this.listener = listener
    }

    /**
     * 移除弹窗
     */
    fun disMiss() {
        // Only the tracked menu popup is closed. The tools, QR, page-list and courseware popups
        // are not held here.
        dialog?.dismiss()
    }

    private fun onOpenMenu(v: View) {


        // A fresh dialog is built on every tap. The previous instance is not dismissed here.
        dialog = MenuPopDialog(context).apply {
            setMainView(listener)
        }
        dialog?.showPop(v)
    }

    private fun setListener() {

        //菜单
        binding.llMenu.setOnClickListener {
            onOpenMenu(binding.menu)
        }

        //插件
        binding.llPlugin.setOnClickListener {
            // Plugin, record and camera taps post ToolsItemEvent with fixed numeric codes.
            // Subscribers decide what each code does.
            EventBus.getDefault().post(MessageEvent.ToolsItemEvent(100))
        }

        //多人
        binding.llMulti.setOnClickListener {
            changeSwitch()
        }

        binding.llTools.setOnClickListener {
            ToolsPopDialog(context).showPop(binding.imgTools)
        }

        binding.llQr.setOnClickListener {
            RqCodeToolsMenuPopDialog(context).showPop(binding.imgQr)
        }

        binding.llCourseware3d.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.OpenCoursewareDialogEvent())
        }

        binding.llCut.setOnClickListener {
            openUcut(it)
        }

        binding.llRecord.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.ToolsItemEvent(17))
        }

        binding.llCamera.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.ToolsItemEvent(6))
        }


        //新建页面
        binding.llNewPage.setThrottleClickListener(1500) {
            EventBus.getDefault().post(MessageEvent.PageNewEvent())
        }

        //页面移动
        binding.llPrevPage.setOnPlusDoubleClickListener({
            EventBus.getDefault().post(MessageEvent.PageNextOrPrevEvent(it.id))
        }, {
            EventBus.getDefault().post(MessageEvent.PageNextOrPrevEvent(it.id, true))
        })

        binding.llNextPage.setOnPlusDoubleClickListener({
            EventBus.getDefault().post(MessageEvent.PageNextOrPrevEvent(it.id))
        }, {
            EventBus.getDefault().post(MessageEvent.PageNextOrPrevEvent(it.id, true))
        })

        binding.llListPage.setOnClickListener {

            PageMainPopupDialog(context).showPop(binding.imgListPage)

        }
    }

    /**
     * 漫游或者放大降低
     */
    private fun changeSwitch() {
        // The flag is flipped before the UI and the events are updated. Example: going from false
        // to true shows "single", posts status 4, then on a pool thread creates the zoom/roam
        // manager, sets status 4 and rebuilds mHillManager from allList. The event is posted
        // before that work finishes.
        isRoamOrZoom = !isRoamOrZoom

        changeSwitchUI(isRoamOrZoom)

        if (isRoamOrZoom) {
            EventBus.getDefault()
                .post(MessageEvent.DrawWriteStatusChangeEvent(4))
            ThreadManager.getThreadPoolProxy().exeute {
                GlobalConstant.whiteboard.initZoomAndRoamManager(context)
                GlobalConstant.whiteboard.setStatus(4)
                GlobalConstant.whiteboard.mHillManager.reBuild(GlobalConstant.whiteboard.allList)
            }
        } else {
            EventBus.getDefault()
                .post(MessageEvent.DrawWriteStatusChangeEvent(1))
            ThreadManager.getThreadPoolProxy().exeute {
                // Leaving the mode runs in reverse order: roam/zoom is closed and the list rebuilt
                // before status 1 is set.
                GlobalConstant.whiteboard.mZoomAndRoamManagerMulti.closeZoomAndRoam()
                GlobalConstant.whiteboard.mHillManager.reBuild(GlobalConstant.whiteboard.allList)
                GlobalConstant.whiteboard.setStatus(1)
            }
        }
    }

    /**
     * 修改漫游或者放大降低UI，多人-单人
     */
    fun changeSwitchUI(isRoaming: Boolean) {
        // Also updates the flag, so a following tap toggles from the externally set state. It
        // posts no events and does not touch the whiteboard.
        isRoamOrZoom = isRoaming
        binding.tvMulti.setLangString(if (isRoamOrZoom) "single" else "multi")
        binding.imgMulti.setImageResource(if (isRoaming) R.drawable.selector_single else R.drawable.selector_multi)
    }

    /**
     * 打开其他应用截屏
     */
    private fun openUcut(anchor: View) {
        try {
            val loc = anchor.locationOnScreen
            // The value from Constant.isCut() is used as the package of the target activity.
            val cut = Constant.isCut()
            val intent = Intent().apply {
                component =
                    ComponentName(cut, "com.dorrivan.ucut.ChooseAppActivity")
            }
            // The anchor's screen location and this app's package name are passed as extras.
            intent.putExtra("locations", loc)
            intent.putExtra("pkg", AppUtils.getAppPackageName())
            ActivityUtils.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.e(e)
        }

    }

    private fun getPageInfo(): String {
        return "1/1"
    }

    /**
     * 设置页码信息
     */
    fun setPageInfoStatus(index: Int, total: Int) {
        // The update is posted to the main executor, so callers may report from any thread. The
        // text changes later, not during the call; for example (3, 10) shows "3/10".
        ContextCompat.getMainExecutor(context).execute {
            binding.pageInfo.text = "${index}/${total}"
        }
    }

    override fun onGlobalLayout() {
        // Removed first so that later layout passes do not run initOther again.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        initOther()
    }

    private fun initOther() {
        initViewModel()
    }

    /**
     * 打开课件
     */
    fun showCourseware(url: String) {
        // The courseware popup is anchored on the plugin icon.
        CoursewarePopupDialog(context, url).showPop(binding.imgPlugin)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever has no lifecycle owner, so it is paired with removeObserver in
        // onDetachedFromWindow. Each re-attach registers the observer again.
        InfoManager.sceneScale.observeForever(scaleObserver)
    }

    override fun onDetachedFromWindow() {
        InfoManager.sceneScale.removeObserver(scaleObserver)
        super.onDetachedFromWindow()
        // The menu popup is closed when the toolbar leaves the window, so it does not outlive its
        // anchor.
        dialog?.dismiss()
    }

    companion object {

        /**
         * 最近使用工具栏集合
         */
        val recentUseToolsList = MutableLiveData<RecentUseData>()

    }

    private fun initViewModel() {

    }
}
