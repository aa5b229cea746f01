package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

/** Stand-in for ML Kit's Chinese text recognizer options (com.google.mlkit, not runnable here); reads Latin too. */
public class ChineseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private ChineseTextRecognizerOptions() {
    }

    @Override
    public String getTesseractLanguages() {
        return "chi_sim+eng";
    }

    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
