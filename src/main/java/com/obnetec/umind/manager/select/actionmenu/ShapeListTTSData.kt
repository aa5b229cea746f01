package com.obnetec.umind.manager.select.actionmenu

import com.obnetec.umind.manager.select.SelectorShapeManager

/** The selection that dictated text is written into. */
class ShapeListTTSData(val shapeManager: SelectorShapeManager)
