/*
 * Lists the document and media categories; every constant has a MIME filter branch in
 * toFilterIntentType.
 */
package com.obnetec.whiteboard.ui.officetool

enum class OfficeType {
    ALL, //全部文档
    PDF,
    PPT,
    Word,
    Excel,
    VIDEO,
    AUDIO,
    DWG,
    XMIND,
    IMAGE,
    PVMIX,
    HWP,
    HWPX,
    UMIND,
    UNKNOWN,


}
