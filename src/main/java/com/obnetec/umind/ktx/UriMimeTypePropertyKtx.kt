package com.obnetec.umind.ktx

import android.net.Uri

/** Uri.getMyMimeType()/setMyMimeType() as a property. */
var Uri.myMimeType: String?
    get() = getMyMimeType()
    set(value) = setMyMimeType(value)
