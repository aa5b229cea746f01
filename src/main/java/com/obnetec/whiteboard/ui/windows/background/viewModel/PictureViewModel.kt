package com.obnetec.whiteboard.ui.windows.background.viewModel

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnetec.umind.App
import com.obnetec.umind.R
import com.obnetec.whiteboard.ui.windows.background.BackgroundResBean
import com.obnetec.whiteboard.ui.windows.background.BackgroundTabEnum
import java.io.File

/**
 * Pictures of the background dialog: the built-in ones and the pictures the user imported, which
 * are copied into the app's files and can be deleted again.
 */
class PictureViewModel : ViewModel() {
    private val _data = MutableLiveData<List<BackgroundResBean>>()
    val data: LiveData<List<BackgroundResBean>> = _data

    private val dir: File get() = File(App.context.filesDir, "background").apply { mkdirs() }

    fun loadData(selectedRes: Int) {
        val list = ArrayList<BackgroundResBean>()
        PICTURES.forEach { list.add(BackgroundResBean(it, "", BackgroundTabEnum.Picture, it == selectedRes)) }
        dir.listFiles()?.sortedBy { it.lastModified() }?.forEach {
            list.add(BackgroundResBean(0, it.absolutePath, BackgroundTabEnum.PicturePath, false, true))
        }
        _data.value = list
    }

    /**
     * Copies the picture behind [uri] into the app's files and adds it to the list. A null or
     * unreadable uri adds nothing.
     */
    fun addBackgroundItem(uri: Uri?, resolver: ContentResolver) {
        uri ?: return
        val target = File(dir, "bg_${System.currentTimeMillis()}_${uri.lastPathSegment?.substringAfterLast('/') ?: "picture"}")
        val copied = try {
            resolver.openInputStream(uri)?.use { input -> target.outputStream().use { input.copyTo(it) } } != null
        } catch (e: Exception) {
            false
        }
        if (!copied) {
            target.delete()
            return
        }
        _data.value = _data.value.orEmpty() +
                BackgroundResBean(0, target.absolutePath, BackgroundTabEnum.PicturePath, false, true)
    }

    private companion object {
        val PICTURES = listOf(
            R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5,
            R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10,
            R.drawable.bg_11, R.drawable.bg_12, R.drawable.bg_13
        )
    }
}
