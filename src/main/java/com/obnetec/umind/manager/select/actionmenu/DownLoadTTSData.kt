package com.obnetec.umind.manager.select.actionmenu

import com.obnetec.whiteboard.ui.update.plugin.PluginManage

/** Asks the board to offer the speech engine plugin for download, as the plugin list names its file. */
data class DownLoadTTSData(
    val name: String = "Speech Services",
    val packageName: String = TTSManagerPanel.TTS_PACKAGE,
    val md5: String = PluginManage.find(packageName)?.apk?.md5 ?: "",
    val url: String = PluginManage.find(packageName)?.apk?.url ?: TTSManagerPanel.DOWNLOAD_PTAH
)
