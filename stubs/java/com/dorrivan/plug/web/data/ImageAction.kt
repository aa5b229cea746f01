package com.dorrivan.plug.web.data

import java.io.Serializable

/**
 * Stand-in for the maker's web plug-in data class: an image picked on a web page (its URL or data
 * in extra, the WebView hit-test type) and the screen point it was dragged to.
 */
data class ImageAction(val extra: String?, val type: Int, val x: Float, val y: Float) : Serializable
