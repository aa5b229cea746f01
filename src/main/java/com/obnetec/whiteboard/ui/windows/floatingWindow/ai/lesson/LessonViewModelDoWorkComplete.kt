/*
 * Runs after each generated page: it reports the content as shown, then either ends generation or
 * schedules a wait in the given scope.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.lesson

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun LessonViewModel.onDoWorkComplete(scope: CoroutineScope) {
    // 每次生成一页后，通知内容已显示
    aiLessonOnContentShowed()
    // 已生成页面，则标记生成完成
    if (ucCurrLessonPage > ucTotalPage) {
        _generateStatus.postValue(MessageStatus.RECEIVED)
    }
    else{
        // 等待内容生成完成后再翻页
        scope.launch {
            waitForContentGeneration()
        }
    }
}
