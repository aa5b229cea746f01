package com.obnetec.umind.manager.select.actionmenu

import com.obnetec.umind.manager.select.SelectorShapeManager

/** The selection whose texts a translation request replaces. */
class TranslateTaskData(val shapeManager: SelectorShapeManager)
