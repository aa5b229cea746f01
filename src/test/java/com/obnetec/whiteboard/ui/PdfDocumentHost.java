/*
 * Stands in for Android's PdfDocument under Robolectric. Each started page gets its own ARGB
 * bitmap, which is kept in a list and also handed to the caller as the Canvas of a real
 * PdfDocument.Page. writeTo turns every kept bitmap into a PDFBox page of the same size in points,
 * drawn as one lossless image. finishPage and close do nothing, and writeTo does not clear the
 * list, so each write includes every page started so far.
 */
package com.obnetec.whiteboard.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's PDF writer, which Robolectric lacks: each page is drawn on a bitmap and written as an
 * image page of a PDF (PDFBox).
 */
@Implements(PdfDocument.class)
public class PdfDocumentHost {
    /**
     * Bitmaps in the order their pages were started: startPage draws into them and writeTo reads
     * them back.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    /**
     * Empty body, so creating a PdfDocument builds no native document.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        pages.add(bitmap);
        // The framework's Page(Canvas, PageInfo) constructor is reached by reflection, so the
        // returned page draws onto this bitmap.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(bitmap), info);
    }

    /**
     * Nothing to flush: drawing has already gone straight into the page's bitmap.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (Bitmap bitmap : pages) {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                // Row-major packed ARGB with stride w is the layout setRGB reads below, so the
                // pixels copy over unchanged; a 600 by 800 page needs 480,000 ints.
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                image.setRGB(0, 0, w, h, pixels, 0, w);
                // A w by h media box makes one bitmap pixel one point, so drawing the image at (0,
                // 0, w, h) fills the page exactly.
                PDPage page = new PDPage(new PDRectangle(w, h));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // LosslessFactory keeps the exact pixels and alpha.
                    content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, w, h);
                }
            }
            document.save(out);
        }
    }

    /**
     * The kept bitmaps stay in the list after close.
     */
    @Implementation
    protected void close() {
    }
}
