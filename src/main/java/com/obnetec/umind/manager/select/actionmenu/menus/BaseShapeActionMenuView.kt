/*
 * Backs a popup action menu for the shapes selected on the whiteboard: it puts its own view and
 * size into a PopupWindow, builds the secondary dialogs, and passes menu actions on to
 * SelectorShapeManager. setContentView must run before any onShow, onMirror or onHideLoading call,
 * because it is the only place the lateinit dialogs are assigned, and reading one earlier throws
 * UninitializedPropertyAccessException. Each onShow method turns the tapped view into an anchor
 * Rect, shows the matching dialog over the whiteboard, and wires callbacks that tint the icon and
 * update the selected shapes. onAiOption posts an EventBus event carrying the selected shape's
 * text.
 */
package com.obnetec.umind.manager.select.actionmenu.menus

import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.events.AiEventOption
import com.obnetec.umind.events.AiEventShapeOption
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.isTextOrFormulaShape
import com.obnetec.umind.manager.select.actionmenu.ShapeActionColorPaletteDialog
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.ShapeActionAiMoreDialog
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.ShapeActionMirrorDialog
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.ShapeActionMoreColorPaletteDialog
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.ShapeActionMoreSearchDialog
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.ShapeActionMoreTextListDialog
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.ShapeActionSizeDialog
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.ShapeActionSpeechDialog
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.ShapeActionTranslationDialog
import com.obnetec.umind.manager.select.actionmenu.secondarymenu.ShapeLoadingDialog
import com.obnetec.umind.shape.AiTextShape
import com.obnetec.umind.shape.FormulaShape
import com.obnetec.umind.shape.TextEditShape
import com.obnetec.umind.shape.TextShape
import org.greenrobot.eventbus.EventBus

/**
 * Subclasses supply the menu view, its popup width and height, and the button listeners in
 * setListener, then call the shared handlers below from those listeners.
 */
