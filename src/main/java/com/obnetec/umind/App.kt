package com.obnetec.umind

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils

/** The application: the process-wide context and main-thread handler the board's classes reach for. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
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
