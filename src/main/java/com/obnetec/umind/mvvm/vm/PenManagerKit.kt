/*
 * Keeps one process-wide pen configuration: a PenListData holding fine and thick pen settings per
 * category, an AI pen, touch ranges and feature flags. On first access it loads the JSON saved
 * under the pen_info preference, or builds default pens if none is stored. Callers read a
 * flattened PenDataStatus snapshot from getPenDataInfo and write edits back through setPenDataInfo
 * or updatePenDataInfo. findPenInfo and setPenInfo route a type and category to one slot. Each
 * mutating method ends in savePenState, which rewrites the whole structure as JSON.
 */
package com.obnetec.umind.mvvm.vm

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.obnetec.umind.R
import com.obnetec.umind.mvvm.common.AiType
import com.obnetec.umind.mvvm.common.PenCategory
import com.obnetec.umind.mvvm.common.PenInfoState
import com.obnetec.umind.mvvm.common.PenListData
import com.obnetec.umind.mvvm.common.PenType
import com.obnetec.umind.mvvm.common.TouchRange
import com.obnetec.umind.util.SharedPreferencesUtil

object PenManagerKit {

    /**
     * Set by initPen during object init, either from saved JSON or from createInitialPens; the
     * other members read and replace its slots directly.
     */
    lateinit var penManager: PenListData

    init {
        initPen()
    }

    /**
     * Builds a fresh snapshot each call: size and alpha come from the active slot, while color
     * carries the fine slot's color and thickColor the thick slot's, whichever is active. Example:
     * an active thick pen in pen_5 with the fine pen in pen_8 gives color=pen_8 and
     * thickColor=pen_5.
     */
    fun getPenDataInfo(): PenDataStatus {
        val isFinePen = penManager.penType != PenType.TYPE_THICK
        val target = getTargetPenInfo()
        // findPenInfo maps every type except TYPE_THICK to the fine slot, so eraser and finger
        // are treated as the fine pen here and back reads the thick pen.
        val back = getPenInfo(if (isFinePen) PenType.TYPE_THICK else PenType.TYPE_FINE)
        val penDataStatus = PenDataStatus()
        penDataStatus.size = target.size
        penDataStatus.alphe = target.alpha
        penDataStatus.color = if (isFinePen) target.color else back.color
        penDataStatus.thickColor = if (isFinePen) back.color else target.color
        penDataStatus.penType = penManager.penType
        penDataStatus.penCategory = penManager.penCategory
        penDataStatus.enablePressure = penManager.enablePressure
        penDataStatus.enableAutoDraw = penManager.enableAutoDraw
        penDataStatus.enableInputText = penManager.enableInputText
        penDataStatus.enableHigh = penManager.enableHigh
        penDataStatus.enableShape = penManager.enableShape
        penDataStatus.enableSmear = penManager.enableSmear
        penDataStatus.enableMaker = penManager.enableMaker
        penDataStatus.enableBackground = penManager.enableBackground
        return penDataStatus
    }

    fun setPenDataInfo(penDataStatus: PenDataStatus){
        // Asked before the type and category are overwritten, so changePenType still sees the
        // stored state.
        val isChange = penManager.changePenType(penDataStatus)
        penManager.penCategory = penDataStatus.penCategory
        penManager.penType = penDataStatus.penType
        penManager.enableMaker = penDataStatus.enableMaker
        penManager.enableBackground = penDataStatus.enableBackground
        penManager.enablePressure = penDataStatus.enablePressure
        penManager.enableAutoDraw = penDataStatus.enableAutoDraw
        penManager.enableShape = penDataStatus.enableShape
        penManager.enableSmear = penDataStatus.enableSmear
        penManager.enableHigh = penDataStatus.enableHigh
        penManager.enableInputText = penDataStatus.enableInputText
        // Read after the new type and category are set, so target is the slot of the newly
        // selected pen.
        val target = getTargetPenInfo()
        // When changePenType reports true, the incoming size, alpha and color are not applied and
        // the slot keeps its stored values.
        if (!isChange){
            // The color field is picked by the new type: thickColor for thick, color for anything
            // else.
            target.color =
                if (penManager.penType != PenType.TYPE_THICK) penDataStatus.color else penDataStatus.thickColor
            target.alpha = penDataStatus.alphe
            target.size = penDataStatus.size
        }
        // Writes the slot back and persists everything, including the flags assigned above.
        setPenInfo(penManager.penType, penDataStatus.penCategory, target)
    }

    /**
     * Runs block, applies its result if non-null, and returns a snapshot re-read from stored
     * state, so a null result only reads the current settings.
     */
    fun updatePenDataInfo(block: () -> PenDataStatus?) : PenDataStatus{
        val penDataStatus = block()
        penDataStatus?.also {
            setPenDataInfo(it)
        }
        return getPenDataInfo()
    }

    /**
     * When saved text exists, readSavePenInfo assigns penManager itself and the return skips the
     * outer assignment; otherwise defaults are built.
     */
    private fun initPen() {
        penManager = if (hasSaveInfo()) {
            readSavePenInfo()
            return
        } else {
            createInitialPens()
        }
    }

