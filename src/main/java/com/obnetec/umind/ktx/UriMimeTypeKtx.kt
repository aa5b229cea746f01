package com.obnetec.umind.ktx

import android.net.Uri

/** Same as Uri.getMyMimeType(); a file of its own, as the JVM names of the two forms match. */
fun getMyMimeType(uri: Uri): String? = uri.getMyMimeType()
