/*
 * Builds a vertical tool menu whose rows either change which drawing tool looks selected, open
 * popup dialogs, or post EventBus messages for other components to handle. The pen, eraser and
 * select rows write the chosen tool into the shared UMindMenu.selectMenuType, and that value later
 * decides whether tapping a tool again opens its settings popup and which icons onThemeChanged
 * shows as pressed. The roam/zoom row keeps its own flag, posts a status event on the calling
 * thread, and then changes the shared whiteboard object on a thread-pool thread. Creating the view
 * selects the pen, which also posts a pen event.
 */
package com.obnetec.whiteboard.ui.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.obnetec.umind.R
import com.obnetec.umind.constant.Constant.GlobalConstant.whiteboard
import com.obnetec.umind.ktx.setLangString
import com.obnetec.umind.manager.ThreadManager
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindMenuLeftViewBinding
import com.obnetec.whiteboard.ui.windows.EraserPopDialog
import com.obnetec.whiteboard.ui.windows.InsertPopDialog
import com.obnetec.whiteboard.ui.windows.ThresholdSettingDialog
import com.obnetec.whiteboard.ui.windows.pen.PenPopupDialog
import org.greenrobot.eventbus.EventBus

class UMindMainToolsRightMenuView(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * Inflated with attachToParent true, so the layout's rows are added under this LinearLayout.
     * This property must stay declared above the init block, because init reads binding and
     * property initializers run in source order.
     */
    private val binding: LayoutUmindMenuLeftViewBinding =
        LayoutUmindMenuLeftViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // selectPan runs during construction, so each new menu resets the shared tool to Pan and
        // posts a PanEvent before any user input.
        setListener()
        selectPan()
    }

    private fun setListener() {
        binding.llPan.setOnClickListener { showPanDialog(binding.imgPen) }
        binding.llMulti.setOnClickListener { changeSwitch() }
        binding.llInsert.setOnClickListener { showInsert(binding.imgInsert) }
        binding.llUndo.setOnClickListener { EventBus.getDefault().post(MessageEvent.UndoEvent()) }
        binding.llRedo.setOnClickListener { EventBus.getDefault().post(MessageEvent.RedoEvent()) }
        binding.llSelect.setOnClickListener { selectSel() }
        binding.llBg.setOnClickListener { EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18)) }
        binding.llNewPage.setOnClickListener { EventBus.getDefault().post(MessageEvent.PageNewEvent()) }
        //清屏功能
        val clearDoubleClick = GestureDetectorManger(binding.llEraser)
        clearDoubleClick.setOnDoubleTapEventCallBack(object :
            GestureDetectorManger.OnDoubleTapEventCallBack {
            override fun onDoubleTapEvent() {
                EventBus.getDefault().post(MessageEvent.ClearSceneEvent())
            }
        })
        clearDoubleClick.setOnLongPressCallBack(object : GestureDetectorManger.OnLongPressCallBack {
            override fun onLongPress() {
                showEraserDialog(binding.imgEraser)
            }
        })
        // Returning true consumes the long click, so no normal click is delivered after it.
        binding.llClear.setOnLongClickListener {
            ThresholdSettingDialog(it.context).show()
            true
        }
    }

    ///显示插入菜单
    private fun showInsert(insert: View) {
        InsertPopDialog.Companion
        InsertPopDialog(context).showRight(insert)
    }

    private fun showPanDialog(view: View) {
        // The check runs before selectPan, which sets the type to Pan. A first tap from another
        // tool therefore only selects the pen. For example, with Eraser selected, one tap gives no
        // popup; a second tap finds Pan and opens PenPopupDialog. Swapping the two steps would
        // open the popup on every tap.
        if (UMindMenu.selectMenuType == MainMenuType.Pan) {
            PenPopupDialog(context).showRight(view)
        }
        selectPan()
    }

    private fun showEraserDialog(view: View) {
        // Same rule as for the pen: the first long press only switches to the eraser, and a later
        // long press opens EraserPopDialog.
        if (UMindMenu.selectMenuType == MainMenuType.Eraser) {
            EraserPopDialog(context).showRight(view)
        }
        selectEraser()
    }

    /**
     * Loads the drawables again, presumably so they resolve against the current theme. The pen,
     * eraser and select icons are chosen from UMindMenu.selectMenuType rather than reset, so the
     * current tool stays highlighted.
     */
    fun onThemeChanged() {
        binding.viewBg.background =
            AppCompatResources.getDrawable(context, R.drawable.shape_main_bottom_tools_menu_bg)
        binding.imgUndo.setImageResource(R.drawable.selector_undo)
        binding.imgNewPage.setImageResource(R.drawable.selector_new)
        val selectedType = UMindMenu.selectMenuType
        binding.imgEraser.setImageResource(
            if (selectedType == MainMenuType.Eraser) R.drawable.eraser_flat_pressed else R.drawable.selector_eraser
        )
        binding.imgPen.setImageResource(
            if (selectedType == MainMenuType.Pan) R.drawable.pen_flat_pressed else R.drawable.selector_pen
        )
        // Any type other than Pan or Eraser, such as Select, shows the select icon as pressed.
        binding.imgSelect.setImageResource(
            if (selectedType != MainMenuType.Pan && selectedType != MainMenuType.Eraser) R.drawable.selector_flat_pressed else R.drawable.selector_selector
        )
        binding.imgInsert.setImageResource(R.drawable.selector_insert)
        binding.imgBg.setImageResource(R.drawable.selector_bg)
        binding.imgRedo.setImageResource(R.drawable.selector_redo)
        binding.imgClear.setImageResource(R.drawable.selector_clear)
        // Only direct LinearLayout children of the root are visited, and views nested deeper keep
        // their old text colors.
        for (viewChild in binding.root.children) {
            if (viewChild is LinearLayout) {
                val excludeIds =
                    setOf(
                        com.obnetec.whiteboard.R.id.ll_pan,
                        com.obnetec.whiteboard.R.id.ll_eraser,
                        com.obnetec.whiteboard.R.id.ll_select
                    )
                // The three tool rows are skipped so the selected-row background set by selectPan,
                // selectEraser or selectSel is not overwritten by the plain menu background.
                if (viewChild.id !in excludeIds) {
                    viewChild.background = AppCompatResources.getDrawable(
                        context,
                        com.obnetec.whiteboard.R.drawable.selector_menu_bg
                    )
                    for (childVew in viewChild.children) {
                        if (childVew is AppCompatTextView) {
                            childVew.setTextColor(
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
    }

    /**
     * selectPan, selectEraser and selectSel each set all three icons, labels and backgrounds, so
     * exactly one tool row looks selected. They then update UMindMenu, which posts the matching
     * tool event, so calling one from outside also notifies subscribers.
     */
    fun selectPan() {
        binding.imgPen.setImageResource(R.drawable.pen_flat_pressed)
        binding.imgEraser.setImageResource(R.drawable.selector_eraser)
        binding.imgSelect.setImageResource(R.drawable.selector_selector)
        binding.tvPen.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel))
        binding.tvEaser.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.tvSelect.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.llPan.background = AppCompatResources.getDrawable(
            context,
            com.obnetec.whiteboard.R.drawable.shape_menu_item_sel_bg
        )
        binding.llEraser.background = AppCompatResources.getDrawable(
            context,
            com.obnetec.whiteboard.R.drawable.selector_menu_bg
        )
        binding.llSelect.background = AppCompatResources.getDrawable(
            context,
            com.obnetec.whiteboard.R.drawable.selector_menu_bg
        )
        UMindMenu.setSelectMenuPen()
    }

    /**
     * True means the roam/zoom mode is on. It changes only through a tap here or through
     * changeSwitchUI.
     */
    private var isRoamOrZoom = false
    private fun changeSwitch() {
        // The flag flips before any other step, so the label, the posted status and the background
        // work all use the new value.
        isRoamOrZoom = !isRoamOrZoom
        changeSwitchUI(isRoamOrZoom)
        if (isRoamOrZoom) {
            // The event is posted on the calling thread before the pool task runs, so subscribers
            // may receive status 4 while whiteboard.status still holds its old value.
            EventBus.getDefault().post(MessageEvent.DrawWriteStatusChangeEvent(4))
            // The manager is initialized first, then the status is set, then mHillManager is
            // rebuilt from whiteboard.allList.
            ThreadManager.getThreadPoolProxy().exeute {
                whiteboard.initZoomAndRoamManager(context)
                whiteboard.status = 4
                whiteboard.mHillManager.reBuild(whiteboard.allList)
            }
        } else {
            EventBus.getDefault()
                .post(MessageEvent.DrawWriteStatusChangeEvent(1))
            // When turning the mode off, zoom/roam is closed and the rebuild happens before the
            // status is set back to 1, the reverse of the order used when turning it on.
            ThreadManager.getThreadPoolProxy().exeute {
                whiteboard.mZoomAndRoamManagerMulti.closeZoomAndRoam()
                whiteboard.mHillManager.reBuild(whiteboard.allList)
                whiteboard.status = 1
            }

        }
    }


    /**
     * Also writes isRoamOrZoom, so other code can sync the button with no event and no whiteboard
     * work. The next tap then toggles from that value: after changeSwitchUI(true), a tap sets the
     * flag to false and posts status 1.
     */
    fun changeSwitchUI(isRoaming: Boolean) {
        isRoamOrZoom = isRoaming
        binding.tvMulti.setLangString(if (isRoamOrZoom) "single" else "multi")
        binding.multi.setImageResource(if (isRoaming) R.drawable.selector_single else R.drawable.selector_multi)
    }


    fun selectEraser() {
        binding.imgPen.setImageResource(R.drawable.selector_pen)
        binding.imgEraser.setImageResource(R.drawable.eraser_flat_pressed)
        binding.imgSelect.setImageResource(R.drawable.selector_selector)
        binding.tvPen.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.tvEaser.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel))
        binding.tvSelect.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.llPan.background = AppCompatResources.getDrawable(
            context,
            com.obnetec.whiteboard.R.drawable.selector_menu_bg
        )
        binding.llEraser.background = AppCompatResources.getDrawable(
            context,
            com.obnetec.whiteboard.R.drawable.shape_menu_item_sel_bg
        )
        binding.llSelect.background = AppCompatResources.getDrawable(
            context,
            com.obnetec.whiteboard.R.drawable.selector_menu_bg
        )
        UMindMenu.setSelectMenuEraser()
    }

    fun selectSel() {
        binding.imgPen.setImageResource(R.drawable.selector_pen)
        binding.imgEraser.setImageResource(R.drawable.selector_eraser)
        binding.imgSelect.setImageResource(R.drawable.selector_flat_pressed)
        binding.tvPen.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.tvEaser.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.tvSelect.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel))
        binding.llPan.background = AppCompatResources.getDrawable(
            context,
            com.obnetec.whiteboard.R.drawable.selector_menu_bg
        )
        binding.llEraser.background = AppCompatResources.getDrawable(
            context,
            com.obnetec.whiteboard.R.drawable.selector_menu_bg
        )
        binding.llSelect.background = AppCompatResources.getDrawable(
            context,
            com.obnetec.whiteboard.R.drawable.shape_menu_item_sel_bg
        )
        UMindMenu.setSelectMenuSel()

    }

    /**
     * Resets only the three tool icons. The label colors, row backgrounds and
     * UMindMenu.selectMenuType stay as they were.
     */
    fun clearSelectStatus() {
        binding.imgPen.setImageResource(R.drawable.selector_pen)
        binding.imgEraser.setImageResource(R.drawable.selector_eraser)
        binding.imgSelect.setImageResource(R.drawable.selector_selector)
    }


}
