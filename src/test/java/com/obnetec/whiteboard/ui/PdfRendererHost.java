/*
 * Stands in for Android's PdfRenderer under Robolectric, with PDFBox in place of the native
 * library. The constructor reads the whole file behind the descriptor and loads it, and that
 * PDDocument is the one state the renderer and all its pages share. openPage builds a real
 * PdfRenderer.Page, whose constructor runs the nested page host, and that host fetches the
 * document from the renderer's host with Shadow.extract. A page reports its size in points from
 * its media box. render rasterizes at a scale no coarser than the bitmap and draws the result back
 * down onto the bitmap's Canvas. Closing the renderer closes the document, which every page reads
 * from.
 */
package com.obnetec.whiteboard.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * The host's PDF reader, which Robolectric lacks: the document is read from the descriptor and
 * its pages are drawn by PDFBox.
 */
@Implements(PdfRenderer.class)
public class PdfRendererHost {
    /**
     * The framework renderer this host is attached to; it is passed to each page so the page host
     * can reach this host's document.
     */
    @RealObject private PdfRenderer renderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The file is read into memory in full before parsing; if the bytes are not a PDF, loadPDF
        // throws and the constructor fails.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) throws ReflectiveOperationException {
        // Calling the real Page(PdfRenderer, int) constructor runs PageHost.__constructor__ below
        // with this renderer and index; the index is not checked here, and a bad one fails later,
        // in getPage.
        Constructor<PdfRenderer.Page> page = PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
        page.setAccessible(true);
        return page.newInstance(renderer, index);
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    /** A page: its size in points, drawn into the bitmap (filling it when no transform is given). */
    @Implements(PdfRenderer.Page.class)
    public static class PageHost {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Shadow.extract returns the PdfRendererHost of this renderer, so every page reads the
            // document that renderer loaded.
            this.document = ((PdfRendererHost) Shadow.extract(renderer)).document;
            this.index = index;
        }

        /**
         * The media box is in PDF points, and it is looked up again on each call.
         */
        private PDRectangle box() {
            return document.getPage(index).getMediaBox();
        }

        @Implementation
        protected int getWidth() {
            // The cast truncates, so a width of 595.3 points reports 595.
            return (int) box().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box().getHeight();
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) throws IOException {
            float w = getWidth(), h = getHeight();
            // s is the larger of the two bitmap-to-page ratios, but never below 1 (PDFBox's scale
            // 1 is one pixel per point). A 600 by 800 page into a 1200 by 1600 bitmap gives s = 2;
            // into 300 by 400 both ratios are 0.5, so s = 1.
            float s = Math.max(1f, Math.max(bitmap.getWidth() / w, bitmap.getHeight() / h));
            BufferedImage image = new PDFRenderer(document).renderImage(index, s);
            // getRGB gives packed ARGB ints row by row, which is the layout
            // Bitmap.createBitmap(int[], w, h, ARGB_8888) takes below.
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            Canvas canvas = new Canvas(bitmap);
            // The clip is in bitmap pixels, because it is set before any transform.
            if (clip != null) canvas.clipRect(clip);
            // A given transform maps page points to bitmap pixels as the caller chose. Without
            // one, the page is stretched to fill the bitmap: 600 by 800 points into 1200 by 1600
            // scales by 2 and 2.
            if (transform != null) canvas.concat(transform);
            else canvas.scale(bitmap.getWidth() / w, bitmap.getHeight() / h);
            // This undoes the raster scale, so the s-times image lands in page points: a
            // 1200-pixel-wide image at s = 2 covers 600 points, which the scale above then maps to
            // 1200 bitmap pixels.
            canvas.scale(1 / s, 1 / s);
            canvas.drawBitmap(Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888), 0, 0, null);
        }

        /**
         * Nothing is held per page, so there is nothing to release.
         */
        @Implementation
        protected void close() {
        }
    }
}
