package com.obnetec.umind.manager.text

/** The session code a phone uses to send text to this board. */
data class ServerInfo(val code: String)
