package com.obnetec.whiteboard.ui.windows.floatingWindow.hwp

import android.content.Context
import android.net.Uri
import com.obnetec.whiteboard.ui.windows.floatingWindow.OnlineWebFloating
import java.io.File
import java.util.Base64

/**
 * Window for a Hangul (HWP/HWPX) document: the file is uploaded and shown through the online
 * preview address, as other office files are.
 */
class HwpFloating(private val filePath: String, context: Context) : OnlineWebFloating(context) {
    override fun page() = File(filePath).name to "about:blank"

    override fun load() {
        super.load()
        onShowLoading()
        ossServerUpdateFile(File(filePath), { url, _ ->
            post {
                onHideLoading()
                webView.loadUrl(PREVIEW + Uri.encode(Base64.getEncoder().encodeToString(url.toByteArray(Charsets.UTF_8))))
            }
        }, {
            post {
                onHideLoading()
                showToastInView("Upload failed")
            }
        })
    }

    private companion object {
        val PREVIEW get() = com.obnetec.whiteboard.ui.officetool.OfficeToolViewModel.baseUrl() + "onlinePreview?url="
    }
}
