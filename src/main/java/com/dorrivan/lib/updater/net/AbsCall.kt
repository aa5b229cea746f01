package com.dorrivan.lib.updater.net

/** Result of a request to the update server, delivered on the main thread. */
abstract class AbsCall<T> {
    abstract fun onSuccess(data: T)
    abstract fun onFail(code: Int, msg: String)
}
