/*
 * Callback pair for an AppInfo lookup: the package found, or a failure code and message.
 */
package com.dorrivan.lib.updater

import com.dorrivan.lib.updater.net.model.AppInfo

interface QueryCall {
    fun onSuccess(data: AppInfo)
    fun onFail(code: Int, msg: String)
}
