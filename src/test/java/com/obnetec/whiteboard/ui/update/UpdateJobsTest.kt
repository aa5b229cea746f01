package com.obnetec.whiteboard.ui.update

import com.dorrivan.lib.updater.net.model.AppInfo
import com.obnetec.whiteboard.ui.update.common.data.UpDateApp
import com.obnetec.whiteboard.ui.update.common.data.UpDateInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateJobsTest {

    @Test
    fun onlyNewerBuildsOfTheAppsChannelAreOffered() = runBlocking {
        val vm = UpdateViewModel()
        fun build(channel: String, code: Int) = UpDateInfo(channel, "UMind", null, code, "v$code", AppInfo("", "", "v$code", ""))
        UpdateInfoCollector(vm).emit(UpDateApp(listOf(build("bate", 136), build("bate", 100), build("release", 150))))
        assertNull(vm.updateInfo.value)
        UpdateInfoCollector(vm).emit(UpDateApp(listOf(build("bate", 137), build("release", 150))))
        assertEquals(137, vm.updateInfo.value!!.versionCode)
    }
}
