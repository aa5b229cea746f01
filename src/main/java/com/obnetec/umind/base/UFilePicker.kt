/*
 * Builds and launches file-picking intents from the top activity. It prefers a newer UFile picker
 * if any listed package is installed, then the older UFile explorer, then the system
 * ACTION_GET_CONTENT picker. The caller's onActivityResult then passes the returned Intent to a
 * parse method. Those methods read the path-list extra named by parseParam, which only the
 * older-explorer branch sets, so intent building and result parsing share that object-level field.
 * Otherwise they fall back to clip data and data Uris, or to the "paths" extra.
 */
package com.obnetec.umind.base

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import java.io.File

object UFilePicker {

    /**
     * This holds the result extra key chosen by the last older-explorer intent. The newer and
     * system branches leave it unchanged, so parsing uses whatever key was set last in this
     * process.
     */
    private var parseParam = ""

    /**
     * Only maxCount above 1 turns on multiple selection, so 0, 1 or negative values all give
     * single selection. For example, maxCount 3 gives isMulti true and UFILE_MAX_SELECTION_COUNT
     * 3.
     */
    private fun createIntentNew(
        type: String = "*/*",
        maxCount: Int,
        extrasType: Array<String>? = null
    ): Intent {
        val isMulti = maxCount > 1
        val newPkgs = arrayOf(
            "com.dorrivan.ufile.v982",
            "com.dorrivan.ufile.v100",
            "com.dorrivan.ufile.v311d2",
            "com.dorrivan.ufile.v3588"
        )
        // Packages are checked in array order, and the first installed one wins and returns at
        // once.
        for (i in newPkgs.indices) {
            //集成高版本UFile的Picker框架
            if (AppUtils.isAppInstalled(newPkgs[i])) {
                LogUtils.w("使用新版UFile Picker")
                val newIntent = Intent("dorrivan.intent.action.GET_CONTENT")
                newIntent.addCategory(Intent.CATEGORY_OPENABLE)
                newIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMulti)
                newIntent.putExtra("UFILE_MAX_SELECTION_COUNT", maxCount)
                if (extrasType != null) {
                    val allTypes = mutableListOf<String>()
                    if (type != "*/*") {
                        newIntent.type = type
                        allTypes.add(type)
                    } else {
                        // When type is the wildcard, the first extra type becomes the intent type,
                        // and it is not added twice. An empty extrasType array makes first()
                        // throw.
                        newIntent.type = extrasType.first()
                    }
                    allTypes.addAll(extrasType)
                    if (newIntent.putExtra(Intent.EXTRA_MIME_TYPES, allTypes.toTypedArray()) == null) {
                        newIntent.type = type
                    }
                } else {
                    newIntent.type = type
                }
                LogUtils.a("intent", newIntent.toString())
                return newIntent
            }
        }
        //集成低版本UFile的Picker框架
        if (AppUtils.isAppInstalled("com.dorrivan.file")) {
            LogUtils.w("使用旧版UFile Picker")
            val oldIntent = Intent("com.dorrivan.action.OPEN_FILE_PICKER")
            // The branch order matters, because a type containing both words takes the image
            // branch. extrasType is ignored here, and maxCount only decides the single flag.
            when {
                type.contains("image") -> {
                    oldIntent.putExtra("type", "image")
                    parseParam = "imagePaths"
                }

                type.contains("video") -> {
                    oldIntent.putExtra("type", "video")
                    parseParam = "videoPaths"
                }

                else -> {
                    oldIntent.putExtra("type", "all")
                    parseParam = "paths"
                }
            }
            // The older explorer takes only a single/multiple flag, with no count limit.
            oldIntent.putExtra("single", !isMulti)
            oldIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            oldIntent.component =
                ComponentName("com.dorrivan.file", "com.dorrivan.file.ExplorerActivity")
            return oldIntent
        }
        //集成系统默认的Picker框架
        LogUtils.w("使用系统默认Picker")
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMulti)
        if (extrasType != null) {
            intent.type = "*/*"
            val allTypes = mutableListOf<String>()
            if (type != "*/*") allTypes.add(type)
            allTypes.addAll(extrasType)
            intent.putExtra(Intent.EXTRA_MIME_TYPES, allTypes.toTypedArray())
        } else {
            intent.type = type
        }
        return intent
    }

    /**
     * 仅限单个文件选择类型使用
     * @param type Intent type
     * @param isMulti 是否多选
     * @return Intent
     */
    fun createIntentForPickFile(type: String = "*/*", isMulti: Boolean = false): Intent {
        // Multiple selection maps to Int.MAX_VALUE, which means no practical limit in the newer
        // picker.
        return createIntentNew(type, if (isMulti) Int.MAX_VALUE else 1)
    }

    /**
     * 支持单选，多选，指定文件数量的限制选择
     */
    fun createIntentForPickFile(
        type: String = "*/*",
        maxCount: Int,
        extrasType: Array<String>? = null
    ): Intent {
        return createIntentNew(type, maxCount, extrasType)
    }

    /**
     * 跳转并获取解析取值
     * @param type String
     * @param isMulti Boolean
     */
    fun startActForPickFile(type: String = "*/*", isMulti: Boolean = false) {
        val intent = createIntentForPickFile(type, isMulti)
        // The result arrives in the top activity's onActivityResult with request code 1100.
        ActivityUtils.startActivityForResult(ActivityUtils.getTopActivity(), intent, 1100)
    }

    fun startActForPickFile(
        type: String = "*/*",
        maxCount: Int = 1,
        extrasType: Array<String>? = null
    ) {
        val intent = createIntentForPickFile(type, maxCount, extrasType)
        ActivityUtils.startActivityForResult(ActivityUtils.getTopActivity(), intent, 1100)
    }

    /**
     * 跳回后台
     * @param type String
     */
    fun startActForPickFileToBackGround(
        type: String = "*/*",
        maxCount: Int = 1,
        extrasType: Array<String>? = null
    ) {
        val intent = createIntentForPickFile(type, maxCount, extrasType)
        // Request code 1200 lets the caller tell this launch apart from the 1100 launches.
        ActivityUtils.startActivityForResult(ActivityUtils.getTopActivity(), intent, 1200)
    }

    /**
     * 返回文件列表的uri[]
     * @param data Intent?
     * @return List<Uri>
     */
    fun parseOnActivityResultToUri(data: Intent?): List<Uri> {
        val resultUris = mutableListOf<Uri>()

        val result: List<String> = data?.getStringArrayListExtra(parseParam) ?: emptyList()
        if (result.isNotEmpty()) {
            resultUris.addAll(result.map { path -> File(path).let { Uri.fromFile(it) } })
            LogUtils.w("UFilePicker parseResult", resultUris)
            return resultUris
        }
        //解析系统选择
        val clipData = data?.clipData
        LogUtils.a("parseResult", clipData?.itemCount, data?.data)
        // Clip items are added first and the single data Uri after them, so a result carrying both
        // yields both.
        clipData?.let {
            for (i in 0 until it.itemCount) {
                val item = clipData.getItemAt(i)
                resultUris.add(item.uri)
            }
        }
        data?.data?.let { resultUris.add(it) }
        LogUtils.w("UFilePicker parseResult", resultUris)
        return resultUris
    }

    /**
     * 返回文件列表的[path]
     * @param data Intent?
     * @return List<String>
     */
    fun parseOnActivityResultToPath(data: Intent?): List<String> {
        val resultPaths = mutableListOf<String>()
        // Only path extras are read here, so content Uris from the system picker produce an empty
        // list.
        val newPickPath: List<String> = data?.getStringArrayListExtra(parseParam) ?: emptyList()
        if (newPickPath.isNotEmpty()) {
            resultPaths.addAll(newPickPath)
            LogUtils.w("UFilePicker parseResult", newPickPath)
            return resultPaths
        }
        //解析非新版UFilePicker选择
        val oldPickPath = data?.getStringArrayListExtra("paths") ?: emptyList()
        if (oldPickPath.isNotEmpty()) {
            resultPaths.addAll(oldPickPath)
            LogUtils.w("UFilePicker parseResult", newPickPath)
            return resultPaths
        }
        // The system picker branch ends here with an empty list.
        LogUtils.e("系统不支持转换Uri到Path")
        LogUtils.w("UFilePicker parseResult", newPickPath)
        return resultPaths
    }

    /**
     * 跳转并获取解析取值.
     * [parseOnActivityResultToUri]或[parseOnActivityResultToPath]可进行解析跳转至外部文件夹，再次返回文件夹路径.
     */
    fun startActForPickDir() {
        // This is the same package list and priority as for file picking. The directory result
        // also uses request code 1100, so the caller must know it asked for a directory.
        val newPkgs = arrayOf(
            "com.dorrivan.ufile.v982",
            "com.dorrivan.ufile.v100",
            "com.dorrivan.ufile.v311d2",
            "com.dorrivan.ufile.v3588"
        )
        for (i in newPkgs.indices) {
            if (AppUtils.isAppInstalled(newPkgs[i])) {
                LogUtils.w("使用新版UFile Picker")
                val newIntent = Intent("dorrivan.intent.action.OPEN_DOCUMENT_TREE")
                ActivityUtils.startActivityForResult(
                    ActivityUtils.getTopActivity(),
                    newIntent,
                    1100
                )
                return
            }
        }
        // The older explorer is only logged, and control continues to the system document-tree
        // picker.
        if (AppUtils.isAppInstalled("com.dorrivan.file")) {
            LogUtils.w("旧版UFile Picker不支持选择目录")
        }

        LogUtils.w("使用系统默认Picker")
        val newIntent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        ActivityUtils.startActivityForResult(ActivityUtils.getTopActivity(), newIntent, 1100)
    }

    /**
     * 跳转至外部文件浏览器打开一个指定路径[filePath]的文件
     */
    fun startActForShowFile(filePath: String): Boolean {
        val newIntent = Intent("dorrivan.intent.action.ufile.MISSION")
        newIntent.addCategory(Intent.CATEGORY_DEFAULT)
        newIntent.putExtra("go_path_abs", filePath)
        // This starts only when some activity resolves the action, and otherwise returns false
        // without launching anything.
        if ((newIntent.resolveActivity(Utils.getApp().packageManager) != null)) {
            LogUtils.w("使用UFile打开目标：", filePath)
            ActivityUtils.startActivity(newIntent)
            return true
        }
        return false
    }

    /**
     * This overload behaves the same, passing the File's path as the target.
     */
    fun startActForShowFile(file: File): Boolean {
        val newIntent = Intent("dorrivan.intent.action.ufile.MISSION")
        newIntent.addCategory(Intent.CATEGORY_DEFAULT)
        newIntent.putExtra("go_path_abs", file.path)
        if ((newIntent.resolveActivity(Utils.getApp().packageManager) != null)) {
            LogUtils.w("使用UFile打开目标：", file)
            ActivityUtils.startActivity(newIntent)
            return true
        }
        return false
    }


}
