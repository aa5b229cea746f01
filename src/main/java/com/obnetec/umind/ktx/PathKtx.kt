package com.obnetec.umind.ktx

import com.obnetec.umind.serialization.SerPath

/** Copies the path's points into list (a copy's pathPoints), each point an array of its own. */
@JvmName("clonePoints")
fun SerPath.clone(list: MutableList<in FloatArray>) {
    pathPoints.forEach { list.add(it.copyOf()) }
}

fun clone(path: SerPath, list: MutableList<in FloatArray>) = path.clone(list)
