package com.obnetec.umind.entity

import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.FormShape

/** A shape waiting to be put back on the board, with the table that holds it, if any. */
class CacheFormShape(val formShape: FormShape?, var baseShape: BaseShape)
