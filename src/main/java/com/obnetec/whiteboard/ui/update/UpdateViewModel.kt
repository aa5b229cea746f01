/*
 * Fetches the app's build list from the update server off the main thread and hands the result, or
 * null on any error, to UpdateInfoCollector. _updateInfo is left internal, so it can be written
 * from within the module.
 */
package com.obnetec.whiteboard.ui.update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lib.updater.net.ApiRetrofit
import com.google.gson.Gson
import com.obnetec.whiteboard.ui.update.common.data.UpDateApp
import com.obnetec.whiteboard.ui.update.common.data.UpDateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

class UpdateViewModel : ViewModel() {

    internal val _updateInfo = MutableLiveData<UpDateInfo>()
    val updateInfo: LiveData<UpDateInfo> = _updateInfo

    /** Asks the update server for the app's builds; [UpdateInfoCollector] keeps a newer one. */
    fun updateApp() {
        viewModelScope.launch {
            // The request runs on the IO dispatcher through flowOn, while collection stays on
            // viewModelScope's main dispatcher.
            flow { emit(queryUpdateList()) }
                .flowOn(Dispatchers.IO)
                .catch {
                    // Any exception, whether a network error or a malformed URL or JSON, is logged
                    // and turned into one null emission, so the collector still receives a value.
                    LogUtils.e("updateApp", it)
                    emit(null)
                }
                .collect(UpdateInfoCollector(this@UpdateViewModel))
        }
    }

    private fun queryUpdateList(): UpDateApp? {
        val url = (ApiRetrofit.baseUrl() + "app/update_list").toHttpUrl().newBuilder()
            .addQueryParameter("packageName", AppUtils.getAppPackageName()).build()
        ApiRetrofit.client.newCall(Request.Builder().url(url).build()).execute().use {
            // A non-2xx answer gives null, and so does a missing body, since Gson returns null for
            // null input.
            return if (it.isSuccessful) Gson().fromJson(it.body?.string(), UpDateApp::class.java) else null
        }
    }
}
