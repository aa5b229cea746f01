package standin.ocr;

import android.graphics.Bitmap;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Text recognition for the ML Kit stand-ins: hands images to Tesseract (tess4j and the system's
 * tesseract-ocr with its language data). The data folder is TESSDATA_PREFIX, the system property
 * standin.tessdata, or the one the tesseract-ocr package installs.
 */
public final class Ocr {
    /** One recognised block: its text and its box in image pixels (left, top, right, bottom). */
    public static final class Block {
        public final String text;
        public final int left, top, right, bottom;

        Block(String text, java.awt.Rectangle r) {
            this.text = text;
            left = r.x;
            top = r.y;
            right = r.x + r.width;
            bottom = r.y + r.height;
        }
    }

    /** The whole text and its blocks. */
    public static final class Result {
        public final String text;
        public final List<Block> blocks;

        Result(String text, List<Block> blocks) {
            this.text = text;
            this.blocks = blocks;
        }
    }

    /** The C library's setenv, to limit Tesseract's OpenMP threads before it loads. */
    private interface CLib extends com.sun.jna.Library {
        int setenv(String name, String value, int overwrite);
    }

    static {
        // OpenMP's spinning worker threads make Tesseract crawl on a busy machine; one thread is
        // enough for the small images read here. A limit already set in the environment stays.
        try {
            com.sun.jna.Native.load("c", CLib.class).setenv("OMP_THREAD_LIMIT", "1", 0);
        } catch (Throwable ignored) {
            // no C library to call: Tesseract keeps its own thread count
        }
    }

    private Ocr() {
    }

    /** The folder holding the *.traineddata files, or null when none is found. */
    public static File dataDir() {
        String p = System.getProperty("standin.tessdata");
        if (p == null) {
            p = System.getenv("TESSDATA_PREFIX");
        }
        if (p != null) {
            File f = new File(p);
            File sub = new File(f, "tessdata");
            return sub.isDirectory() && !new File(f, "eng.traineddata").exists() ? sub : f;
        }
        File[] versions = new File("/usr/share/tesseract-ocr").listFiles();
        if (versions != null) {
            for (File v : versions) {
                File d = new File(v, "tessdata");
                if (d.isDirectory()) {
                    return d;
                }
            }
        }
        return null;
    }

    /** True when the language data for the Tesseract language code (e.g. "eng", "chi_sim") is present. */
    public static boolean hasLanguage(String lang) {
        File d = dataDir();
        return d != null && new File(d, lang + ".traineddata").isFile();
    }

    /** Recognises the text of the image in the given languages ("eng", "chi_sim+eng", ...). */
    public static synchronized Result recognize(Bitmap bitmap, String langs) throws Exception {
        return recognize(toImage(bitmap), langs);
    }

    public static synchronized Result recognize(BufferedImage image, String langs) throws Exception {
        File d = dataDir();
        if (d == null) {
            throw new IllegalStateException("no Tesseract language data found");
        }
        Tesseract t = new Tesseract();
        t.setDatapath(d.getAbsolutePath());
        t.setLanguage(langs);
        String text = t.doOCR(image).trim();
        List<Block> blocks = new ArrayList<>();
        for (Word w : t.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_BLOCK)) {
            String s = w.getText().trim();
            if (!s.isEmpty()) {
                blocks.add(new Block(s, w.getBoundingBox()));
            }
        }
        return new Result(text, blocks);
    }

    /** The bitmap laid over white (transparent parts become paper) as an RGB image. */
    public static BufferedImage toImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int a = (c >>> 24) & 255;
            int r = (((c >> 16) & 255) * a + 255 * (255 - a)) / 255;
            int g = (((c >> 8) & 255) * a + 255 * (255 - a)) / 255;
            int b = ((c & 255) * a + 255 * (255 - a)) / 255;
            px[i] = (r << 16) | (g << 8) | b;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        return img;
    }
}
