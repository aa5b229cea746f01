package com.obnetec.whiteboard.ui

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ToastUtils
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.lang.kit.LangKit
import com.obnetec.umind.ui.QRCodeView
import com.obnetec.whiteboard.ui.windows.SavingDialog

/**
 * Ends a cloud upload: closes the saving box, then shows the uploaded file's link as a QR code,
 * or says the upload failed.
 */
class SimpleUploadCallback(private val dialog: SavingDialog) : DorrivanOSS.OnSimpleUploadFileCall {
    private val main = Handler(Looper.getMainLooper())

    override fun onSuccess(key: String, url: String) {
        main.post {
            dialog.dismiss()
            QRCodeView().show(dialog.context, url, true, null)
        }
    }

    override fun onFailure(e: Exception) {
        main.post {
            dialog.dismiss()
            ToastUtils.showShort(LangKit.getString("upload_failed"))
        }
    }
}
