/*
 * Draws the whiteboard's bottom tool bar and turns taps on it into drawing-mode changes, popups
 * and EventBus messages. Pen, eraser and selector are mutually exclusive modes: each select method
 * restyles all three items and then records the mode in UMindMenu, which the pen and eraser
 * handlers read to decide whether a tap opens the tool's popup or only switches to that tool. The
 * roam/zoom toggle posts a status event and then reconfigures the shared whiteboard on a pool
 * thread. Recently used insert items come from a LiveData in the companion object, shared by every
 * instance, and feed a queue limited to 3 that backs a horizontal list.
 */
package com.obnetec.whiteboard.ui.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.core.view.children
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.obnetec.umind.R
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.ktx.getDp
import com.obnetec.umind.ktx.setLangString
import com.obnetec.umind.manager.ThreadManager
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindMianToolsViewBinding
import com.obnetec.whiteboard.ui.base.LimitedQueue
import com.obnetec.whiteboard.ui.windows.BasePopupWindow
import com.obnetec.whiteboard.ui.windows.EraserPopDialog
import com.obnetec.whiteboard.ui.windows.InsertPopDialog
import com.obnetec.whiteboard.ui.windows.pen.PenPopupDialog

import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * Styling is set in code rather than through view states, so onThemeChanged must reapply anything
 * the select methods have changed.
 */
class UMindMainToolsMenuView : ConstraintLayout {
    /**
     * Property initializers and the init block run in declaration order, so the binding and these
     * fields exist before init calls the setup methods; moving init above them would hand those
     * methods uninitialised fields.
     */
    private val binding =
        LayoutUmindMianToolsViewBinding.inflate(LayoutInflater.from(context), this, true)
    val mainFlow = binding.mainFlow
    /**
     * Popups keyed by the image view they anchor to; initDialog fills it and onThemeChanged
     * rebuilds it, and lookups use ?. so a view with no entry opens nothing.
     */
    private val dialogs by lazy(LazyThreadSafetyMode.NONE) { HashMap<View, BasePopupWindow>() }
    /**
     * Holds the recent-use items shown in recentUseList, built with a limit of 3; the lazy is
     * unsynchronised because only view callbacks on the main thread touch it.
     */
    private val recentUseInsertQueue by lazy(LazyThreadSafetyMode.NONE) {
        LimitedQueue<RecentUseData>(
            3
        )
    }
    private var recentUseInsertAdapter = RecentUseAdapter()
    /**
     * Local copy of the roam/zoom switch; changeSwitch flips it and changeSwitchUI lets outside
     * code set it without posting events.
     */
    private var isRoamOrZoom = false
    /**
     * The icon currently drawn in its pressed state, or null after clearSelectStatus;
     * onThemeChanged checks it so a theme change does not drop the highlight.
     */
    private var pressedIcon: View? = null
    private var recentUseObserver: Observer<RecentUseData>? = null
    /**
     * Last value the recent-use observer accepted, compared by identity so a redelivered value can
     * be recognised.
     */
    private var lastRecentUse: RecentUseData? = null
    /**
     * True only while onAttachedToWindow is re-registering the observer, so any value delivered
     * during that call counts as a replay.
     */
    private var replayingRecentUse = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(
        context,
        attrs
    )

    /**
     * Popups and the adapter exist before listeners are attached, and selectPan runs last so the
     * bar starts in pen mode with UMindMenu set to match.
     */
    init {
        initDialog()
        initView()
        initAdapter()
        setListener()
        selectPan()
    }

    private fun initView() {
        //如果是阿语 做翻转处理
        val dir = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
        // In right-to-left locales the undo and redo arrows are mirrored around the vertical axis
        // so they point the way the layout reads.
        if (dir == View.LAYOUT_DIRECTION_RTL) {
            binding.imgUndo.rotationY = 180f
            binding.imgRedo.rotationY = 180f
        }

        binding.tvUndo.setLangString("cancel_text")
        binding.tvEraser.setLangString("erase")
        binding.tvPen.setLangString("pen")
        binding.tvSelect.setLangString("selector_text")
        binding.tvInsert.setLangString("main_tools_insert")
        binding.tvRedo.setLangString("redo")
    }

