/*
 * Polls once per second, up to waiteTime times, until every tracked task is done, then waits two
 * more seconds. It always finishes by posting a new-page event, even when the loop ran out without
 * the tasks finishing.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

import com.blankj.utilcode.util.ToastUtils
import com.obnetec.whiteboard.common.MessageEvent
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus

suspend fun LessonViewModel.waitForContentGeneration()
{
    val waitCount = waiteTime
    // 再等待生成，不然会文字没生成的时候就滚动或者转页
    for (i in 0 until waitCount) {

        // 检查图片生成状态
        val isImageGenerationComplete = taskTracker.areAllDone()

        // 如果图片生成已完成
        if (isImageGenerationComplete) {
            // 额外检查一下看看
            delay(2000)
            break // 退出等待循环
        }

        // The toast shows when i is 0, 5, 10 and so on, so the very first check already shows it.
        if (i % 5 == 0) {
            // 每5秒提示一次
            ToastUtils.showShort("Waiting for content generation...")
        }
        // 每秒检查一次
        delay(1000)
    }
    // 强行先刷新
    EventBus.getDefault().post(MessageEvent.PageNewEvent())
}
