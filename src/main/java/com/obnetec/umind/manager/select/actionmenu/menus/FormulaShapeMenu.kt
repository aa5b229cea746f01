/*
 * Builds the popup action menu for selected formula shapes by wiring each button in the bound
 * layout to base-class actions or to SelectorShapeManager calls. Colour and text edits gather the
 * FormulaInfo of the selected FormulaShape items through getFormulaInfo, change them, and hand the
 * list back through onChangeFormula. The calculator button passes the current text to an activity
 * in another installed package. The recognition button opens the first selected shape's formula
 * URL. setListener must be given the popup that shows this view so that delete can act on it.
 */
package com.obnetec.umind.manager.select.actionmenu.menus

import android.content.Intent
import android.widget.PopupWindow
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnetec.umind.databinding.LayoutBaseFormulaShapeActionMenuBinding
import com.obnetec.umind.ktx.setThrottleClickListener
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.actionmenu.FormulaInfo
import com.obnetec.umind.manager.select.isFormulaShape
import com.obnetec.umind.shape.FormulaShape
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * As a data class, its equality and hashCode come from the four constructor values, the binding
 * included.
 */
data class FormulaShapeMenu(
    override val selectorShapeManager: SelectorShapeManager,
    val binding: LayoutBaseFormulaShapeActionMenuBinding,
    override val width: Int,
    override val height: Int
) : BaseShapeActionMenuView(selectorShapeManager, binding.root, width, height) {
    override fun setListener(popupWindow: PopupWindow) {
        binding.apply {
            btnDel.setOnClickListener {
                onClickDelete(popupWindow)
            }
            // Only copy uses the throttled listener, so quick repeated taps do not make several
            // copies; every other button reacts to each tap.
            btnCopy.setThrottleClickListener {
                onClickCopy()
            }
            btnTop.setOnClickListener {
                onTop()
            }
            btnColor.setOnClickListener {
                // The palette callback recolours every formula in the selection, not just the
                // first, then commits them all in one onChangeFormula call.
                onShowColorPalette(btnColor,{ color ->
                    getFormulaInfo{  formList ->
                        formList.forEach {
                            it.color = color
                        }
                        selectorShapeManager.onChangeFormula(formulaInfoList = formList)
                    }
                })
            }
            btnFontEdit.setOnClickListener {
                // The new text is applied only if the selection passes the formula check in
                // getFormulaInfo, since its callback is skipped otherwise.
                selectorShapeManager.onShowEditText(onChange = {
                    getFormulaInfo { formList ->
                        val formulaInfo = formList.first()
                        val formulaInfoList = listOf<FormulaInfo>().toMutableList()
                        // Inside apply the receiver is the FormulaInfo, so `it` is still the
                        // edited text passed to onChange; only the first selected formula takes
                        // the text, and it is sent alone in a fresh one-element list.
                        formulaInfo.apply {
                            formula = it
                            formulaInfoList.add(this)
                        }
                        selectorShapeManager.onChangeFormula(formulaInfoList)
                    }
                })
            }
            btnCalc.setOnClickListener {
                // Use the first installed calculator variant
                val packageName = arrayOf(
                    "com.dorrivan.calculator.v982",
                    "com.dorrivan.calculator.v3588",
                    "com.dorrivan.calculator.v311d2",
                    "com.dorrivan.calculator.v100"
                ).firstOrNull {
                    // Candidates are checked in array order, so an earlier entry wins when several
                    // are installed; null means none of them is.
                    AppUtils.isAppInstalled(it)
                }
                if (packageName != null) {
                    try {
                        // The component is set explicitly to a fixed activity class in the chosen
                        // package, the current text goes in the "formulation" extra, and the
                        // activity is started in a new task.
                        val intent = Intent().apply {
                            setClassName(packageName, "com.dorrivan.ucalculator.UCalActivity")
                            putExtra("formulation", selectorShapeManager.getCurrText())
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        ActivityUtils.startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtils.showShort("Is the calculator installed or not?")
                        e.printStackTrace()
                    }
                } else {
                    ToastUtils.showShort("Please install the calculator from the App Store first.")
                }
            }
            btnFormulaOcr.setOnClickListener {
                createFormulaGraph()
            }
            btnAi.setOnClickListener {
                onAiOption(btnAi)
            }
            btnMirror.setOnClickListener {
                onMirror(btnMirror)
            }
            btnSearch.setOnClickListener {
                onShowSearch(btnSearch) {}
            }
        }
    }


    /**
     * Calls back only when the selection passes the isFormulaShape check, so otherwise the
     * caller's change is dropped without notice. Gathers the formula of each FormulaShape in
     * selection order and skips other shapes; callers then change these FormulaInfo objects before
     * passing them on.
     */
    private fun getFormulaInfo(onFormulaInfo: (List<FormulaInfo>) -> Unit) {
        if (selectorShapeManager.pageShapeSelectedList.isFormulaShape) {
            val formulaInfoList = listOf<FormulaInfo>().toMutableList()
            selectorShapeManager.pageShapeSelectedList.forEach {
                if (it is FormulaShape) {
                    formulaInfoList.add(it.formula)
                }
            }
            onFormulaInfo(formulaInfoList)
        }
    }

    /**
     * Runs on the main dispatcher in a new scope that is not tied to this menu, and looks only at
     * the first selected shape; an empty selection or a first shape that is not a FormulaShape
     * does nothing.
     */
    private fun createFormulaGraph() {
        CoroutineScope(Dispatchers.Main).launch {
            val shape = selectorShapeManager.pageShapeSelectedList.firstOrNull()
            if(shape is FormulaShape) {
                shape.openFormulaUrl()
            }
        }
    }
}