    /**
     * Reloads every themed drawable and colour from the current resources; the three mode icons
     * keep their pressed drawable when pressedIcon points at them.
     */
    fun onThemeChanged() {
        //背景
        binding.viewBg.background = AppCompatResources.getDrawable(
            context,
            R.drawable.shape_main_bottom_tools_menu_bg
        )
        //颜色拾取
        binding.penColorFine.setImageResource(
            R.drawable.ic_pen_color
        )
        binding.penColorThick.setImageResource(
            R.drawable.ic_pen_color
        )
        //撤销
        binding.imgUndo.setImageResource(R.drawable.selector_undo)
        //新建页
        binding.imgNewPage.setImageResource(R.drawable.selector_new)
        //橡皮
        binding.imgEraser.setImageResource(if (pressedIcon === binding.imgEraser) R.drawable.eraser_flat_pressed else R.drawable.selector_eraser)
        //笔
        binding.imgPen.setImageResource(if (pressedIcon === binding.imgPen) R.drawable.pen_flat_pressed else R.drawable.selector_pen)
        //框选
        binding.imgSelect.setImageResource(if (pressedIcon === binding.imgSelect) R.drawable.selector_flat_pressed else R.drawable.selector_selector)
        //插入
        binding.imgInsert.setImageResource(R.drawable.selector_insert)
        //背景
        binding.imgBg.setImageResource(R.drawable.selector_bg)
        //最近使用线
        binding.viewToolsStart.setBackgroundColor(resources.getColor(com.obnetec.whiteboard.R.color.line_color))
        //重做
        binding.imgRedo.setImageResource(R.drawable.selector_redo)
        //清除
        binding.imgClear.setImageResource(R.drawable.selector_clear)

        // Pen, eraser and selector are left out because their background and text colour depend on
        // which one is selected, and the select methods set those.
        val childSet = setOf(
            com.obnetec.whiteboard.R.id.ll_pan,
            com.obnetec.whiteboard.R.id.ll_eraser,
            com.obnetec.whiteboard.R.id.ll_select
        )
        val flow = binding.root
        // Only direct LinearLayout children are restyled, along with the text views directly
        // inside them; views nested deeper are not reached.
        flow.children.forEach {
            if (it is LinearLayout) {
                if (!childSet.contains(it.id)) {
                    it.background =
                        AppCompatResources.getDrawable(
                            context,
                            com.obnetec.whiteboard.R.drawable.selector_menu_bg
                        )
                    it.children.forEach { view ->
                        if (view is AppCompatTextView) {
                            view.setTextColor(
                                ContextCompat.getColorStateList(
                                    context,
                                    com.obnetec.whiteboard.R.drawable.selector_menu_item_color
                                )
                            )
                        }
                    }
                }
            }
        }
        // Replaces each popup with a newly constructed one, so their views are built again from
        // the current resources.
        initDialog()
        // Rebinds every visible recent-use item so those items are redrawn in the new theme as
        // well.
        recentUseInsertAdapter.notifyDataSetChanged()
    }

    private fun initDialog() {
        dialogs[binding.imgPen] = PenPopupDialog(context)
        dialogs[binding.imgEraser] = EraserPopDialog(context)
        dialogs[binding.imgInsert] = InsertPopDialog(context)
    }

    private fun initAdapter() {
        binding.recentUseList.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        binding.recentUseList.adapter = recentUseInsertAdapter
    }

