/*
 * Holds the pen-panel state: fine and thick pen slots for the default, maker and mask categories,
 * an AI pen state, the touch range, the current type, category and AI mode, and feature flags. The
 * six setEnable*Value methods make pressure, shape, auto-draw, input text, highlight and smear
 * mutually exclusive: turning one on clears the other five, and turning one off touches nothing
 * else. enableMaker and enableBackground stand outside that group.
 */
package com.obnetec.umind.mvvm.common

import com.obnetec.umind.mvvm.vm.PenDataStatus

/**
 * 笔列表的数据
 */

data class PenListData(
    var defFinePen: PenInfoState,
    var makerFinePen: PenInfoState,
    var maskFinePen: PenInfoState,
    var defThickPen: PenInfoState,
    var makerThickPen: PenInfoState,
    var maskThickPen: PenInfoState,
    var aiInfoPen: PenInfoState,
    var touchRange: TouchRange,
    var penType: PenType = PenType.TYPE_FINE,
    var penCategory: PenCategory = PenCategory.TYPE_DEF,
    var aiType: AiType = AiType.TYPE_AI_OCR,
    var enableMaker: Boolean = false,
    var enableBackground: Boolean = false,
    var enablePressure: Boolean = false,
    var enableShape: Boolean = false,
    var enableInputText: Boolean = false,
    var enableAutoDraw: Boolean = false,
    var enableSmear: Boolean = false,
    var enableHigh: Boolean = false
) {

    /**
     * aiType defaults to TYPE_AI_OCR, so a freshly built instance answers true.
     */
    fun isOcr(): Boolean = aiType == AiType.TYPE_AI_OCR

    /**
     * Maps each category to a fixed integer code, for example TYPE_MASK gives 16; the when is
     * exhaustive over PenCategory, so a new category will not compile until it gets a code here.
     */
    fun getShapeType(): Int {
        return when (penCategory) {
            PenCategory.TYPE_DEF -> 0
            PenCategory.TYPE_MASK -> 16
            PenCategory.TYPE_MAKER -> 13
            PenCategory.TYPE_AI -> 36
        }
    }


    //笔类型是否变化
    fun changePenType(penDataStatus: PenDataStatus): Boolean {
        // True if either field differs, so switching from fine to thick within the same category
        // still counts as a change.
        return penDataStatus.penCategory != penCategory || penDataStatus.penType != penType
    }

    fun setEnablePressureValue(enable: Boolean) {
        enablePressure = enable
        // Only enabling clears the rest; passing false leaves the other flags as they were.
        if (enable){
            enableSmear = false
            enableHigh = false
            enableShape = false
            enableAutoDraw = false
            enableInputText = false
        }
    }

    fun setEnableShapeValue(enable: Boolean) {
        enableShape = enable
        if (enable){
            enableSmear = false
            enableHigh = false
            enablePressure = false
            enableAutoDraw = false
            enableInputText = false
        }
    }

    fun setEnableAutoDrawValue(enable: Boolean) {
        enableAutoDraw = enable
        if(enable) {
            enableSmear = false
            enableHigh = false
            enablePressure = false
            enableShape = false
            enableInputText = false
        }
    }

    fun setEnableInputTextValue(enable: Boolean) {
        enableInputText = enable
        if (enable) {
            enableSmear = false
            enableHigh = false
            enablePressure = false
            enableAutoDraw = false
            enableShape = false
        }
    }

    fun setEnableHighValue(enable: Boolean) {
        enableHigh = enable
        if (enable) {
            enableSmear = false
            enableShape = false
            enablePressure = false
            enableAutoDraw = false
            enableInputText = false
        }
    }

    fun setEnableSmearValue(enable: Boolean) {
        enableSmear = enable
        // Same rule as the other setters: smear on turns shape, highlight, pressure, auto-draw and
        // input text off.
        if (enable) {
            enableShape = false
            enableHigh = false
            enablePressure = false
            enableAutoDraw = false
            enableInputText = false
        }
    }
}
