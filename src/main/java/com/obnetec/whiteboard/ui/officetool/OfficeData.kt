/*
 * Maps each OfficeType to an array of MIME type strings built with the FileTypes builder. Each
 * branch adds one or more file kinds and then calls buildMimeTypes. The when has no else branch,
 * so adding an OfficeType constant means adding a branch here.
 */
package com.obnetec.whiteboard.ui.officetool

import com.obnetec.whiteboard.ktx.FileTypes

fun OfficeType.toFilterIntentType(): Array<String> {
    return when (this) {
        // Both the older and the newer format of a category are added, so either one matches the
        // filter.
        OfficeType.PPT -> FileTypes.builder().add(FileTypes.PPT()).add(FileTypes.PPTX()).buildMimeTypes()

        OfficeType.DWG -> FileTypes.builder().add(FileTypes.DWG()).buildMimeTypes()

        OfficeType.Word -> FileTypes.builder().add(FileTypes.DOCX()).add(FileTypes.DOC())
            .buildMimeTypes()

        OfficeType.Excel -> FileTypes.builder().add(FileTypes.XLS()).add(FileTypes.XLSX())
            .buildMimeTypes()

        OfficeType.PDF -> FileTypes.builder().add(FileTypes.PDF()).buildMimeTypes()
        OfficeType.HWP -> FileTypes.builder().add(FileTypes.HWP()).buildMimeTypes()
        OfficeType.HWPX -> FileTypes.builder().add(FileTypes.HWPX()).buildMimeTypes()
        // ALL and UNKNOWN both use FileTypes.ALL, so an unknown type gets the widest filter rather
        // than an empty one.
        OfficeType.ALL -> FileTypes.builder().add(FileTypes.ALL()).buildMimeTypes()
        OfficeType.AUDIO -> FileTypes.builder().add(FileTypes.Audio()).buildMimeTypes()
        OfficeType.VIDEO -> FileTypes.builder().add(FileTypes.Video()).buildMimeTypes()
        OfficeType.IMAGE -> FileTypes.builder().add(FileTypes.Image()).buildMimeTypes()
        OfficeType.UNKNOWN -> FileTypes.builder().add(FileTypes.ALL()).buildMimeTypes()
        OfficeType.XMIND -> FileTypes.builder().add(FileTypes.XMIND()).add(FileTypes.XMINDMARK())
            .buildMimeTypes()

        // PVMIX is the only branch that joins two media groups, images and video, in one filter.
        OfficeType.PVMIX -> FileTypes.builder().add(FileTypes.Image()).add(FileTypes.Video())
            .buildMimeTypes()

        OfficeType.UMIND -> FileTypes.builder().add(FileTypes.UMIND()).buildMimeTypes()
    }
}
