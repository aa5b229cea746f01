package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Stand-in for ML Kit's translation languages (com.google.mlkit, not served): BCP-47 codes. */
public final class TranslateLanguage {
    public static final String ENGLISH = "en";

    private static final List<String> ALL = Collections.unmodifiableList(Arrays.asList(
            "ar", "zh", ENGLISH, "fr", "de", "it", "ja", "ko", "pt", "ru", "es", "th", "vi"));

    private TranslateLanguage() {
    }

    public static List<String> getAllLanguages() {
        return ALL;
    }
}
