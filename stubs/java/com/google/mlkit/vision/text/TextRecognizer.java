/*
 * Reads image text with Tesseract through Ocr on a background task, returning whole text and
 * blocks only.
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import standin.ocr.Ocr;

/**
 * Stand-in for ML Kit's TextRecognizer (com.google.mlkit, not runnable here): reads the text of an
 * image with Tesseract, off the main thread.
 */
public class TextRecognizer implements Closeable {
    private final TextRecognizerOptionsInterface options;

    TextRecognizer(TextRecognizerOptionsInterface options) {
        this.options = options;
    }

    public Task<Text> process(InputImage image) {
        return Tasks.call(() -> read(image.getBitmapInternal()));
    }

    public Task<Text> process(Bitmap bitmap, int rotationDegrees) {
        return process(InputImage.fromBitmap(bitmap, rotationDegrees));
    }

    private Text read(Bitmap bitmap) throws Exception {
        Ocr.Result r = Ocr.recognize(bitmap, options.getTesseractLanguages());
        List<Text.TextBlock> blocks = new ArrayList<>();
        for (Ocr.Block b : r.blocks) {
            blocks.add(new Text.TextBlock(b.text, new Rect(b.left, b.top, b.right, b.bottom)));
        }
        return new Text(r.text, blocks);
    }

    /**
     * Does nothing here, unlike ML Kit's close, which releases the recognizer.
     */
    @Override
    public void close() {
    }
}
