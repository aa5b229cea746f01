package com.obnetec.umind.events

/** Asks the main screen to open the translation settings. */
object OpenTranslateSetting
