package com.google.mlkit.vision.text;

/** Stand-in for ML Kit's TextRecognition (com.google.mlkit, not runnable here): hands out recognizers. */
public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer(options);
    }
}
