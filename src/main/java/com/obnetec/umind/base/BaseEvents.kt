package com.obnetec.umind.base

/** Asks the main screen to offer installing the plugin of the given page. */
data class DownloadPluginTips(val pageName: String)

/** Asks the main screen to open the url in the browser window. */
data class OpenBrowser(val url: String)

/** Asks the main screen to open the formula online. */
data class OpenFormulateOnline(val formula: String)
