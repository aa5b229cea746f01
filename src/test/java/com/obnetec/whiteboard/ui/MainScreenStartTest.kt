package com.obnetec.whiteboard.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Starts the app as a person would: the stand-in server on this machine, the main screen through
 * its whole start, then a picture of it in target/main-screen.png.
 */
class MainScreenStartTest : StartedMainScreen() {

    @Test
    fun appStartsOnTheMainScreenWithThePenSelected() {
        val binding = activity.binding
        // the board's size reaches the menus through its draw thread
        shadowOf(binding.whiteboard.mDrawManager.h.looper).idle()
        idle()
        assertEquals(View.VISIBLE, binding.whiteboard.visibility)
        assertEquals(View.VISIBLE, binding.mainSwitchMenu.visibility)
        // the whole board, not a split screen: the tool bar stays at the bottom
        assertEquals(binding.root.width, binding.whiteboard.width)
        assertEquals(View.VISIBLE, binding.mainToolsMenu.visibility)
        assertEquals(View.INVISIBLE, binding.mainToolsLeftMenu.visibility)
        // the pen is the chosen tool: its label in the selected colour
        assertEquals(
            activity.getColor(com.obnetec.whiteboard.R.color.font_color_menu_sel),
            binding.mainToolsMenu.findViewById<android.widget.TextView>(com.obnetec.whiteboard.R.id.tv_pen).currentTextColor
        )

        val root = binding.root
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
