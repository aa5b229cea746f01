package com.obnetec.whiteboard.ui.officetool

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.dorrivan.lib.updater.net.ApiRetrofit
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/** An uploaded office file: [url] is where the preview server reads it from. */
data class UpdateFileData(val name: String, val url: String)

/** Uploads an office file to the preview server, which hands back the URL its preview page opens. */
class OfficeToolViewModel : ViewModel() {

    companion object {
        private const val BASE_URL = "https://fileview.example/"

        /** The preview server; the system property umind.server (host:port) points it at another one. */
        fun baseUrl(): String = System.getProperty("umind.server")?.let { "http://$it/" } ?: BASE_URL
    }

    private val _updateFileData = MutableLiveData<UpdateFileData>()
    val updateFileData: LiveData<UpdateFileData> = _updateFileData

    private val _updateFileProgressStatus = MutableLiveData<UpdateProgressStatus>()
    val updateFileProgressStatus: LiveData<UpdateProgressStatus> = _updateFileProgressStatus

    fun updateFile(file: File) {
        _updateFileProgressStatus.value = UpdateProgressStatus.Start
        viewModelScope.launch {
            try {
                val url = withContext(Dispatchers.IO) { upload(file) }
                _updateFileProgressStatus.value = UpdateProgressStatus.Success
                _updateFileData.value = UpdateFileData(file.name, url)
            } catch (e: Exception) {
                LogUtils.e("updateFile", file, e)
                _updateFileProgressStatus.value = UpdateProgressStatus.Fail(e.toString())
            }
        }
    }

    private fun upload(file: File): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
            .build()
        ApiRetrofit.client.newCall(Request.Builder().url(baseUrl() + "fileUpload").post(body).build()).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
            return JsonParser.parseString(it.body!!.string()).asJsonObject.get("url").asString
        }
    }
}