    private fun setListener() {
        binding.llMulti.setOnClickListener {
            changeSwitch()
        }
        // The pen item and both colour swatches share one handler: the first tap selects the pen,
        // and a tap while already in pen mode also opens the pen popup.
        binding.llPan.setOnClickListener {
            showPanDialog(binding.imgPen)
        }
        binding.penColorFine.setOnClickListener {
            showPanDialog(binding.imgPen)
        }
        binding.penColorThick.setOnClickListener {
            showPanDialog(binding.imgPen)
        }
        binding.llInsert.setOnClickListener {
            showInsert(binding.imgInsert)
        }
        binding.llUndo.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.UndoEvent())
        }
        binding.llRedo.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.RedoEvent())
        }
        binding.llSelect.setOnClickListener {
            selectSel()
        }
        // The eraser item takes gestures instead of a click listener: a double tap posts a
        // clear-scene event and a long press goes through showEraserDialog.
        GestureDetectorManger(binding.llEraser).apply {
            //双击
            setOnDoubleTapEventCallBack(object : GestureDetectorManger.OnDoubleTapEventCallBack {
                override fun onDoubleTapEvent() {
                    EventBus.getDefault().post(MessageEvent.ClearSceneEvent())
                }
            })

            setOnLongPressCallBack(object : GestureDetectorManger.OnLongPressCallBack {
                override fun onLongPress() {
                    showEraserDialog(binding.imgEraser)
                }
            })
        }
        binding.llBg.setOnClickListener { EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18)) }
        binding.llNewPage.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.PageNewEvent())
        }

        /**
         * 最近使用
         */
        recentUseObserver = Observer<RecentUseData> {
            // A value counts as a replay only if it is the same instance last accepted and it
            // arrives during re-registration. A different item posted while the view was detached
            // still gets added.
            if (replayingRecentUse && it === lastRecentUse) return@Observer
            lastRecentUse = it
            recentUseInsertQueue.add(it)
            recentUseInsertAdapter.submitList(recentUseInsertQueue.items)
            // The divider before the list is shown only once at least one recent item exists, and
            // hidden otherwise.
            binding.viewToolsStart.visibility =
                if (recentUseInsertQueue.items.isNotEmpty()) View.VISIBLE else View.GONE
        }.also { recentUseInsertList.observeForever(it) }
    }

    /**
     * LiveData hands its current value to an observer that is newly added, so re-adding after a
     * detach would push the last item into the queue again; the flag around the call lets the
     * observer skip that item.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recentUseObserver?.let {
            replayingRecentUse = true
            recentUseInsertList.observeForever(it)
            replayingRecentUse = false
        }
    }

    /**
     * The LiveData is static, so an observer left registered would keep this detached view alive
     * and keep updating it.
     */
    override fun onDetachedFromWindow() {
        recentUseObserver?.let { recentUseInsertList.removeObserver(it) }
        super.onDetachedFromWindow()
    }

    private fun showInsert(insert: View) {
        dialogs[insert]?.showPop(insert)
    }

    /**
     * Checks the mode before selectPan changes it, so the popup opens only when the pen was
     * already the active tool.
     */
    private fun showPanDialog(view: View) {
        if (UMindMenu.selectMenuType == MainMenuType.Pan) {
            dialogs[view]?.showPop(view)
        }
        selectPan()
    }

    /**
     * Same rule as the pen: a long press opens the eraser popup only if the eraser was already
     * active, otherwise it just switches to the eraser.
     */
    private fun showEraserDialog(view: View) {
        if (UMindMenu.selectMenuType == MainMenuType.Eraser) {
            dialogs[view]?.showPop(view)
        }
        selectEraser()
    }

    /**
     * Highlights the pen and resets the other two. The selected item is drawn at 53 dp square and
     * the others at 47 dp, and selectEraser and selectSel follow the same pattern for their own
     * item.
     */
    fun selectPan() {
        binding.apply {
            imgPen.setImageResource(R.drawable.pen_flat_pressed)
            pressedIcon = imgPen
            imgEraser.setImageResource(R.drawable.selector_eraser)
            imgSelect.setImageResource(R.drawable.selector_selector)
            tvPen.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel))
            tvEraser.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
            tvSelect.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
            llPan.background = AppCompatResources.getDrawable(
                context,
                com.obnetec.whiteboard.R.drawable.shape_menu_item_sel_bg
            )
            llEraser.background = AppCompatResources.getDrawable(
                context,
                com.obnetec.whiteboard.R.drawable.selector_menu_bg
            )
            llSelect.background = AppCompatResources.getDrawable(
                context,
                com.obnetec.whiteboard.R.drawable.selector_menu_bg
            )
            llPan.layoutParams = llPan.layoutParams.apply {
                width = getDp(53)
                height = getDp(53)
            }
            llEraser.layoutParams = llEraser.layoutParams.apply {
                width = getDp(47)
                height = getDp(47)
            }
            llSelect.layoutParams = llSelect.layoutParams.apply {
                width = getDp(47)
                height = getDp(47)
            }
        }
        // The mode is stored after the UI changes; showPanDialog and showEraserDialog read it to
        // choose between opening a popup and switching tools.
        UMindMenu.setSelectMenuPen()
    }

    fun selectEraser() {
        binding.apply {
            imgPen.setImageResource(R.drawable.selector_pen)
            imgEraser.setImageResource(R.drawable.eraser_flat_pressed)
            pressedIcon = imgEraser
            imgSelect.setImageResource(R.drawable.selector_selector)
            tvPen.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
            tvEraser.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel))
            tvSelect.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
            llPan.background = AppCompatResources.getDrawable(
                context,
                com.obnetec.whiteboard.R.drawable.selector_menu_bg
            )
            llEraser.background = AppCompatResources.getDrawable(
                context,
                com.obnetec.whiteboard.R.drawable.shape_menu_item_sel_bg
            )
            llSelect.background = AppCompatResources.getDrawable(
                context,
                com.obnetec.whiteboard.R.drawable.selector_menu_bg
            )
            llPan.layoutParams = llPan.layoutParams.apply {
                width = getDp(47)
                height = getDp(47)
            }
            llEraser.layoutParams = llEraser.layoutParams.apply {
                width = getDp(53)
                height = getDp(53)
            }
            llSelect.layoutParams = llSelect.layoutParams.apply {
                width = getDp(47)
                height = getDp(47)
            }
        }
        UMindMenu.setSelectMenuEraser()
    }

    fun selectSel() {
        binding.apply {
            imgPen.setImageResource(R.drawable.selector_pen)
            imgEraser.setImageResource(R.drawable.selector_eraser)
            imgSelect.setImageResource(R.drawable.selector_flat_pressed)
            pressedIcon = imgSelect
            tvPen.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
            tvEraser.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
            tvSelect.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel))
            llPan.background = AppCompatResources.getDrawable(
                context,
                com.obnetec.whiteboard.R.drawable.selector_menu_bg
            )
            llEraser.background = AppCompatResources.getDrawable(
                context,
                com.obnetec.whiteboard.R.drawable.selector_menu_bg
            )
            llSelect.background = AppCompatResources.getDrawable(
                context,
                com.obnetec.whiteboard.R.drawable.shape_menu_item_sel_bg
            )
            llPan.layoutParams = llPan.layoutParams.apply {
                width = getDp(47)
                height = getDp(47)
            }
            llEraser.layoutParams = llEraser.layoutParams.apply {
                width = getDp(47)
                height = getDp(47)
            }
            llSelect.layoutParams = llSelect.layoutParams.apply {
                width = getDp(53)
                height = getDp(53)
            }
        }
        UMindMenu.setSelectMenuSel()
    }

    /**
     * Only the three icons go back to their normal drawables. Text colours, backgrounds, sizes and
     * the mode stored in UMindMenu stay as they were.
     */
    fun clearSelectStatus() {
        pressedIcon = null
        binding.apply {
            imgPen.setImageResource(R.drawable.selector_pen)
            imgEraser.setImageResource(R.drawable.selector_eraser)
            imgSelect.setImageResource(R.drawable.selector_selector)
        }
    }

    /**
     * Tints the two pen swatches, the first argument on the fine one and colorThick on the thick
     * one.
     */
    fun setTargetColor(i: Int, colorThick: Int) {
        binding.penColorFine.setColorFilter(i)
        binding.penColorThick.setColorFilter(colorThick)
    }

    /**
     * Passing true hides undo and redo, and passing false shows them again.
     */
    fun enableTranslateScreen(enable: Boolean) {
        binding.llRedo.visibility = if (enable) View.GONE else View.VISIBLE
        binding.llUndo.visibility = if (enable) View.GONE else View.VISIBLE
    }

    /**
     * Updates the UI and posts the status event on the calling thread, then reconfigures the
     * whiteboard on a pool thread. Turning roam/zoom on initialises the zoom manager, sets status
     * 4 and rebuilds mHillManager from allList. Turning it off closes zoom/roam, rebuilds, and
     * only then sets status 1.
     */
    private fun changeSwitch() {
        isRoamOrZoom = !isRoamOrZoom
        changeSwitchUI(isRoamOrZoom)
        if (isRoamOrZoom) {
            EventBus.getDefault().post(MessageEvent.DrawWriteStatusChangeEvent(4))
            ThreadManager.getThreadPoolProxy().exeute {
                Constant.GlobalConstant.whiteboard.initZoomAndRoamManager(context)
                Constant.GlobalConstant.whiteboard.setStatus(4)
                Constant.GlobalConstant.whiteboard.mHillManager.reBuild(Constant.GlobalConstant.whiteboard.allList)
            }
        } else {
            EventBus.getDefault().post(MessageEvent.DrawWriteStatusChangeEvent(1))
            ThreadManager.getThreadPoolProxy().exeute {
                Constant.GlobalConstant.whiteboard.mZoomAndRoamManagerMulti.closeZoomAndRoam()
                Constant.GlobalConstant.whiteboard.mHillManager.reBuild(Constant.GlobalConstant.whiteboard.allList)
                Constant.GlobalConstant.whiteboard.setStatus(1)
            }
        }
    }

    /**
     * Sets the flag and the button without posting events or touching the whiteboard. While
     * roaming the label reads "single" with the single icon, otherwise "multi".
     */
    fun changeSwitchUI(isRoaming: Boolean) {
        isRoamOrZoom = isRoaming
        binding.tvMulti.setLangString(if (isRoamOrZoom) "single" else "multi")
        binding.multi.setImageResource(
            if (isRoaming) R.drawable.selector_single
            else R.drawable.selector_multi
        )
    }


    companion object {
        /**
         * One instance shared by every menu view and any code that posts recent items; posting a
         * new value here adds it to each attached menu's list.
         */
        val recentUseInsertList = MutableLiveData<RecentUseData>()
    }
}
