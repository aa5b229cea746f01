/*
 * Fetches the plugin list from the update server's plugin/list on the IO dispatcher and publishes
 * it in plugins on the main thread.
 */
package com.obnetec.whiteboard.ui.update.plugin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lib.updater.net.ApiRetrofit
import com.google.gson.Gson
import com.obnetec.whiteboard.ui.update.common.data.PluginInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

class PluginManageViewModel : ViewModel() {

    /** The plugins the update server offers. */
    val plugins = MutableLiveData<List<PluginInfo>>(emptyList())

    private class PluginList(val pluginList: List<PluginInfo>?)

    /**
     * Any failure keeps the previous list instead of clearing it: a non-2xx answer, a missing
     * pluginList or a thrown exception. For example, going offline after one good load leaves that
     * load on screen.
     */
    fun loadPlugins() {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                try {
                    ApiRetrofit.client.newCall(Request.Builder().url(ApiRetrofit.baseUrl() + "plugin/list").build()).execute().use {
                        if (it.isSuccessful) Gson().fromJson(it.body?.string(), PluginList::class.java).pluginList else null
                    }
                } catch (e: Exception) {
                    LogUtils.e("loadPlugins", e)
                    null
                }
            }
            // Runs on viewModelScope's main dispatcher after withContext returns, so value is set
            // directly rather than posted.
            if (list != null) plugins.value = list
        }
    }
}
