package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

/** Stand-in for ML Kit's Text (com.google.mlkit, not runnable here): the recognised text and its blocks. */
public class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    public Text(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = Collections.unmodifiableList(textBlocks);
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /** A block of text and its box in the image. */
    public static class TextBlock {
        private final String text;
        private final Rect boundingBox;

        public TextBlock(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
