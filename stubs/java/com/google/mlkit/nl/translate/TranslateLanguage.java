package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Stand-in for ML Kit's translation languages (com.google.mlkit, not served): BCP-47 codes. */
public final class TranslateLanguage {
    public static final String ARABIC = "ar";
    public static final String CHINESE = "zh";
    public static final String ENGLISH = "en";
    public static final String FRENCH = "fr";
    public static final String GERMAN = "de";
    public static final String ITALIAN = "it";
    public static final String JAPANESE = "ja";
    public static final String KOREAN = "ko";
    public static final String PORTUGUESE = "pt";
    public static final String RUSSIAN = "ru";
    public static final String SPANISH = "es";
    public static final String THAI = "th";
    public static final String VIETNAMESE = "vi";

    private static final List<String> ALL = Collections.unmodifiableList(Arrays.asList(
            ARABIC, CHINESE, ENGLISH, FRENCH, GERMAN, ITALIAN, JAPANESE, KOREAN, PORTUGUESE, RUSSIAN, SPANISH, THAI, VIETNAMESE));

    private TranslateLanguage() {
    }

    public static List<String> getAllLanguages() {
        return ALL;
    }

    /** The language of a tag such as "zh-CN" or "en"; null when it is not offered. */
    public static String fromLanguageTag(String languageTag) {
        if (languageTag == null) {
            return null;
        }
        String lang = languageTag.split("[-_]")[0].toLowerCase();
        return ALL.contains(lang) ? lang : null;
    }
}
