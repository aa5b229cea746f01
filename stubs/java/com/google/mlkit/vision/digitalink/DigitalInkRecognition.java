package com.google.mlkit.vision.digitalink;

/** Stand-in for ML Kit's DigitalInkRecognition (com.google.mlkit, not runnable here): hands out recognizers. */
public final class DigitalInkRecognition {
    private DigitalInkRecognition() {
    }

    public static DigitalInkRecognizer getClient(DigitalInkRecognizerOptions options) {
        return new DigitalInkRecognizer(options.getModel());
    }
}
