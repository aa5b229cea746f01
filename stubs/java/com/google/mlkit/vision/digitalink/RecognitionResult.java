package com.google.mlkit.vision.digitalink;

import java.util.Collections;
import java.util.List;

/** Stand-in for ML Kit's RecognitionResult (com.google.mlkit, not runnable here): candidates, best first. */
public class RecognitionResult {
    private final List<RecognitionCandidate> candidates;

    public RecognitionResult(List<RecognitionCandidate> candidates) {
        this.candidates = Collections.unmodifiableList(candidates);
    }

    public List<RecognitionCandidate> getCandidates() {
        return candidates;
    }
}
