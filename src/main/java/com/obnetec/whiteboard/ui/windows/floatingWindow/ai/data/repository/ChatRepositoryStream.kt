/*
 * Supplies the parts a stream call of ChatRepository wires together: a collector for the service's
 * blocks, the completion emit, and the error emits. All of them write Result values to one
 * downstream. Every block goes to deriveBlockResponse even when its snapshot is not emitted, so
 * the builder sees the whole answer. Throttling can hold back the newest snapshot, which is why
 * buildResponseEnd is emitted unthrottled at completion. Errors go out as a successful Result
 * carrying the builder's error message; only a context send with no message is a failure Result.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.blankj.utilcode.util.LogUtils
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageBlock
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageResponseBuilder
import kotlinx.coroutines.flow.FlowCollector

/**
 * Stream helpers of [ChatRepository]: blocks are joined into the reply, and the reply is handed
 * downstream at most once per refresh interval; the end and errors always go out.
 */
private const val REFRESH_INTERVAL = 400

internal suspend fun sendStreamMessageCompletion(
    collector: FlowCollector<Result<MessageCommon>>,
    output: MessageResponseBuilder<out MessageCommon>
) {
    collector.emit(Result.success(output.buildResponseEnd()))
}

internal fun sendStreamMessageCollector(
    output: MessageResponseBuilder<out MessageCommon>,
    lastUpdateTime: Long,
    repository: ChatRepository,
    downstream: FlowCollector<Result<MessageCommon>>
): FlowCollector<MessageBlock> {
    // Copied into the returned collector, so each stream has its own throttle. The interval is in
    // milliseconds: with last at 1000, a block at 1300 is built but not sent, and a block at 1450
    // is sent and sets last to 1450.
    var last = lastUpdateTime
    return FlowCollector { block ->
        val response = output.deriveBlockResponse(block)
        val now = System.currentTimeMillis()
        if (now - last >= REFRESH_INTERVAL) {
            last = now
            downstream.emit(Result.success(response))
        }
    }
}

internal suspend fun FlowCollector<Result<MessageCommon>>.sendStreamMessageError(
    output: MessageResponseBuilder<out MessageCommon>,
    error: Throwable
) {
    LogUtils.e("Stream message failed", error)
    emit(Result.success(output.buildResponseError(error.message)))
}

internal suspend fun FlowCollector<Result<MessageCommon>>.sendStreamMessageWithContextMessage() {
    // A failure Result rather than a built error message, since no builder is involved here.
    emit(Result.failure(IllegalArgumentException("No message to send")))
}

/**
 * Uses the same throttling as the single-message collector.
 */
internal fun sendStreamMessageWithContextCollector(
    output: MessageResponseBuilder<out MessageCommon>,
    lastUpdateTime: Long,
    repository: ChatRepository,
    downstream: FlowCollector<Result<MessageCommon>>
): FlowCollector<MessageBlock> = sendStreamMessageCollector(output, lastUpdateTime, repository, downstream)

internal suspend fun FlowCollector<Result<MessageCommon>>.sendStreamMessageWithContextError(
    message: MessageCommon,
    output: MessageResponseBuilder<out MessageCommon>,
    error: Throwable
) {
    // The message id is logged so the failed stream can be traced.
    LogUtils.e("Stream message with context failed: ${message.id}", error)
    emit(Result.success(output.buildResponseError(error.message)))
}
