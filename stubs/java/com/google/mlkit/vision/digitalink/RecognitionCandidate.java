package com.google.mlkit.vision.digitalink;

/** Stand-in for ML Kit's RecognitionCandidate (com.google.mlkit, not runnable here): a reading and its score. */
public class RecognitionCandidate {
    private final String text;
    private final Float score;

    public RecognitionCandidate(String text, Float score) {
        this.text = text;
        this.score = score;
    }

    public String getText() {
        return text;
    }

    public Float getScore() {
        return score;
    }
}
