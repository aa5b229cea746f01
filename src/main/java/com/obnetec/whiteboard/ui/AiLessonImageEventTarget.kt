/*
 * Draws a Glide-loaded bitmap onto the whiteboard at the position carried by an AI lesson image
 * event, then posts AiLessonImageShowed with that event's image id.
 */
package com.obnetec.whiteboard.ui

import android.graphics.Bitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obnetec.whiteboard.ui.windows.floatingWindow.AiLessonImageShowed
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson.AiLessonContent
import org.greenrobot.eventbus.EventBus

class AiLessonImageEventTarget(private val event:Any,private val activity:UMindMainActivity) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // event is typed Any, so each cast here throws ClassCastException unless it holds an
        // AiLessonImageEvent.
        val actionX =
            (event as AiLessonContent.AiLessonImageEvent).pos.positionX
        val actionY =
            (event as AiLessonContent.AiLessonImageEvent).pos.positionY
        activity.binding.whiteboard.drawImageToCanvasPosition(
            resource,
            actionX,
            actionY
        )
        // Posted only after drawing, so subscribers run once the image is already on the canvas.
        EventBus.getDefault().post(
            AiLessonImageShowed(
                (event as AiLessonContent.AiLessonImageEvent).imageId
            )
        )

    }


}
