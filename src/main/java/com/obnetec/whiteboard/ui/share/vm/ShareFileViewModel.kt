/*
 * Opens one socket at a time. Once it opens, the room's address and code are posted. Each file
 * named in a later message is downloaded and its cache path is posted. A close or failure drops
 * the socket and posts STATUS_EMPTY. The status, address and path are all LiveData written with
 * postValue from OkHttp's threads. exitWebSocket or onCleared ends the session.
 */
package com.obnetec.whiteboard.ui.share.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.Utils
import com.obnetec.umind.constant.Constant
import com.obnetec.whiteboard.ui.base.LoadStatus
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import java.io.File
import java.io.IOException
import kotlin.random.Random

data class ScanShareFileUiState(val url: String, val code: String)

data class ShareFilePathUiState(val filePath: String)

/**
 * Pictures sent from a phone: the board opens a room on the transfer relay named by a new session
 * code and shows its address as a QR code. The phone uploads a file and sends {"url", "name"} to
 * the room; the board downloads it and hands on the local path.
 */
class ShareFileViewModel : ViewModel() {

    /**
     * One client serves both the socket and the downloads, which run synchronously inside
     * onMessage.
     */
    private val client = OkHttpClient()
    private var webSocket: WebSocket? = null

    private val _scanFileUiState = MutableLiveData<ScanShareFileUiState>()
    val scanFileUiState: LiveData<ScanShareFileUiState> = _scanFileUiState

    private val _shareFilePathUiState = MutableLiveData<ShareFilePathUiState>()
    val shareFilePathUiState: LiveData<ShareFilePathUiState> = _shareFilePathUiState

    private val _status = MutableLiveData<LoadStatus>()
    val status: LiveData<LoadStatus> = _status

    fun connect() {
        // A second call while a session is open does nothing.
        if (webSocket != null) return
        _status.value = LoadStatus.STATUS_LOAD
        val server = Constant.server()
        // Six digits: nextInt(900000) gives 0 to 899999, so the code runs from 100000 to 999999.
        val code = (100000 + Random.nextInt(900000)).toString()
        webSocket = client.newWebSocket(Request.Builder().url("ws://$server/ws/file-transfer/$code").build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                _scanFileUiState.postValue(ScanShareFileUiState("http://$server/ws/file-transfer/$code", code))
                _status.postValue(LoadStatus.STATUS_FINISH)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Text that isn't a JSON object, or has no url, is ignored.
                val json = runCatching { JSONObject(text) }.getOrNull() ?: return
                val url = json.optString("url").ifEmpty { return }
                // Without a name the file takes the url's last path segment, e.g.
                // ".../files/a.png" gives "a.png".
                val name = json.optString("name").ifEmpty { url.substringAfterLast('/') }
                try {
                    client.newCall(Request.Builder().url(url).build()).execute().use { answer ->
                        val body = answer.body ?: return
                        if (!answer.isSuccessful) return
                        val dir = File(Utils.getApp().cacheDir, "phone_share").apply { mkdirs() }
                        // Only the last component of the name is kept, so "x/../a.png" still lands
                        // in phone_share as "a.png"; a file of the same name is overwritten.
                        val file = File(dir, File(name).name)
                        file.outputStream().use { body.byteStream().copyTo(it) }
                        _shareFilePathUiState.postValue(ShareFilePathUiState(file.absolutePath))
                    }
                } catch (e: IOException) {
                    // A failed download changes no status and leaves the session open.
                    return
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Only the current socket clears the field, so a late callback from an earlier
                // session can't wipe a newer one.
                if (this@ShareFileViewModel.webSocket === webSocket) this@ShareFileViewModel.webSocket = null
                _status.postValue(LoadStatus.STATUS_EMPTY)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close with a normal close code.
                webSocket.close(1000, null)
                if (this@ShareFileViewModel.webSocket === webSocket) {
                    this@ShareFileViewModel.webSocket = null
                    _status.postValue(LoadStatus.STATUS_EMPTY)
                }
            }
        })
    }

    /** Leaves the session; the next [connect] opens a new one. */
    fun exitWebSocket() {
        webSocket?.close(1000, null)
        webSocket = null
    }

    override fun onCleared() {
        exitWebSocket()
    }
}