abstract class BaseShapeActionMenuView(
    open val selectorShapeManager: SelectorShapeManager,
    val view: View,
    open val width: Int,
    open val height:Int
) {
    /**
     * All dialogs are created fresh on each setContentView call, so calling it again replaces
     * every instance held here.
     */
    private lateinit var colorPaletteDialog: ShapeActionColorPaletteDialog
    private lateinit var moreDialog: ShapeActionMoreColorPaletteDialog
    private lateinit var sizeShapeDialog: ShapeActionSizeDialog
    private lateinit var speechDialog: ShapeActionSpeechDialog
    private lateinit var translateDialog: ShapeActionTranslationDialog
    private lateinit var searchMoreDialog: ShapeActionMoreSearchDialog
    private lateinit var mirrorDialog: ShapeActionMirrorDialog
    private lateinit var textListDialog: ShapeActionMoreTextListDialog
    private lateinit var loadingDialog: ShapeLoadingDialog
    private lateinit var aiDialog: ShapeActionAiMoreDialog

    /**
     * Runs inside setContentView after the content view and size are set but before the dialogs
     * exist, so it may only register listeners; a listener that opened a dialog synchronously here
     * would hit an unassigned lateinit field.
     */
    abstract fun setListener(popupWindow: PopupWindow)

    fun setContentView(popupWindow: PopupWindow) {
        popupWindow.contentView = view
        popupWindow.width = width
        popupWindow.height = height
        setListener(popupWindow)
        // The context comes from the content view just assigned, which is this menu's own view.
        val ctx = popupWindow.contentView.context
        colorPaletteDialog = ShapeActionColorPaletteDialog(ctx)
        moreDialog = ShapeActionMoreColorPaletteDialog(ctx)
        sizeShapeDialog = ShapeActionSizeDialog(ctx)
        speechDialog = ShapeActionSpeechDialog(ctx,selectorShapeManager)
        translateDialog = ShapeActionTranslationDialog(ctx,selectorShapeManager)
        searchMoreDialog = ShapeActionMoreSearchDialog(ctx,selectorShapeManager)
        mirrorDialog = ShapeActionMirrorDialog(ctx,selectorShapeManager)
        textListDialog = ShapeActionMoreTextListDialog(ctx,selectorShapeManager)
        loadingDialog = ShapeLoadingDialog(ctx)
        aiDialog = ShapeActionAiMoreDialog(ctx,selectorShapeManager)
    }

    /**
     * Shapes are deleted first, then the action menu, the table action menu and this popup are all
     * dismissed so no menu is left pointing at removed shapes.
     */
    fun onClickDelete(popupWindow: PopupWindow) {
        selectorShapeManager.onDeleteShapes()
        selectorShapeManager.dismissActionMenu()
        selectorShapeManager.dismissTableActionMenu()
        popupWindow.dismiss()
    }
    fun onClickCopy() {
        selectorShapeManager.onCopyShapes()
    }
    fun onTop() {
        selectorShapeManager.onShapeTop()
    }
    fun onShowColorPalette(view :ImageView){
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Unlike getViewRect, this Rect is in raw screen coordinates; an icon at (100, 300) sized
        // 40x40 gives Rect(100, 300, 140, 340).
        val rect = Rect(location[0],location[1],location[0]+view.width,location[1]+view.height)
        // A pick in the main palette tints the icon, sets the border color, recomputes the
        // selection range and closes the palette.
        colorPaletteDialog.showDialog(selectorShapeManager.whiteboard, rect){
            view.setColorFilter(it)
            selectorShapeManager.onChangeBorderColor(it)
            selectorShapeManager.reSelectionRange()
            colorPaletteDialog.dismiss()
        }
        // The extended palette opens at the same anchor Rect as the main one.
        colorPaletteDialog.setOnShowMoreColorPalette {
            moreDialog.show(selectorShapeManager.whiteboard,rect)
        }
        // Colors from the extended palette tint the icon and set the border color, but this path
        // neither recomputes the selection range nor dismisses any dialog.
        moreDialog.setOnChangeColor {
            view.setColorFilter(it)
            selectorShapeManager.onChangeBorderColor(it)
        }
    }

    /**
     * Same flow as the border palette but for fill color, and neither palette path here calls
     * reSelectionRange.
     */
    fun onShowFillColorPalette(view :ImageView){
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rect = Rect(location[0],location[1],location[0]+view.width,location[1]+view.height)
        colorPaletteDialog.showDialog(selectorShapeManager.whiteboard, rect){
            view.setColorFilter(it)
            selectorShapeManager.onChangeFillColor(it)
            colorPaletteDialog.dismiss()
        }
        colorPaletteDialog.setOnShowMoreColorPalette {
            moreDialog.show(selectorShapeManager.whiteboard,rect)
        }
        moreDialog.setOnChangeColor {
            view.setColorFilter(it)
            selectorShapeManager.onChangeFillColor(it)
        }
    }

    /**
     * Generic palette: the caller's onColorChange decides what the chosen color is applied to,
     * while the icon tint is handled here; the anchor uses display-frame-relative coordinates.
     */
    fun onShowColorPalette(view :ImageView,onColorChange:((Int)->Unit)){
        val rect = getViewRect(view)
        colorPaletteDialog.showDialog(selectorShapeManager.whiteboard, rect){
            view.setColorFilter(it)
            onColorChange(it)
            colorPaletteDialog.dismiss()
        }
        colorPaletteDialog.setOnShowMoreColorPalette {
            moreDialog.show(selectorShapeManager.whiteboard, rect)
        }
        moreDialog.setOnChangeColor {
            view.setColorFilter(it)
            onColorChange(it)
        }
    }

    fun onShowShapeSize(view: View) {
        val rect = getViewRect(view)
        // When the anchor is a TextView, its label is updated to show the chosen size; afterwards
        // the size is applied, the selection range recomputed and the dialog closed.
        sizeShapeDialog.showDialog(selectorShapeManager.whiteboard, rect){
            if(view is TextView){
                view.text = it.toString()
            }
            selectorShapeManager.onChangeShapeSize(it)
            selectorShapeManager.reSelectionRange()
            sizeShapeDialog.dismiss()
        }
    }

    /**
     * onExitDialog is passed through so the caller learns when the speech dialog exits.
     */
    fun onShowSpeech(view: View,onExitDialog:(()->Unit)) {
        val rect = getViewRect(view)
        speechDialog.showDialog(selectorShapeManager.whiteboard, rect)
        speechDialog.setOnExitDialog {
            onExitDialog()
        }
    }

    fun onShowTranslate(view: View,onExitDialog:(()->Unit)) {
        val rect = getViewRect(view)
        translateDialog.showDialog(selectorShapeManager.whiteboard, rect)
        // Translation takes its exit callback by property assignment rather than a setter, with
        // the same effect of forwarding to the caller.
        translateDialog.onExitDialog = {
            onExitDialog()
        }
    }

    fun onShowSearch(view: View,onExitDialog:(()->Unit)) {
        val rect = getViewRect(view)
        searchMoreDialog.showDialog(selectorShapeManager.whiteboard, rect)
        searchMoreDialog.setOnExitDialog {
            onExitDialog()
        }
    }
    /**
     * Opens the mirror dialog with no callback; the dialog works through the selectorShapeManager
     * it was built with.
     */
    fun onMirror(view: View){
        val rect = getViewRect(view)
        mirrorDialog.showDialog(selectorShapeManager.whiteboard, rect)
    }

    fun onShowAiMore(view: View) {
        val rect = getViewRect(view)
        aiDialog.showDialog(selectorShapeManager.whiteboard, rect)
    }

    fun onShowTextList(view: View) {
        val rect = getViewRect(view)
        textListDialog.showDialog(selectorShapeManager.whiteboard, rect)
    }

    fun onShowLoading(view: View) {
        val rect = getViewRect(view)
        loadingDialog.showDialog(selectorShapeManager.whiteboard, rect)
    }
    /**
     * Dismissing only while showing lets this be called when no loading dialog is open.
     */
    fun onHideLoading(){
        if(loadingDialog.isShowing){
            loadingDialog.dismiss()
        }
    }
    fun onAiOption(view: View){
        // Acts only when isTextOrFormulaShape holds for the selection, and then reads only the
        // first selected shape.
        if(selectorShapeManager.pageShapeSelectedList.isTextOrFormulaShape){
            val select = selectorShapeManager.pageShapeSelectedList.first()
            // Each branch posts the same event with an empty prompt, a single Uri.EMPTY, the
            // QWEN_DEEPSEEK model and INPUT_BOX type; only the text source differs, with
            // FormulaShape giving its formula string. A first shape of none of these four types
            // posts nothing.
            if(select is TextShape){
                EventBus.getDefault().post(AiEventShapeOption(select.text,prompt = "", uris = listOf(Uri.EMPTY),aiModel = AiModel.QWEN_DEEPSEEK,type = AiEventOption.INPUT_BOX))
            }else if(select is FormulaShape){
                EventBus.getDefault().post(AiEventShapeOption(select.formula.formula,prompt = "", uris = listOf(Uri.EMPTY),aiModel = AiModel.QWEN_DEEPSEEK,type = AiEventOption.INPUT_BOX))
            }else if(select is TextEditShape){
                EventBus.getDefault().post(AiEventShapeOption(select.text,prompt = "", uris = listOf(Uri.EMPTY),aiModel = AiModel.QWEN_DEEPSEEK,type = AiEventOption.INPUT_BOX))
            }else if(select is AiTextShape){
                EventBus.getDefault().post(AiEventShapeOption(select.text,prompt = "", uris = listOf(Uri.EMPTY),aiModel = AiModel.QWEN_DEEPSEEK,type = AiEventOption.INPUT_BOX))
            }
        }
    }
    // Bounds of the view relative to the window's visible display frame
    private fun getViewRect(view: View):Rect{
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        // Screen position minus the visible frame's origin; a view at screen (500, 400) sized
        // 80x48 with a frame top of 60 and left of 0 gives Rect(500, 340, 580, 388).
        return Rect(location[0 ]- rect.left,location[1] - rect.top,
            location[0]-rect.left+view.width,location[1]-rect.top+view.height)
    }
}
