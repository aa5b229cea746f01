/*
 * Creates the app's working folders on disk, starting with the app data root and then the tess
 * data, background, auto draw resource and log folders.
 */
package com.obnetec.umind.orc

import com.obnetec.umind.constant.Constant
import java.io.File

class CacheDirManager {

    fun initCacheDir(){
        initCacheFileDirectory()
    }

    /**
     * File.mkdir creates only the last path element and its result is ignored here, so a folder
     * whose parent is missing is silently not created.
     */
    private fun initCacheFileDirectory() {
        hasRoot()
        hasTessDataFolder()
        hasBackgroundFolder()
        hasAutoDrawResDataFolder()
        hasLogFolder()
    }

    private fun hasTessDataFolder() {
        val file = File(Constant.AI_TESS_DATA_PATH)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    private fun hasLogFolder() {
        val file = File(Constant.LOG_DATA_PATH)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    private fun hasBackgroundFolder() {
        val file = File(Constant.BACK_GROUND_CACHE_PATH)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    private fun hasAutoDrawResDataFolder() {
        val file = File(Constant.AUTO_DRAW_RES_CACHE_PATH)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    /**
     * Returns true only when it created the root just now; false when it already existed or
     * creation failed.
     */
    private fun hasRoot(): Boolean {
        val file = File(Constant.APP_DATA_PATH)
        if (!file.exists()) {
           return file.mkdir()
        }
        return false
    }

}
