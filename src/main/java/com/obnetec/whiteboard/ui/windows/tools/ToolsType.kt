/*
 * Integer ids for whiteboard tools, one constant per tool, plus separate ids for the AI and More
 * entries. All of them are compile-time constants usable in when branches.
 */
package com.obnetec.whiteboard.ui.windows.tools

object ToolsType {

    /**======工具======**/
    const val TYPE_TOOLS_COMPASSES: Int = 0x001

    const val TYPE_TOOLS_TRIANGULAR: Int = 0x002

    const val TYPE_TOOLS_PROTRACTOR: Int = 0x003

    const val TYPE_TOOLS_BROWSER: Int = 0x004

    const val TYPE_TOOLS_CALENDAR: Int = 0x005

    const val TYPE_TOOLS_CAMERA: Int = 0x006

    /**
     * The ruler takes 0x000, below the compasses, so the tool ids run 0x000 through 0x014 without
     * gaps.
     */
    const val TYPE_TOOLS_RULER: Int = 0x000

    const val TYPE_TOOLS_SCREEN: Int = 0x007

    const val TYPE_TOOLS_THE_RECKONER: Int = 0x008

    const val TYPE_TOOLS_TIMEPIECE: Int = 0x009

    const val TYPE_TOOLS_SPOT_LIGHT: Int = 0x00A

    const val TYPE_TOOLS_MAGNIFYING_GLASS: Int = 0x00B

    /**
     * Written in lowercase hex, this is the same value as 0x00C (12).
     */
    const val TYPE_TOOLS_VOTING_MACHINE: Int = 0x00c

    const val TYPE_TOOLS_MULTI_SCREEN: Int = 0x00D

    const val TYPE_TOOLS_SIGNAL_SOURCE: Int = 0x00E

    const val TYPE_TOOLS_OCR_PAGE: Int = 0x00F

    const val TYPE_TOOLS_CUT: Int = 0x010

    const val TYPE_TOOLS_RECORD: Int = 0x011

    const val TYPE_TOOLS_BACKGROUND: Int = 0x012

    const val TYPE_TOOLS_COMMENT: Int = 0x013

    /**
     * This is the last tool id, 0x014 (20). The AI (0x066) and More (0x064) ids sit well above it,
     * so they cannot clash with tool ids.
     */
    const val TYPE_TOOLS_INSERT_SHAPE: Int = 0x014


    /**-----AI-------**/
    const val TYPE_TOOLS_AI: Int = 0x066

    /**=====更多=====**/
    const val TYPE_TOOLS_MORE: Int = 0x064

}
