package com.dorrivan.lib.updater

/** Download events from [AppDownloader], on the main thread; progress is a fraction 0..1. */
interface DownloadCall {
    fun onDownloadProgress(value: Float)
    fun onDownloadComplete(path: String)
    fun onError(error: Exception)
}
