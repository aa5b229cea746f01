/*
 * Streams a package over HTTP on a background thread into a ".part" file next to the target, then
 * renames it into place. Progress, completion and errors go to the DownloadCall on the main
 * thread. The url stays in the shared UpdaterKit.task collection from the start until just before
 * the last callback is posted, on success and on failure. Every access to that collection locks on
 * it.
 */
package com.dorrivan.lib.updater

import com.blankj.utilcode.util.ThreadUtils
import com.dorrivan.lib.updater.net.ApiRetrofit
import com.dorrivan.lib.updater.net.model.AppInfo
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/** Downloads an [AppInfo]'s file to its [AppInfo.path]; its url stays in [UpdaterKit.task] meanwhile. */
object AppDownloader {

    fun start(info: AppInfo, cb: DownloadCall) {
        synchronized(UpdaterKit.task) { UpdaterKit.task.add(info.url) }
        thread(name = "updater-download") {
            val target = File(info.path())
            try {
                target.parentFile?.mkdirs()
                val part = File(target.path + ".part")
                ApiRetrofit.client.newCall(Request.Builder().url(info.url).build()).execute().use { response ->
                    val body = response.body
                    // A non-2xx status or a missing body is thrown into the catch below, so the
                    // caller gets onError instead of an empty file.
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code} for ${info.url}")
                    val total = body.contentLength()
                    var done = 0L
                    // The last whole percent posted. Starting at -1 makes the first chunk post,
                    // even at 0%.
                    var shown = -1
                    body.byteStream().use { input ->
                        part.outputStream().use { out ->
                            val buf = ByteArray(64 * 1024)
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                                done += n
                                // Posts only when the whole percent changes: 500 of 2000 bytes
                                // gives 25 and a value of 0.25. An unknown length (contentLength
                                // -1) posts nothing.
                                if (total > 0 && (done * 100 / total).toInt() != shown) {
                                    shown = (done * 100 / total).toInt()
                                    val value = done.toFloat() / total
                                    ThreadUtils.runOnUiThread { cb.onDownloadProgress(value) }
                                }
                            }
                        }
                    }
                }
                // Writing to ".part" first means the target path holds only a complete body. A
                // failed rename is reported as an error.
                if (!part.renameTo(target)) throw IOException("cannot write ${target.path}")
                finish(info)
                ThreadUtils.runOnUiThread { cb.onDownloadComplete(target.path) }
            } catch (e: Exception) {
                finish(info)
                ThreadUtils.runOnUiThread { cb.onError(e) }
            }
        }
    }

    private fun finish(info: AppInfo) {
        synchronized(UpdaterKit.task) { UpdaterKit.task.remove(info.url) }
    }
}
