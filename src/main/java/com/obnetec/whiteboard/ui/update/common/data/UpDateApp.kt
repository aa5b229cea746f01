package com.obnetec.whiteboard.ui.update.common.data

/** The update server's answer: every published build of the app, one entry per channel and version. */
data class UpDateApp(val updateList: List<UpDateInfo>?)
