/*
 * Builds the whiteboard's left tool column and turns taps on it into EventBus messages, tool
 * dialogs and changes to the shared `UMindMenu` selection. Pen, eraser and select are mutually
 * exclusive modes: `selectPan`, `selectEraser` and `selectSel` each restyle all three items and
 * then record the choice in `UMindMenu`. `showPanDialog` and `showEraserDialog` read that recorded
 * choice. A tool's popup therefore opens only when the tool is tapped again after it is already
 * selected. The multi item toggles `isRoamOrZoom`, posts a status event and updates the global
 * whiteboard on a pool thread.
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
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.ktx.dp
import com.obnetec.umind.ktx.setLangString
import com.obnetec.umind.manager.ThreadManager
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.databinding.LayoutUmindMenuLeftViewBinding
import com.obnetec.whiteboard.ui.windows.EraserPopDialog
import com.obnetec.whiteboard.ui.windows.InsertPopDialog
import com.obnetec.whiteboard.ui.windows.ThresholdSettingDialog
import com.obnetec.whiteboard.ui.windows.pen.PenPopupDialog

import org.greenrobot.eventbus.EventBus

/**
 * Vertical tool menu; it inflates its own children, so it needs no child views in XML.
 */
class UMindMainToolsLeftMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    /**
     * View binding for the inflated layout; every method reaches the child views through it.
     */
    private val binding: LayoutUmindMenuLeftViewBinding

    /**
     * Local copy of the roam/zoom state; `changeSwitch` flips it and `changeSwitchUI` overwrites
     * it.
     */
    private var isRoamOrZoom = false

    init {
        // Passing `this` with attach `true` adds the layout's views under this `LinearLayout`
        // directly.
        binding = LayoutUmindMenuLeftViewBinding.inflate(LayoutInflater.from(context), this, true)
        setListener()
        // Starts in pen mode, which also writes the pen choice into `UMindMenu` before any tap.
        selectPan()

        binding.tvMulti.setLangString("multi")
    }

    private fun setListener() {
        binding.llPan.setOnClickListener {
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

        binding.llMulti.setOnClickListener {
            changeSwitch()
        }


        binding.llSelect.setOnClickListener {
            selectSel()
        }
        binding.llBg.setOnClickListener { EventBus.getDefault().post(MessageEvent.ToolsItemEvent(18)) }
        binding.llNewPage.setOnClickListener {
            EventBus.getDefault().post(MessageEvent.PageNewEvent())
        }
        // The eraser item has no click listener. A single tap does nothing here: a double tap
        // clears the scene and a long press goes through `showEraserDialog`.
        val manger = GestureDetectorManger(binding.llEraser)
        manger.setOnDoubleTapEventCallBack(object : GestureDetectorManger.OnDoubleTapEventCallBack {
            override fun onDoubleTapEvent() {
                EventBus.getDefault().post(MessageEvent.ClearSceneEvent())
            }
        })


        manger.setOnLongPressCallBack(object : GestureDetectorManger.OnLongPressCallBack {
            override fun onLongPress() {
                showEraserDialog(binding.imgEraser)
            }

        })


        // The clear item reacts only to a long press and returns `true` to consume it.
        binding.llClear.setOnLongClickListener {
            ThresholdSettingDialog(it.context).show()
            true
        }
    }


    private fun showInsert(insert: View) {
        InsertPopDialog(context).showLeft(insert)
    }

    /**
     * Example: with eraser selected, the first tap on pen only selects pen. Because `UMindMenu`
     * now holds Pan, the second tap opens `PenPopupDialog` and reapplies the pen styling.
     */
    private fun showPanDialog(view: View) {
        if (UMindMenu.selectMenuType == MainMenuType.Pan) {
            PenPopupDialog(context).showLeft(view)
        }
        selectPan()
    }

    /**
     * Same two-step rule as the pen, reached through a long press on the eraser item; the dialog
     * opens only if eraser was already the selected mode.
     */
    private fun showEraserDialog(view: View) {
        if (UMindMenu.selectMenuType == MainMenuType.Eraser) {
            EraserPopDialog(context).showLeft(view)
        }
        selectEraser()
    }

    /**
     * Reapplies the drawables after a theme change. Which mode is selected is inferred from the
     * labels' text colours rather than from `UMindMenu`.
     */
    fun onThemeChanged() {
        binding.viewBg.background = AppCompatResources
            .getDrawable(context, R.drawable.shape_main_bottom_tools_menu_bg)
        binding.imgUndo.setImageResource(R.drawable.selector_undo)
        binding.imgNewPage.setImageResource(R.drawable.selector_new)
        val selColor = context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel)
        // A label coloured `font_color_menu_sel` marks its item as selected, so it gets the flat
        // pressed icon instead of the selector.
        binding.imgEraser.setImageResource(if (binding.tvEaser.currentTextColor == selColor) R.drawable.eraser_flat_pressed else R.drawable.selector_eraser)
        binding.imgPen.setImageResource(if (binding.tvPen.currentTextColor == selColor) R.drawable.pen_flat_pressed else R.drawable.selector_pen)
        binding.imgSelect.setImageResource(if (binding.tvSelect.currentTextColor == selColor) R.drawable.selector_flat_pressed else R.drawable.selector_selector)
        binding.imgInsert.setImageResource(R.drawable.selector_insert)
        binding.imgBg.setImageResource(R.drawable.selector_bg)
        binding.imgRedo.setImageResource(R.drawable.selector_redo)
        binding.imgClear.setImageResource(R.drawable.selector_clear)
        // Pen, eraser and select are skipped so their selected or unselected backgrounds, set by
        // the select methods, survive the theme change.
        binding.root.children.forEach {
            if (it is LinearLayout && (!setOf(
                    com.obnetec.whiteboard.R.id.ll_pan,
                    com.obnetec.whiteboard.R.id.ll_eraser,
                    com.obnetec.whiteboard.R.id.ll_select
                ).contains(it.id))
            ) {
                it.background = AppCompatResources.getDrawable(
                    context,
                    com.obnetec.whiteboard.R.drawable.selector_menu_bg
                )
                // Only the text views of the remaining items get the colour state list; the mode
                // labels keep their fixed colours.
                it.children.forEach {
                    if (it is AppCompatTextView) {
                        it.setTextColor(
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


    /**
     * Marks pen as the single selected mode: pressed icon, selected text colour and selected
     * background for pen, defaults for the other two.
     */
    fun selectPan() {
        binding.imgPen.setImageResource(R.drawable.pen_flat_pressed)
        binding.imgEraser.setImageResource(R.drawable.selector_eraser)
        binding.imgSelect.setImageResource(R.drawable.selector_selector)
        binding.tvPen.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel))
        binding.tvEaser.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.tvSelect.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))

        binding.llPan.background = AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.shape_menu_item_sel_bg)
        binding.llEraser.background = AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.selector_menu_bg)
        binding.llSelect.background = AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.selector_menu_bg)

        // The selected item grows to 53dp and the others are 47dp. Assigning the params back
        // through the setter requests a new layout; only mutating the returned object would not.
        binding.llPan.layoutParams.apply {
            width = 53.dp
            height = 53.dp
        }.apply { binding.llPan.layoutParams = this }

        binding.llEraser.layoutParams.apply {
            width = 47.dp
            height = 47.dp
        }.apply {
            binding.llEraser.layoutParams = this
        }

        binding.llSelect.layoutParams.apply {
            width = 47.dp
            height = 47.dp
        }.apply {
            binding.llSelect.layoutParams = this
        }

        // Keeps the shared selection in step with the visuals; `showPanDialog` depends on this
        // value.
        UMindMenu.setSelectMenuPen()
    }

    /**
     * Mirror of `selectPan` with eraser as the selected, enlarged item.
     */
    fun selectEraser() {
        binding.imgPen.setImageResource(R.drawable.selector_pen)
        binding.imgEraser.setImageResource(R.drawable.eraser_flat_pressed)
        binding.imgSelect.setImageResource(R.drawable.selector_selector)
        binding.tvPen.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.tvEaser.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel))
        binding.tvSelect.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))


        binding.llPan.background = AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.selector_menu_bg)
        binding.llEraser.background = AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.shape_menu_item_sel_bg)
        binding.llSelect.background = AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.selector_menu_bg)

        binding.llPan.layoutParams.apply {
            width = 47.dp
            height = 47.dp
        }.apply { binding.llPan.layoutParams = this }

        binding.llEraser.layoutParams.apply {
            width = 53.dp
            height = 53.dp
        }.apply {
            binding.llEraser.layoutParams = this
        }

        binding.llSelect.layoutParams.apply {
            width = 47.dp
            height = 47.dp
        }.apply {
            binding.llSelect.layoutParams = this
        }

        // Records Eraser so the next long press on the eraser item opens its dialog.
        UMindMenu.setSelectMenuEraser()
    }

    /**
     * Mirror of `selectPan` with select as the selected, enlarged item.
     */
    fun selectSel() {
        binding.imgPen.setImageResource(R.drawable.selector_pen)
        binding.imgEraser.setImageResource(R.drawable.selector_eraser)
        binding.imgSelect.setImageResource(R.drawable.selector_flat_pressed)
        binding.tvPen.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.tvEaser.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_def))
        binding.tvSelect.setTextColor(context.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel))

        binding.llPan.background = AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.selector_menu_bg)
        binding.llEraser.background = AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.selector_menu_bg)
        binding.llSelect.background = AppCompatResources.getDrawable(context, com.obnetec.whiteboard.R.drawable.shape_menu_item_sel_bg)

        binding.llPan.layoutParams.apply {
            width = 47.dp
            height = 47.dp
        }.apply { binding.llPan.layoutParams = this }

        binding.llEraser.layoutParams.apply {
            width = 47.dp
            height = 47.dp
        }.apply {
            binding.llEraser.layoutParams = this
        }

        binding.llSelect.layoutParams.apply {
            width = 53.dp
            height = 53.dp
        }.apply {
            binding.llSelect.layoutParams = this
        }
        UMindMenu.setSelectMenuSel()
    }

    /**
     * Resets only the three icons. Text colours, backgrounds, sizes and `UMindMenu` keep the last
     * mode, so a later `onThemeChanged` brings the pressed icon back from the still-selected text
     * colour.
     */
    fun clearSelectStatus() {
        binding.imgPen.setImageResource(R.drawable.selector_pen)
        binding.imgEraser.setImageResource(R.drawable.selector_eraser)
        binding.imgSelect.setImageResource(R.drawable.selector_selector)
    }

    //切换漫游缩放模式与书写模式
    private fun changeSwitch() {
        // Flips the flag before the UI update, so the label and icon show the new mode.
        isRoamOrZoom = !isRoamOrZoom
        changeSwitchUI(isRoamOrZoom)
        if (isRoamOrZoom) {
            //改变画板状态
            EventBus.getDefault().post(MessageEvent.DrawWriteStatusChangeEvent(4))
            // The whiteboard update runs on a pool thread. Here `status` is set to 4 before the
            // rebuild, matching the value just posted.
            ThreadManager.getThreadPoolProxy().exeute {
                val whiteboard = Constant.GlobalConstant.whiteboard
                whiteboard.initZoomAndRoamManager(context)
                whiteboard.status = 4
                //重新生成
                whiteboard.mHillManager.reBuild(whiteboard.allList)

            }

        } else {

            EventBus.getDefault().post(MessageEvent.DrawWriteStatusChangeEvent(1))
            ThreadManager.getThreadPoolProxy().exeute {
                val whiteboard = Constant.GlobalConstant.whiteboard
                // The reverse path: roam/zoom is closed and the content rebuilt before `status`
                // becomes 1, the value posted above.
                whiteboard.mZoomAndRoamManagerMulti.closeZoomAndRoam()
                whiteboard.mHillManager.reBuild(whiteboard.allList)
                whiteboard.status = 1
            }

        }


    }

    /**
     * Public, so other code can sync the toggle without posting events. It also sets the flag, so
     * calling it with `true` makes the next tap switch back and post 1.
     */
    fun changeSwitchUI(roaming: Boolean) {
        isRoamOrZoom = roaming
        binding.tvMulti.setLangString(if (isRoamOrZoom) "single" else "multi")
        binding.multi.setImageResource(if (roaming) R.drawable.selector_single else R.drawable.selector_multi)
    }

}
