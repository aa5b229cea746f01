package com.obnetec.umind.events

/** Asks the main screen to show its progress dialog. */
object ShowProgressDialog

/** Asks the main screen to hide its progress dialog. */
object HideProgressDialog
