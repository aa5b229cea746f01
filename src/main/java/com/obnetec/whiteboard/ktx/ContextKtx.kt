/*
 * Small helpers used across the board: dp-to-pixel conversion using the system display density,
 * rounding, bitmap scaling, folder clearing, and reading a name, path or MIME type from a Uri.
 * Content Uris are answered by the app's content resolver first, and anything else falls back to
 * what can be read from the Uri text itself.
 */
package com.obnetec.whiteboard.ktx

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import kotlin.math.roundToInt

/**
 * Multiplies by the density and rounds to the nearest pixel. For example, at density 1.5, 10
 * becomes 15 and 7 becomes 10.5, which rounds to 11.
 */
fun getDp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Without its own JVM name, this extension would compile to the same static getDp(int) signature
 * as the function above.
 */
@JvmName("intGetDp")
fun Int.getDp(): Int = getDp(this)

val Int.dp: Int
    /**
     * The getter is renamed for the same reason, since it would otherwise also clash as
     * getDp(int).
     */
    @JvmName("intDp") get() = getDp(this)

/**
 * Unlike the Int form, this is not rounded. For example, 2.5f at density 2 gives 5.0f.
 */
val Float.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density

/** Rounds to one decimal place. */
fun to1Decimal(value: Float): Float = (value * 10).roundToInt() / 10f

/**
 * Each size is rounded and kept at least 1, because createScaledBitmap rejects a zero width or
 * height. For example, a 3-pixel side scaled by 0.1 gives 0.3, which rounds to 0 and is raised to
 * 1.
 */
fun Bitmap.scale(sx: Float, sy: Float): Bitmap =
    Bitmap.createScaledBitmap(this, (width * sx).roundToInt().coerceAtLeast(1), (height * sy).roundToInt().coerceAtLeast(1), true)

/** Deletes everything inside this folder, keeping the folder itself. */
fun File.clearDir() {
    // listFiles returns null when this is not a readable folder, and in that case nothing is
    // deleted.
    listFiles()?.forEach { it.deleteRecursively() }
}

fun Uri.toFileName(): String? {
    if (scheme == ContentResolver.SCHEME_CONTENT) {
        // Asks the provider for the display name only and reads the first row. An empty or null
        // cursor falls through to the last path segment.
        Utils.getApp().contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
    }
    return lastPathSegment
}

/**
 * Null when the Uri cannot be resolved to a file.
 */
fun Uri.toFilePath(): String? = UriUtils.uri2File(this)?.absolutePath

fun getMimeTypeFromContent(uri: Uri): String? {
    if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        Utils.getApp().contentResolver.getType(uri)?.let { return it }
    }
    // The extension is taken from the Uri text and lowercased to match the map. For example,
    // "IMG.JPG" gives "jpg", which maps to "image/jpeg".
    val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase()
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
}
