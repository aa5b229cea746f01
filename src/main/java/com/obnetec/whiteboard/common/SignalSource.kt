package com.obnetec.whiteboard.common

/** The TV inputs the signal-source window plays. */
enum class SignalSource(val source: Int) {
    OPS(0), HDMI_1(1)
}
