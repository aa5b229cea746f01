package com.obnetec.umind.ktx

import android.net.Uri
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.Utils
import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal val uriMimeTypes = ConcurrentHashMap<String, String>()

/** The MIME type of the file by its extension; all types when unknown. */
fun File.mimeType(): String =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: "*/*"

/** The MIME type set for the uri, else the one its provider or its extension gives. */
fun Uri.getMyMimeType(): String? = uriMimeTypes[toString()]
    ?: runCatching { Utils.getApp().contentResolver.getType(this) }.getOrNull()
    ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(
        MimeTypeMap.getFileExtensionFromUrl(toString()).lowercase()
    )

fun Uri.setMyMimeType(type: String?) {
    if (type == null) uriMimeTypes.remove(toString()) else uriMimeTypes[toString()] = type
}
