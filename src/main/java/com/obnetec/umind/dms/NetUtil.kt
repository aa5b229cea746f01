package com.obnetec.umind.dms

import com.obnetec.umind.App

/** The device's MAC address, which names the device to the upload and AI servers. */
object NetUtil {
    @JvmStatic
    fun getMacAddress(): String = com.obnetec.umind.util.NetUtil.getMacAddress(App.context)
}
