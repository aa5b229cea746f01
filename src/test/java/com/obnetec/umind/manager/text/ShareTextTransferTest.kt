/*
 * The view model's server state must reach ShareServerState.ServerFail after ShareTextManger
 * connects to an address where nothing listens. The local server is started only to get a port. It
 * is then stopped, and the umind.server system property points at that port. The lifecycle owner
 * stays RESUMED for the whole test.
 */
package com.obnetec.umind.manager.text

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.LocalServer

/** The text dialog's transfer session reports an unreachable relay. */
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

    /**
     * Polls for up to 5 seconds, idling the Robolectric main looper each round so posted state
     * changes run. The last assert turns a timeout into a test failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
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
