package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

/**
 * Remembers which of a fixed set of tasks are done.
 */
class TaskTracker<T>(private val tasks: List<T>) {
    private val done = mutableSetOf<T>()

    @Synchronized
    fun resetTasks() = done.clear()

    @Synchronized
    fun isTaskDone(task: T): Boolean = task in done

    @Synchronized
    fun markTaskDone(task: T) {
        done.add(task)
    }

    @Synchronized
    fun areAllDone(): Boolean = done.containsAll(tasks)
}
