/*
 * Holds package names of companion apps, build-variant tags and feature switches, plus helpers
 * that find which variant of a companion app is installed. Each is* function walks its ordered
 * list with AppUtils.isAppInstalled and returns the first installed package, or null when none is.
 * The device and feature flags are getters with fixed results, so every read gives the same value.
 */
package com.obnetec.whiteboard.constant

import com.blankj.utilcode.util.AppUtils

object Constant {

    /**
     * Package names used to detect plug-in apps; several also end the variant lists below, so they
     * are tried only after every device-specific package.
     */
    const val PLUG_THE_RECKONER = "com.dazzlewisdom.calculator"
    const val PLUG_CALENDAR = "com.dazzlewisdom.calendar"
    const val PLUG_TIMEPIECE = "com.obnetec.timer"
    const val PLUG_COMMENT = "com.dazzleviewtech.annotation"
    const val PLUG_FAST_TRANSFER = "com.dorrivan.filetransfer"
    const val PLUG_SCREEN = "com.dorrivan.plug.curtain"
    const val PLUG_VIDEO_PLAY = "com.obnetec.video"
    const val PLUG_DORRIVAN_PLAY = "com.dorrivan.plug.video"
    const val PLUG_BROWSER = "com.dorrivan.plug.web"
    const val PLUG_VOTING_MACHINE = "com.dazzleviewtech.vote"
    const val PLUG_REC = "com.dazzlewisdom.screenrec"
    const val PLUG_CAMERA_2 = "com.jiangdg.ausbc"
    const val PLUG_MAGNIFYING_GLASS = "com.dazzlewisdom.zoomtool"
    const val PLUG_CUT = "com.dorrivan.ucut"
    const val PLUG_SPOT_LIGHT = "com.dazzleviewtech.spotlight"
    const val PLUG_MULTI_SCREEN = "com.dazzleviewtech.multiscreen"
    /**
     * This is the common prefix of PLUG_SCREEN, PLUG_DORRIVAN_PLAY and PLUG_BROWSER.
     */
    const val RIO_TOUCH_NAME = "com.dorrivan.plug"

    /**
     * Build-variant tags; the has* getters below return constants instead of comparing against
     * these tags, and only hasBate returns true.
     */
    const val BUILD_DEVICE_3588 = "v3588"
    const val BUILD_DEVICE_311D2 = "v311d2"
    const val BUILD_DEVICE_DEBUG = "debug"
    const val BUILD_DEVICE_V100 = "v100"
    const val BUILD_DEVICE_982 = "v982"
    const val BUILD_DEVICE_BATE = "bate"
    /**
     * Pressure input is reported as disabled in every build.
     */
    fun isEnablePressure() = false
    val hasDevice3588: Boolean get() = false
    val hasDevice311D2: Boolean get() = false
    val hasDebug: Boolean get() = false
    val hasDeviceV100: Boolean get() = false
    val hasBate: Boolean get() = true
    val hasDevice982: Boolean get() = false

    //外部输入文本
    const val INPUT_TEXT_FROM_OUTSIDE = "input_text"


    const val INSERT_CAL_STRING = "insert_cal_string"

    /**
     * Device-specific packages come first and PLUG_COMMENT last, so isAnnotation prefers a device
     * build over the generic app when both are installed.
     */
    val annotation: ArrayList<String> = arrayListOf(
        "com.dorrivan.annotation.v3588",
        "com.dorrivan.annotation.v311d2",
        "com.dorrivan.annotation.v100",
        "com.dorrivan.annotation.v982",
        PLUG_COMMENT
    )

    val calculator: ArrayList<String> = arrayListOf(
        "com.dorrivan.calculator.v3588",
        "com.dorrivan.calculator.v311d2",
        "com.dorrivan.calculator.v100",
        "com.dorrivan.calculator.v982",
        PLUG_THE_RECKONER
    )

    val vote: ArrayList<String> = arrayListOf(
        "com.dorrivan.vote.v3588",
        "com.dorrivan.vote.v311d2",
        "com.dorrivan.vote.v100",
        "com.dorrivan.vote.v982",
        PLUG_VOTING_MACHINE
    )

    /**
     * Unlike the other lists, v982 is checked before v100 and v311d2, so when several calendar
     * variants are installed the v982 one is returned.
     */
    val calendar: ArrayList<String> = arrayListOf(
        "com.dorrivan.calendar.v3588",
        "com.dorrivan.calendar.v982",
        "com.dorrivan.calendar.v100",
        "com.dorrivan.calendar.v311d2",
        PLUG_CALENDAR
    )

    val timePieces: ArrayList<String> = arrayListOf(
        "com.dorrivan.timer.v3588",
        "com.dorrivan.timer.v311d2",
        "com.dorrivan.timer.v100",
        "com.dorrivan.timer.v982",
        PLUG_TIMEPIECE
    )

    /**
     * The last entry has the same value as PLUG_CUT, written out as a literal.
     */
    val cut: ArrayList<String> = arrayListOf(
        "com.dorrivan.ucut.v3588",
        "com.dorrivan.ucut.v311d2",
        "com.dorrivan.ucut.v100",
        "com.dorrivan.ucut.v982",
        "com.dorrivan.ucut"
    )

    /**
     * With only the v100 and generic timer packages installed, the scan skips v3588 and v311d2 and
     * returns the v100 package; the other is* functions work the same way over their own lists.
     */
    fun isTimePiece(): String? {
        return timePieces.firstOrNull { AppUtils.isAppInstalled(it) }
    }

    fun isVote(): String? {
        return vote.firstOrNull { AppUtils.isAppInstalled(it) }
    }

    fun isCalendar(): String? {
        return calendar.firstOrNull { AppUtils.isAppInstalled(it) }
    }

    fun isCalculator(): String? {
        return calculator.firstOrNull { AppUtils.isAppInstalled(it) }
    }

    fun isAnnotation(): String? {
        return annotation.firstOrNull { AppUtils.isAppInstalled(it) }
    }

    fun isCut(): String? {
        return cut.firstOrNull { AppUtils.isAppInstalled(it) }
    }
}
