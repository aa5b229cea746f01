package com.google.mlkit.vision.digitalink;

import com.google.mlkit.common.MlKitException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ML Kit's digital-ink model identifiers (com.google.mlkit, not runnable here). Each
 * handwriting language names the Tesseract language that reads it; the shape models classify the
 * outline of the strokes.
 */
public class DigitalInkRecognitionModelIdentifier {
    public static final DigitalInkRecognitionModelIdentifier SHAPES = new DigitalInkRecognitionModelIdentifier("zxx-Zsym-x-shapes", null);
    public static final DigitalInkRecognitionModelIdentifier AUTODRAW = new DigitalInkRecognitionModelIdentifier("zxx-Zsym-x-autodraw", null);
    public static final DigitalInkRecognitionModelIdentifier EN_US = new DigitalInkRecognitionModelIdentifier("en-US", "eng");
    public static final DigitalInkRecognitionModelIdentifier ZH_HANI_CN = new DigitalInkRecognitionModelIdentifier("zh-Hani-CN", "chi_sim");
    public static final DigitalInkRecognitionModelIdentifier AR = new DigitalInkRecognitionModelIdentifier("ar", "ara");
    public static final DigitalInkRecognitionModelIdentifier RU = new DigitalInkRecognitionModelIdentifier("ru", "rus");
    public static final DigitalInkRecognitionModelIdentifier KO = new DigitalInkRecognitionModelIdentifier("ko", "kor");
    public static final DigitalInkRecognitionModelIdentifier JA = new DigitalInkRecognitionModelIdentifier("ja", "jpn");

    private static final List<DigitalInkRecognitionModelIdentifier> ALL =
            Collections.unmodifiableList(Arrays.asList(SHAPES, AUTODRAW, EN_US, ZH_HANI_CN, AR, RU, KO, JA));

    private final String languageTag;
    private final String tesseractLanguage;

    private DigitalInkRecognitionModelIdentifier(String languageTag, String tesseractLanguage) {
        this.languageTag = languageTag;
        this.tesseractLanguage = tesseractLanguage;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    /** The Tesseract language reading this handwriting; null for the shape models. */
    public String getTesseractLanguage() {
        return tesseractLanguage;
    }

    public static List<DigitalInkRecognitionModelIdentifier> allModelIdentifiers() {
        return ALL;
    }

    /**
     * Knows only these eight identifiers and throws for any other tag, while ML Kit knows far more
     * and returns null for a well-formed tag it has no model for.
     */
    public static DigitalInkRecognitionModelIdentifier fromLanguageTag(String languageTag) throws MlKitException {
        for (DigitalInkRecognitionModelIdentifier id : ALL) {
            if (id.languageTag.equalsIgnoreCase(languageTag)) {
                return id;
            }
        }
        throw new MlKitException("no digital ink model for " + languageTag);
    }

    @Override
    public String toString() {
        return languageTag;
    }
}
