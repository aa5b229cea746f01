package com.obnetec.whiteboard.ui

import android.app.AppOpsManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import standin.server.LocalServer
import java.io.File

/**
 * Starts the app as a person would: the stand-in server on this machine, the main screen through
 * its whole start, then a picture of it in target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class MainScreenStartTest {

    @Test
    fun appStartsOnTheMainScreenWithThePenSelected() {
        val server = LocalServer().start()
        System.setProperty(LocalServer.SETTING, server.hostPort())
        try {
            val app = RuntimeEnvironment.getApplication()
            ShadowEnvironment.addExternalDir("sdcard")
            shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
            val activity = Robolectric.buildActivity(UMindMainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val binding = activity.binding
            assertEquals(View.VISIBLE, binding.whiteboard.visibility)
            assertEquals(View.VISIBLE, binding.mainSwitchMenu.visibility)
            assertEquals(View.VISIBLE, binding.mainToolsMenu.visibility)
            // the pen is the chosen tool: its label in the selected colour
            assertEquals(
                activity.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel),
                binding.mainToolsMenu.findViewById<android.widget.TextView>(com.obnetec.whiteboard.R.id.tv_pen).currentTextColor
            )

            val root = binding.root
            val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(picture))
            File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } finally {
            System.clearProperty(LocalServer.SETTING)
            server.stop()
        }
    }
}
