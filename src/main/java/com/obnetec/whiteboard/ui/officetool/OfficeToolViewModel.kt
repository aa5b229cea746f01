package com.obnetec.whiteboard.ui.officetool

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnetec.umind.constant.Constant

/** An uploaded office file: [url] is where the preview server reads it from. */
data class UpdateFileData(val name: String, val url: String)

/** The office preview server's state: an uploaded file and the upload's progress. */
class OfficeToolViewModel : ViewModel() {

    companion object {
        private const val BASE_URL = "https://fileview.example/"

        /** The preview server; the server setting points it at another one. */
        fun baseUrl(): String = Constant.serverSetting()?.let { "http://$it/" } ?: BASE_URL
    }

    private val _updateFileData = MutableLiveData<UpdateFileData>()
    val updateFileData: LiveData<UpdateFileData> = _updateFileData

    private val _updateFileProgressStatus = MutableLiveData<UpdateProgressStatus>()
    val updateFileProgressStatus: LiveData<UpdateProgressStatus> = _updateFileProgressStatus
}
