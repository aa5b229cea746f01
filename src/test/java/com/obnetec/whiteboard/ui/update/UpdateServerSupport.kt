package com.obnetec.whiteboard.ui.update

import android.app.Dialog
import android.os.Looper
import android.view.View
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.LocalServer
import java.io.File

/** Publishes a file in the stand-in's update folder. */
fun LocalServer.publish(path: String, content: String): File =
    File(dir("update"), path).apply { parentFile!!.mkdirs(); writeText(content) }

/** Runs the main looper until [done] holds (network and disk work run on their own threads). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

inline fun <reified T : Dialog> latestDialog(): T? = ShadowDialog.getLatestDialog() as? T

fun Dialog.click(id: Int) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
