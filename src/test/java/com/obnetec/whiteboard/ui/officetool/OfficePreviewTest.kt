package com.obnetec.whiteboard.ui.officetool

import com.obnetec.whiteboard.ui.update.startServer
import com.obnetec.whiteboard.ui.update.stopServer
import com.obnetec.whiteboard.ui.update.waitUntil
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class OfficePreviewTest {

    private val server = startServer()

    @After
    fun tearDown() = stopServer(server)

    @Test
    fun pickedOfficeFileIsUploadedWithProgressAndItsPreviewOpens() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "lesson.pptx").apply { writeText("slides") }
        val vm = OfficeToolViewModel()
        val statuses = mutableListOf<UpdateProgressStatus>()
        vm.updateFileProgressStatus.observeForever { statuses += it }

        vm.updateFile(file)
        waitUntil { vm.updateFileData.value != null }
        assertEquals(listOf(UpdateProgressStatus.Start, UpdateProgressStatus.Success), statuses)

        val client = OkHttpClient()
        val url = vm.updateFileData.value!!.url
        client.newCall(Request.Builder().url(url).build()).execute().use { assertArrayEquals("slides".toByteArray(), it.body!!.bytes()) }
        val preview = OfficeToolViewModel.baseUrl() + "onlinePreview?url=" + Base64.getEncoder().encodeToString(url.toByteArray())
        client.newCall(Request.Builder().url(preview).build()).execute().use { assertTrue(it.body!!.string().contains("<h1>lesson.pptx</h1>")) }
    }
}
