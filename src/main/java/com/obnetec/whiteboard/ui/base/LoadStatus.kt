/*
 * The states a load can report: still loading, finished, or empty.
 */
package com.obnetec.whiteboard.ui.base

enum class LoadStatus {
    STATUS_LOAD, STATUS_FINISH, STATUS_EMPTY
}
