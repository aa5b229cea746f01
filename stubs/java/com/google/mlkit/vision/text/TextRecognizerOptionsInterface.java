package com.google.mlkit.vision.text;

/** Stand-in for ML Kit's text recognizer options (com.google.mlkit, not runnable here): the script read. */
public interface TextRecognizerOptionsInterface {
    /** The Tesseract languages that read this script, e.g. "eng" or "chi_sim+eng". */
    String getTesseractLanguages();
}
