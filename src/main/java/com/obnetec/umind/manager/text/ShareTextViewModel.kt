package com.obnetec.umind.manager.text

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnetec.umind.constant.Constant
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import kotlin.random.Random

/**
 * Text transfer from a phone: the board opens a room on the transfer relay named by a new session
 * code; the phone page joins the room by that code (from the QR code) and what it sends there,
 * {"text": ...} or plain text, arrives here.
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
        val code = (100000 + Random.nextInt(900000)).toString()
        val url = "ws://" + Constant.server() + "/ws/text-transfer/" + code
        webSocket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                _scanFileUiState.postValue(ServerInfo(code))
                _serverUiState.postValue(ShareServerState.ServerSuccess)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val json = runCatching { JSONObject(text) }.getOrNull()
                _scanTextUiState.postValue(TextChange(json?.optString("text") ?: text))
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (this@ShareTextViewModel.webSocket === webSocket) this@ShareTextViewModel.webSocket = null
                _serverUiState.postValue(ShareServerState.ServerFail)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                if (this@ShareTextViewModel.webSocket === webSocket) {
                    this@ShareTextViewModel.webSocket = null
                    _serverUiState.postValue(ShareServerState.ServerFail)
                }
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
}
