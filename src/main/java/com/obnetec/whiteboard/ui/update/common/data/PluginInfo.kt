package com.obnetec.whiteboard.ui.update.common.data

import com.google.gson.annotations.SerializedName
import com.dorrivan.lib.updater.net.model.AppInfo

/** A plugin app the board can install; [apk] is its package file. */
data class PluginInfo(
    val name: String,
    val icon: String?,
    val msg: String?,
    @SerializedName("package_name")
    val packageName: String,
    @SerializedName("channel_name")
    val channelName: String?,
    val versionCode: Int,
    val versionName: String,
    val apk: AppInfo
)
