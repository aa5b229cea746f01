package com.dorrivan.filetransfer.web.data

import java.io.File

/**
 * Stand-in for the maker's file-transfer helpers: tells a file's kind by its name's extension.
 */
object FileTools {
    private val PICTURES = setOf("png", "jpg", "jpeg", "bmp", "gif", "webp")
    private val VIDEOS = setOf("mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "webm", "ts")

    @JvmStatic
    fun isPicture(file: File): Boolean = file.extension.lowercase() in PICTURES

    @JvmStatic
    fun isPDF(file: File): Boolean = file.extension.lowercase() == "pdf"

    @JvmStatic
    fun isVideo(file: File): Boolean = file.extension.lowercase() in VIDEOS
}
