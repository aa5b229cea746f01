/*
 * Declares five no-argument callbacks: two for USB devices, three for media.
 */
package com.obnetec.whiteboard.common

interface UsbEventListener {
    fun onUsbDeviceDetached()
    fun onUsbDeviceAttached()
    fun onMediaUnmounted()
    fun onMediaMounted()
    fun onMediaEject()
}
