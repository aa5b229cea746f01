package com.obnetec.umind.manager.text

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Text transfer from a phone: a WebSocket session with the transfer server, which first hands out
 * the session code ({"code": ...}) and then relays what the phone sends ({"text": ...}).
 */
class ShareTextViewModel : ViewModel() {

    private val client = OkHttpClient()
    private var webSocket: WebSocket? = null

    private val _scanFileUiState = MutableLiveData<ServerInfo>()
    val scanFileUiState: LiveData<ServerInfo> = _scanFileUiState

    private val _scanTextUiState = MutableLiveData<TextChange>()
    val scanTextUiState: LiveData<TextChange> = _scanTextUiState

    private val _serverUiState = MutableLiveData<ShareServerState>()
    val serverUiState: LiveData<ShareServerState> = _serverUiState

    fun connect() {
        if (webSocket != null) return
        _serverUiState.value = ShareServerState.ServerStart
        webSocket = client.newWebSocket(Request.Builder().url(serverUrl).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val json = runCatching { JSONObject(text) }.getOrNull() ?: return
                if (json.has("code")) {
                    _scanFileUiState.postValue(ServerInfo(json.getString("code")))
                    _serverUiState.postValue(ShareServerState.ServerSuccess)
                }
                if (json.has("text")) {
                    _scanTextUiState.postValue(TextChange(json.getString("text")))
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (this@ShareTextViewModel.webSocket === webSocket) this@ShareTextViewModel.webSocket = null
                _serverUiState.postValue(ShareServerState.ServerFail)
            }
        })
    }

    /** Leaves the session; the next [connect] opens a new one. */
    fun exitWebSocket() {
        webSocket?.close(1000, null)
        webSocket = null
    }

    fun close() {
        exitWebSocket()
    }

    override fun onCleared() {
        exitWebSocket()
    }

    companion object {
        /** Address of the text-transfer server; the stand-in server listens on loopback. */
        @JvmStatic
        var serverUrl: String = System.getProperty("umind.text.transfer.url") ?: "ws://127.0.0.1:8765/text-transfer"
    }
}
