package com.obnetec.umind

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.dashscope.utils.Constants
import com.blankj.utilcode.util.Utils
import com.obnetec.umind.constant.Constant

/** The application: the process-wide context and main-thread handler the board's classes reach for. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        // The DashScope SDK's services at the server setting's host, where one is set.
        Constant.serverSetting()?.let { Constants.baseHttpApiUrl = "http://$it/api/v1" }
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set

        @JvmStatic
        val context: Context
            get() = instance

        @JvmStatic
        val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    }
}
