package com.obnetec.whiteboard.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs submitted tasks one after another on [dispatcher], waiting [gap] ms after each.
 * With [onlyLatest], a task still waiting is replaced by a newer one.
 */
class GapTaskScheduler(
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val gap: Long = 300,
    onlyLatest: Boolean = false
) {
    private val tasks = Channel<suspend () -> Unit>(if (onlyLatest) Channel.CONFLATED else Channel.UNLIMITED)

    init {
        CoroutineScope(SupervisorJob() + dispatcher).launch {
            for (task in tasks) {
                task()
                delay(gap)
            }
        }
    }

    fun submit(block: suspend () -> Unit) {
        tasks.trySend(block)
    }
}
