package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context

/**
 * The PDF window the window manager opens for PDF files.
 */
class PdfJSFloating(filePath: String, context: Context) : PdfFloating(filePath, context)
