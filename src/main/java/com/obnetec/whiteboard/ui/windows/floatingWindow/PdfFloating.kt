/*
 * Opens the file read-only in load and keeps the descriptor and renderer for the window's life;
 * onDestroy closes both. A RecyclerView lists one item per page. Each bind renders that page into
 * a new white bitmap as wide as the list, with a height that keeps the page's aspect ratio. A
 * scroll listener and the initial text show "first visible page / page count". If the file cannot
 * be opened, a toast is shown and the list stays empty. The QR link comes from uploading the file
 * and is empty on failure.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnetec.whiteboard.databinding.FloatingPdfBinding
import java.io.File
import kotlin.coroutines.resume

/**
 * Window showing a PDF file: its pages one under the other, drawn by the platform's PDF renderer;
 * the QR code links the file once it is uploaded.
 */
open class PdfFloating(private val filePath: String, context: Context) : AbsFloatingBase(context) {
    private val pdfBinding = FloatingPdfBinding.inflate(LayoutInflater.from(context), this, false)
    /**
     * Held so onDestroy can close it after the renderer that reads from it.
     */
    private var descriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null

    override fun initLayout(container: FrameLayout) {
        container.addView(pdfBinding.root)
        pdfBinding.pdfView.layoutManager = LinearLayoutManager(context)
    }

    override fun load() {
        setTitle(File(filePath).name)
        // Any exception while opening or parsing lands in the catch. If the renderer constructor
        // throws, the descriptor is already stored and is closed only in onDestroy.
        val pdf = try {
            ParcelFileDescriptor.open(File(filePath), ParcelFileDescriptor.MODE_READ_ONLY).also { descriptor = it }
                .let { PdfRenderer(it) }
        } catch (e: Exception) {
            showToastInView("Cannot open ${File(filePath).name}")
            return
        }
        renderer = pdf
        pdfBinding.pdfView.adapter = PageAdapter(pdf)
        pdfBinding.pdfView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // For example, first visible index 0 of a 12-page file shows "1/12"; when no item
                // is visible, the position is -1 and the text reads "0/12".
                pdfBinding.pageIndex.text = "${first + 1}/${pdf.pageCount}"
            }
        })
        pdfBinding.pageIndex.text = "1/${pdf.pageCount}"
    }

    private inner class PageAdapter(private val pdf: PdfRenderer) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = pdf.pageCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                adjustViewBounds = true
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; adjustViewBounds lets the height
                // follow the bitmap's proportions.
                layoutParams = ViewGroup.LayoutParams(-1, -2)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Falls back to 1200 px when the holder has no parent yet or the parent's width is
            // still 0.
            val width = (holder.itemView.parent as? ViewGroup)?.width?.takeIf { it > 0 } ?: 1200
            // PdfRenderer allows one open page at a time, so opening and rendering are serialized
            // on the renderer, and use closes each page before the next one opens.
            val bitmap = synchronized(pdf) {
                pdf.openPage(position).use { page ->
                    Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888).also {
                        // Filled white first, so areas the page does not paint show white rather
                        // than transparent.
                        it.eraseColor(Color.WHITE)
                        page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    }
                }
            }
            (holder.itemView as ImageView).setImageBitmap(bitmap)
        }
    }

    override fun min() {}

    override fun max() {}

    override suspend fun cut(): Bitmap? = com.blankj.utilcode.util.ImageUtils.view2Bitmap(pdfBinding.pdfView)

    override suspend fun onQrcodeLink(): String = kotlinx.coroutines.suspendCancellableCoroutine { cont ->
        ossServerUpdateFile(File(filePath), { url, _ -> cont.resume(url) }, { cont.resume("") })
    }

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onDestroy() {
        // The renderer is closed before its descriptor; nulling both makes a second destroy do
        // nothing.
        renderer?.close()
        descriptor?.close()
        renderer = null
        descriptor = null
    }
}
