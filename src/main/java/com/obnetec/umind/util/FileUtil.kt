package com.obnetec.umind.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import com.obnetec.umind.App
import com.obnetec.umind.entity.LocalFile
import java.io.File
import java.io.FileOutputStream

/**
 * Where boards, pictures and caches live, and the listings the file browser shows: the folders
 * of a directory first, then its files of the wanted kind.
 */
object FileUtil {
    const val DZD = ".dzd"
    const val PDF = ".pdf"

    private val PICTURES = listOf(".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp")
    private val VIDEOS = listOf(".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv")

    /** Pictures of the current board, embedded into the saved .dzd file. */
    @JvmStatic
    val cachePath: String
        get() = dir(File(App.context.cacheDir, "image"))

    /** Page images waiting to be uploaded or exported. */
    @JvmStatic
    val cacheUploadPath: String
        get() = dir(File(App.context.cacheDir, "upload"))

    @JvmStatic
    fun getInternalStorage(): File = Environment.getExternalStorageDirectory()

    /** The default folder for boards. */
    @JvmStatic
    fun getPath(): String = dir(File(getInternalStorage(), "Umind"))

    @JvmStatic
    fun getPicturePath(): String = dir(File(getInternalStorage(), Environment.DIRECTORY_PICTURES))

    @JvmStatic
    fun listDzdFile(dir: File): ArrayList<LocalFile> = list(dir) { it.endsWith(DZD) }

    @JvmStatic
    fun listPictures(dir: File): ArrayList<LocalFile> = list(dir) { name -> PICTURES.any { name.endsWith(it) } }

    @JvmStatic
    fun getData(dir: File, ext: String): ArrayList<LocalFile> = list(dir) { it.endsWith(ext) }

    @JvmStatic
    fun getImageVideo(dir: File): ArrayList<LocalFile> =
        list(dir) { name -> PICTURES.any { name.endsWith(it) } || VIDEOS.any { name.endsWith(it) } }

    @JvmStatic
    fun isImageFile(path: String?): Boolean {
        if (path.isNullOrEmpty() || !File(path).isFile) return false
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return options.outWidth > 0 && options.outHeight > 0
    }

    /** Writes the bitmap as PNG or JPEG, by the path's extension. */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, path: String) {
        val format = if (path.lowercase().endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        FileOutputStream(path).use { bitmap.compress(format, 100, it) }
    }

    private fun dir(file: File): String {
        file.mkdirs()
        return file.absolutePath
    }

    private fun list(dir: File, accept: (String) -> Boolean): ArrayList<LocalFile> {
        val files = dir.listFiles()?.filter { !it.isHidden } ?: return ArrayList()
        val folders = files.filter { it.isDirectory }.sortedBy { it.name.lowercase() }
        val matches = files.filter { it.isFile && accept(it.name.lowercase()) }.sortedBy { it.name.lowercase() }
        return ArrayList((folders + matches).map { LocalFile(it) })
    }

    class ComparatorBySize : Comparator<LocalFile> {
        override fun compare(a: LocalFile, b: LocalFile): Int = a.size.compareTo(b.size)
    }

    /** Newest first. */
    class ComparatorByLastModified : Comparator<LocalFile> {
        override fun compare(a: LocalFile, b: LocalFile): Int = b.lastModified.compareTo(a.lastModified)
    }
}
