/*
 * Holds one update-check response parsed by Gson; hasUpdate decides whether it applies.
 */
package com.obnetec.whiteboard.ui.update.common.data

import com.google.gson.annotations.SerializedName
import com.dorrivan.lib.updater.net.model.AppInfo

data class UpDateInfo(
    @SerializedName("channel_name")
    val channelName: String,
    @SerializedName("app_name")
    val appName: String?,
    val msg: String?,
    val versionCode: Int,
    val versionName: String,
    val apk: AppInfo
) {
    /**
     * True only when channelName equals "bate" exactly and versionCode exceeds 136. For example,
     * 137 passes and 136 does not.
     */
    val hasUpdate: Boolean
        get() = ("bate" == channelName) && versionCode > 136
}
