/*
 * Renders whiteboard pages to PNG files in the upload cache, uploads them, and hands one combined
 * result string back through a callback. A request enters through shareTargetPage or startAllPage
 * and is launched on the main dispatcher. The work itself runs on one dedicated thread, and the
 * callback then runs on the main thread. runJob keeps a fixed order: empty the upload directory,
 * call PageManagerKit.updatePage, write the page images, then upload whatever the directory holds.
 * The upload directory is state shared by every job, so clearing it first means only this job's
 * images are sent.
 */
package com.obnetec.whiteboard.ui.shareqr

import android.graphics.Bitmap

import com.blankj.utilcode.util.LogUtils
import com.obnetec.umind.App
import com.obnetec.umind.constant.Constant
import com.obnetec.umind.ktx.createShareBitmap
import com.obnetec.umind.page_manager.PageManagerKit
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.util.FileUtil
import com.obnetec.umind.util.NetUtil
import com.obnetec.umind.util.UploadUtil
import com.obnetec.whiteboard.ktx.clearDir

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

object ShareQrcodeKit {

    /**
     * One thread serves every job. runJob never suspends, so a second request waits until the
     * first has finished using the shared upload directory.
     */
    private val singleThreadContext = newSingleThreadContext("ShareQrcodeKitThread")

    enum class ShareType{
        TYPE_SHARE_TARGET,
        TYPE_SHARE_ALL,
    }

    fun shareTargetPage(back:(String?)->Unit){
        start(ShareType.TYPE_SHARE_TARGET,back)
    }

    fun startAllPage(back:(String?)->Unit){
        start(ShareType.TYPE_SHARE_ALL,back)
    }

    private fun start(type:ShareType, back:(String?)->Unit){
        CoroutineScope(Dispatchers.Main).launch {
            val result = async(singleThreadContext) {
                runJob(type)
            }.await()
            // back receives null when the upload directory held no files.
            back(result)
        }
    }

    private fun runJob(type: ShareType):String?{
        clearCacheShareFile()
        PageManagerKit.updatePage()
        createShapeFile(type)
        return updateFiles()
    }

    private fun createShapeFile(type: ShareType){
        val list = when(type){
            ShareType.TYPE_SHARE_TARGET -> {
                // A lone page is shared as it is. With several pages only the current one is
                // shared.
                if(PageManagerKit.getPages().size == 1){
                    PageManagerKit.getPages()
                }else{
                    listOfNotNull(PageManagerKit.pageManager.getPage())
                }
            }
            ShareType.TYPE_SHARE_ALL -> {
                PageManagerKit.getPages()
            }
        }
        // Files are numbered from 1 by list position, so three pages give share_page_1.png to
        // share_page_3.png.
        list.forEachIndexed { index, it ->
            val bitmap = createBitmapFromShapes(it.shapeList)
            val filePath = FileUtil.cacheUploadPath + "/share_page_${index + 1}.png"
            writeBitmapFile(filePath,bitmap)
        }
    }

    /**
     * If the file cannot be written, the method returns without writing. Any exception is logged
     * and swallowed, so a failed page only shows up as a missing file when uploading.
     */
    private fun writeBitmapFile(filePath:String,bitmap: Bitmap){
        val file = File(filePath)
        try {
            if (!file.exists()){
                file.createNewFile()
            }
            if (!file.canWrite())return
            // FileOutputStream truncates an existing file. The quality value of 80 has no effect
            // on lossless PNG output.
            FileOutputStream(file).use { fos ->
                BufferedOutputStream(fos).use { bos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG,80,bos)
                }
            }
        }catch (e:Exception){
            LogUtils.e(e)
        }
    }

    private fun createBitmapFromShapes(shapes: List<BaseShape>): Bitmap{
        val whiteboard = Constant.GlobalConstant.whiteboard
        return whiteboard.createShareBitmap(shapes)
    }

    /**
     * mkdir creates only the last level of a path, so the cache directory is made before the
     * upload directory is checked.
     */
    private fun clearCacheShareFile(){
        val cacheDir = File(FileUtil.cachePath)
        if (!cacheDir.exists()){
            cacheDir.mkdir()
        }
        val uploadDir = File(FileUtil.cacheUploadPath)
        if (!uploadDir.exists()){
            uploadDir.mkdir()
        }
        uploadDir.clearDir()
    }

    /**
     * Each .png file is uploaded to UPLOAD_URL filled with the MAC address, with colons replaced
     * by underscores. The upload return values are joined with commas, the trailing comma is
     * dropped, and the result is placed into UPLOAD_EXCEPTION. For example, uploads returning a
     * and b give "a,b".
     */
    private fun updateFiles():String?{
        val file = File(FileUtil.cacheUploadPath)
        return if (file.listFiles().isNullOrEmpty()) null
        else{
            val mac = NetUtil.getMacAddress(App.context)
            val mac2 = mac.replace(":","_")
            var urls = ""
            file.listFiles()?.forEach {
                if (it.name.endsWith(".png")) {
                    val url = Constant.UPLOAD_URL.format(mac2)
                    urls = urls + UploadUtil.uploadNormalFile(url, it) + ","
                }
            }
            Constant.UPLOAD_EXCEPTION.format(mac2,urls.subSequence(0,urls.length-1))
        }
    }
}
