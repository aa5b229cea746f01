/*
 * Probes a url with a HEAD request and tells the callback whether the answer was exactly 200. An
 * unparsable url or a network failure gives false.
 */
package com.dorrivan.lib.updater

import com.dorrivan.lib.updater.net.ApiRetrofit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object HttpStatusChecker {

    interface StatusCheckCallback {
        fun onResult(isStatus200: Boolean)
    }

    /** Requests [url] and reports, on the network thread, whether it answered 200. */
    fun checkIfStatusIs200(url: String, cb: StatusCheckCallback) {
        // A url that OkHttp cannot parse is reported at once, on the caller's thread, unlike the
        // other outcomes.
        val request = try {
            Request.Builder().url(url).head().build()
        } catch (e: IllegalArgumentException) {
            cb.onResult(false)
            return
        }
        ApiRetrofit.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cb.onResult(false)

            override fun onResponse(call: Call, response: Response) = response.use { cb.onResult(it.code == 200) }
        })
    }
}
