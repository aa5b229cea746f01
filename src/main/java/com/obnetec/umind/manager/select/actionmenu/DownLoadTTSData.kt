package com.obnetec.umind.manager.select.actionmenu

/** Asks the board to offer the speech engine plugin for download. */
data class DownLoadTTSData(
    val name: String = "Speech Services",
    val packageName: String = TTSManagerPanel.TTS_PACKAGE,
    val md5: String = "",
    val url: String = TTSManagerPanel.DOWNLOAD_PTAH
)
