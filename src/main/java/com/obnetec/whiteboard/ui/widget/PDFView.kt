/*
 * Opens a file with PdfRenderer and shows one page at a time as a bitmap, with previous and next
 * buttons bounded by the page count. pdfPath and pageIndex outlive the renderer. Detaching closes
 * the renderer and attaching again reopens the same file at the same page. Exit forgets the path
 * so nothing reopens.
 */
package com.obnetec.whiteboard.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obnetec.whiteboard.R
import java.io.File

/**
 * Reads a PDF page by page over the board. The plus button hands the page shown to the board.
 */
class PDFView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val pageView: ImageView
    private var renderer: PdfRenderer? = null
    private var pageIndex = 0
    private var pageBitmap: Bitmap? = null
    private var onCatBitmap: ((Bitmap) -> Unit)? = null
    private var pdfPath: String? = null

    init {
        tag = PDFView::class.java.simpleName
        LayoutInflater.from(context).inflate(R.layout.view_pdf_reader, this, true)
        pageView = findViewById(R.id.pdfView)
        // showPage ignores targets out of range, so previous on the first page and next on the
        // last do nothing.
        findViewById<View>(R.id.img_prev_page).setOnClickListener { showPage(pageIndex - 1) }
        findViewById<View>(R.id.img_next_page).setOnClickListener { showPage(pageIndex + 1) }
        findViewById<View>(R.id.img_add_left).setOnClickListener {
            // The receiver gets a copy, independent of the bitmap this view shows.
            pageBitmap?.let { onCatBitmap?.invoke(it.copy(Bitmap.Config.ARGB_8888, false)) }
        }
    }

    fun setOnClickExit(onExit: (View) -> Unit) {
        findViewById<View>(R.id.exit).setOnClickListener {
            renderer?.close()
            renderer = null
            pdfPath = null
            onExit(this)
        }
    }

    fun setOnCatBitmap(onCat: (Bitmap) -> Unit) {
        onCatBitmap = onCat
    }

    fun loadPdf(path: String) {
        renderer?.close()
        // Errors from opening the file or reading it as a PDF are not caught here and reach the
        // caller.
        renderer = PdfRenderer(ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY))
        pdfPath = path
        // Each load starts at the first page.
        showPage(0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val path = pdfPath
        // Reopens only when a detach closed the renderer while a path is still held.
        if (renderer == null && path != null) {
            renderer = PdfRenderer(ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY))
            showPage(pageIndex)
        }
    }

    override fun onDetachedFromWindow() {
        // Closes the file while the view is off screen; pdfPath and pageIndex stay for
        // reattaching.
        renderer?.close()
        renderer = null
        super.onDetachedFromWindow()
    }

    private fun showPage(index: Int) {
        val pdf = renderer ?: return
        if (index < 0 || index >= pdf.pageCount) return
        pageIndex = index
        // use closes the page, which is needed because PdfRenderer allows only one page open at a
        // time.
        pdf.openPage(index).use { page ->
            val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
            // Painted white first, since rendering leaves areas without content transparent.
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            pageBitmap = bitmap
            pageView.setImageBitmap(bitmap)
        }
    }
}
