/*
 * Mutable message payload; markdown, error, uris and prompt can change after creation.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import android.net.Uri

data class MessageContent(
    var mdContent: String,
    val description: String = "",
    var error: String = "",
    var uris: List<Uri>? = null,
    var prompt: String? = null,
) {
    /**
     * Error text is appended with no separator: mdContent "Hi" with error "!" gives "Hi!".
     */
    fun getFullContent(): String {
        return if (error.isEmpty()) {
            mdContent
        } else {
            mdContent + error
        }
    }
}
