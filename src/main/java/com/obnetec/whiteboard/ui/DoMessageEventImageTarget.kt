/*
 * Draws a Glide-loaded bitmap onto the whiteboard at the coordinates of an ImageAction, then puts
 * the activity into its select state.
 */
package com.obnetec.whiteboard.ui

import android.graphics.Bitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dorrivan.plug.web.data.ImageAction

class DoMessageEventImageTarget(private val action: ImageAction,private val activity:UMindMainActivity) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // Converted to Float because drawImageToCanvas takes float coordinates.
        val x = action.x.toFloat()
        val y = action.y.toFloat()
        activity.binding.whiteboard.drawImageToCanvas(resource, x, y)
        // Runs only after the image is drawn, with setSelect before selectSelStatus.
        activity.setSelect()
        activity.selectSelStatus()

    }
}
