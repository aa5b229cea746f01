package com.obnetec.umind.manager.text

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.LocalServer

/** Text typed on a phone reaches the board through the text-transfer relay. */
@RunWith(RobolectricTestRunner::class)
class ShareTextTransferTest {

    private val server = LocalServer().start()
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    @After
    fun tearDown() {
        ShareTextManger.close()
        server.stop()
        System.clearProperty("umind.server")
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun textFromPhoneArrivesOnTheBoard() {
        System.setProperty("umind.server", server.hostPort())
        val vm = ShareTextViewModel()
        ShareTextManger.init(vm, owner)
        ShareTextManger.connect()
        waitFor { ShareTextManger.serverInfoState.value != null }
        assertTrue(vm.serverUiState.value is ShareServerState.ServerSuccess)

        val code = ShareTextManger.serverInfoState.value!!.code
        val phone = OkHttpClient().newWebSocket(
            Request.Builder().url("ws://${server.hostPort()}/ws/text-transfer/$code").build(),
            object : WebSocketListener() {})
        phone.send("""{"text":"x = 2"}""")
        waitFor { ShareTextManger.serverTextState.value != null }
        assertEquals("x = 2", ShareTextManger.serverTextState.value!!.text)
        phone.close(1000, null)
    }

    @Test
    fun unreachableServerReportsFailure() {
        val port = server.port()
        server.stop()
        System.setProperty("umind.server", "127.0.0.1:$port")
        val vm = ShareTextViewModel()
        ShareTextManger.init(vm, owner)
        ShareTextManger.connect()
        waitFor { vm.serverUiState.value is ShareServerState.ServerFail }
    }
}
