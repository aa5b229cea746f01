/*
 * Builds and runs update-server requests on one shared OkHttpClient. getAppApi fixes the base url
 * at the moment it is called. AppApi turns a package name into a GET request to app/query. ApiCall
 * runs that request asynchronously, parses the JSON body with Gson, and reports the result on the
 * main thread.
 */
package com.dorrivan.lib.updater.net

import com.blankj.utilcode.util.ThreadUtils
import com.dorrivan.lib.updater.net.model.AppInfo
import com.obnetec.umind.constant.Constant
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

object ApiRetrofit {

    private const val BASE_URL = "https://updates.example/"

    /**
     * One lazily created client, also used by AppDownloader and HttpStatusChecker, so they all
     * share its connection pool.
     */
    val client: OkHttpClient by lazy { OkHttpClient() }

    /** The update server; the server setting points it at another one. */
    fun baseUrl(): String = Constant.serverSetting()?.let { "http://$it/" } ?: BASE_URL

    @JvmStatic
    fun getAppApi(): AppApi = AppApi(baseUrl())

    class AppApi(private val base: String) {
        /** The newest version of the updater's own app. */
        fun queryUpdate(): ApiCall<AppInfo> = queryUpdate(com.blankj.utilcode.util.AppUtils.getAppPackageName())

        fun queryUpdate(packageName: String): ApiCall<AppInfo> =
            ApiCall(
                (base + "app/query").toHttpUrl().newBuilder().addQueryParameter("packageName", packageName).build()
                    .let { Request.Builder().url(it).build() },
                AppInfo::class.java
            )
    }

    /** One GET whose JSON body is read as [type]. */
    class ApiCall<T>(private val request: Request, private val type: Type) {
        fun enqueue(call: AbsCall<T>) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(c: Call, e: IOException) {
                    ThreadUtils.runOnUiThread { call.onFail(-1, e.toString()) }
                }

                override fun onResponse(c: Call, response: Response) {
                    // A non-2xx status, a missing body or a read error all leave body as null. use
                    // closes the response in every case.
                    val body = try {
                        response.use { if (it.isSuccessful) it.body?.string() else null }
                    } catch (e: IOException) {
                        null
                    }
                    // JSON that cannot be parsed also ends as null, so each of these cases reaches
                    // onFail with the HTTP code and message. A transport failure gets code -1
                    // instead.
                    val data: T? = body?.let { runCatching { Gson().fromJson<T>(it, type) }.getOrNull() }
                    ThreadUtils.runOnUiThread {
                        if (data != null) call.onSuccess(data) else call.onFail(response.code, response.message)
                    }
                }
            })
        }
    }
}