    /**
     * Category picks the pair of slots and type chooses thick or fine within it; TYPE_AI has one
     * slot, returned for every type.
     */
    private fun findPenInfo(penType: PenType, penCategory: PenCategory): PenInfoState {
        val isThick = penType == PenType.TYPE_THICK
        return when (penCategory) {
            PenCategory.TYPE_DEF -> {
                if (isThick) penManager.defThickPen else {
                    penManager.defFinePen
                }
            }
            PenCategory.TYPE_MAKER -> {
                if (isThick) penManager.makerThickPen else {
                    penManager.makerFinePen
                }
            }
            PenCategory.TYPE_MASK -> {
                if (isThick) penManager.maskThickPen else {
                    penManager.maskFinePen
                }
            }
            PenCategory.TYPE_AI -> {
                penManager.aiInfoPen
            }
        }
    }

    /**
     * Stores the contact-size range reported for a tool and keeps the eraser threshold above the
     * thick pen's; the state is saved even when nothing changed.
     */
    fun upDateTouchRange(minMajor: Float, maxMajor: Float, penType: PenType) {
        when (penType) {
            PenType.TYPE_FINE -> {
                penManager.touchRange.setFineMajor(minMajor, maxMajor)
            }
            PenType.TYPE_THICK -> {
                penManager.touchRange.setThickMajor(minMajor, maxMajor)
                // Example: a thick max of 20 with an eraser range of 15 moves the eraser to 21; an
                // eraser range already at 20 or more is kept.
                if (penManager.touchRange.eraserRange < maxMajor) {
                    penManager.touchRange.setEraserMajor(maxMajor + 1)
                }
            }
            PenType.TYPE_ERASER -> {
                // the eraser range must stay above the thick pen range
                if (penManager.touchRange.thickPenRange >= maxMajor) {
                    penManager.touchRange.setEraserMajor(penManager.touchRange.thickPenRange + 1)
                } else {
                    penManager.touchRange.setEraserMajor(maxMajor)
                }
            }
            // Finger touches change no range, but savePenState below still runs.
            PenType.TYPE_FINGER -> {

            }
        }
        savePenState()
    }


    fun getTargetPenInfo() = findPenInfo(penManager.penType, penManager.penCategory)

    /**
     * Looks up the given type within the current category, which need not be the active type.
     */
    fun getPenInfo(penType: PenType) = findPenInfo(penType, penManager.penCategory)

    /**
     * Routes to the same slot findPenInfo would, then makes the given type and category active and
     * saves.
     */
    private fun setPenInfo(penType: PenType, penCategory: PenCategory, penInfoState: PenInfoState) {
        val isThick = penType == PenType.TYPE_THICK
        when (penCategory) {
            PenCategory.TYPE_DEF -> {
                if (isThick) {
                    penManager.defThickPen = penInfoState
                } else {
                    penManager.defFinePen = penInfoState
                }
            }
            PenCategory.TYPE_MAKER -> {
                if (isThick) {
                    penManager.makerThickPen = penInfoState
                } else {
                    penManager.makerFinePen = penInfoState
                }
            }
            PenCategory.TYPE_MASK -> {
                if (isThick) {
                    penManager.maskThickPen = penInfoState
                } else {
                    penManager.maskFinePen = penInfoState
                }
            }
            PenCategory.TYPE_AI -> {
                penManager.aiInfoPen = penInfoState
            }
        }
        penManager.penType = penType
        penManager.penCategory = penCategory
        savePenState()
    }

    /**
     * Only the AI mode changes; pen slots and the active type stay as they are.
     */
    fun changeAiType(aiType: AiType) {
        penManager.aiType = aiType
        savePenState()
    }

    /**
     * Defaults: fine pens size 3 in pen_8, thick pens size 6 in pen_5, the AI pen size 8 in pen_8,
     * and a new TouchRange with its own defaults.
     */
    private fun createInitialPens(): PenListData {
        return PenListData(
            defFinePen = createInitialPen(),
            makerFinePen = createInitialPen(),
            maskFinePen = createInitialPen(),
            defThickPen = createInitialThickPen(),
            makerThickPen = createInitialThickPen(),
            maskThickPen = createInitialThickPen(),
            aiInfoPen = createInitialAiPen(),
            touchRange = TouchRange()
        )
    }

    /**
     * Leaves penManager untouched when getSaveInfo yields null.
     */
    private fun readSavePenInfo() {
        kotlin.run {
            getSaveInfo()?.also { penManager = it }
        }
    }

    /**
     * Serializes the whole PenListData, so every save overwrites all slots, ranges and flags at
     * once.
     */
    fun savePenState() {
        SharedPreferencesUtil.put(Utils.getApp(), "pen_info", GsonUtils.toJson(penManager))
    }

    /**
     * Reads the string stored under pen_info and parses it with Gson into a PenListData.
     */
    fun getSaveInfo(): PenListData? = SharedPreferencesUtil.get(
        Utils.getApp(),
        "pen_info",
        ""
    )?.let {
        GsonUtils.fromJson(it.toString(), PenListData::class.java)
    }

    /**
     * A stored entry counts only if its text is not empty; this decides between loading and
     * building defaults.
     */
    private fun hasSaveInfo() =
        SharedPreferencesUtil.get(Utils.getApp(), "pen_info", "").toString().isNotEmpty()


    private fun createInitialPen() = PenInfoState().apply {
        size = 3.0f
        color = R.color.pen_8
    }

    private fun createInitialPressPen() = PenInfoState().apply {
        size = 12.0f
        color = R.color.pen_8
    }

    private fun createInitialAiPen() = PenInfoState().apply {
        size = 8.0f
        color = R.color.pen_8
    }

    private fun createInitialThickPen() = PenInfoState().apply {
        size = 6.0f
        color = R.color.pen_5
    }


    private fun createInitialPressurePen() = PenInfoState().apply {
        size = 3.0f
        color = R.color.pen_8
        pressure = true
    }

}
