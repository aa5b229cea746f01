package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.ui

import android.net.Uri

/**
 * A file waiting to go with the next chat message.
 */
data class AttachmentData(val uri: Uri)
