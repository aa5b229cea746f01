/*
 * A singleton that relays the view model's scan results into two LiveData, so the dialog can
 * observe them without a lifecycle owner. connect, disconnect and close forward to the view model
 * and do nothing before init.
 */
package com.obnetec.umind.manager.text

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

object ShareTextManger {

    private var shareViewModel: ShareTextViewModel? = null

    lateinit var owner: LifecycleOwner

    val vm: ShareTextViewModel? get() = shareViewModel

    val serverInfoState = MutableLiveData<ServerInfo>()

    val serverTextState = MutableLiveData<TextChange>()

    /**
     * Each call adds another pair of relaying observers to the given view model.
     */
    fun init(vm: ShareTextViewModel, owner: LifecycleOwner) {
        shareViewModel = vm
        this.owner = owner
        shareViewModel?.scanFileUiState?.observe(owner, Observer {
            serverInfoState.value = ServerInfo(code = it.code)
        })
        shareViewModel?.scanTextUiState?.observe(owner, Observer {
            serverTextState.value = TextChange(it.text)
        })
    }

    fun connect() {
        shareViewModel?.connect()
    }

    fun disconnect() {
        shareViewModel?.exitWebSocket()
    }

    fun close() {
        shareViewModel?.close()
    }

}
