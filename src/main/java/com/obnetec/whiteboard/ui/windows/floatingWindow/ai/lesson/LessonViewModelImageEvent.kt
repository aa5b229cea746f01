/*
 * Posts an image event on the event bus so that the current page shows the image at the given
 * position, tagged with imageKeyword1.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

import android.net.Uri
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingPosition
import org.greenrobot.eventbus.EventBus

fun LessonViewModel.postImageEvent(uri:Uri, position:FloatingPosition)
{
    // -----------------------------
    // 如果生成图片资源，则在当前页，显示图片
    // -----------------------------
    EventBus.getDefault().post(
        AiLessonContent.AiLessonImageEvent(imageKeyword1, uri, position)
    )
}
