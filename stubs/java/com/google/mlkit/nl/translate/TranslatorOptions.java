package com.google.mlkit.nl.translate;

/** Stand-in for ML Kit's TranslatorOptions (com.google.mlkit, not served): the language pair. */
public class TranslatorOptions {
    private final String sourceLanguage;
    private final String targetLanguage;

    private TranslatorOptions(String sourceLanguage, String targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public static class Builder {
        private String source = TranslateLanguage.ENGLISH;
        private String target = TranslateLanguage.ENGLISH;

        public Builder setSourceLanguage(String language) {
            source = language;
            return this;
        }

        public Builder setTargetLanguage(String language) {
            target = language;
            return this;
        }

        public TranslatorOptions build() {
            return new TranslatorOptions(source, target);
        }
    }
}
