package com.dorrivan.filetransfer.web.data

import java.io.File
import java.io.Serializable

/** Stand-in for the maker's file-transfer data class: a file handed over by the transfer app. */
data class SendFileData(val file: File) : Serializable
