package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;

import java.io.Closeable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ML Kit's on-device Translator (com.google.mlkit, not served). It needs the models of
 * both languages on the device. Its output is computed from the text and the pair: English is the
 * pivot, and a text in another language is the English text tagged with that language, so each
 * line becomes "[xx] line" for target xx, a tag of the source language is taken off first, and a
 * translation to English only takes the tag off ("Hello" en->fr gives "[fr] Hello", and that fr->en
 * gives "Hello" back). Source equal to target leaves the text as it is.
 */
public class Translator implements Closeable {
    private static final Pattern TAG = Pattern.compile("^\\[([a-z]{2,3})\\] ");

    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<Void> downloadModelIfNeeded() {
        return downloadModelIfNeeded(new DownloadConditions.Builder().build());
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        return Tasks.call(() -> {
            for (String lang : new String[]{options.getSourceLanguage(), options.getTargetLanguage()}) {
                TranslateRemoteModel m = new TranslateRemoteModel.Builder(lang).build();
                if (!m.isDownloaded()) {
                    m.download();
                }
            }
            return null;
        });
    }

    public Task<String> translate(String text) {
        return Tasks.call(() -> {
            String src = options.getSourceLanguage();
            String tgt = options.getTargetLanguage();
            for (String lang : new String[]{src, tgt}) {
                if (!new TranslateRemoteModel.Builder(lang).build().isDownloaded()) {
                    throw new MlKitException("translation model " + lang + " is not downloaded");
                }
            }
            return translate(text, src, tgt);
        });
    }

    /** The translation of text from src to tgt, line by line. */
    private static String translate(String text, String src, String tgt) {
        if (text == null || src.equals(tgt)) {
            return text;
        }
        String[] lines = text.split("\n", -1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            Matcher m = TAG.matcher(line);
            if (m.find() && m.group(1).equals(src)) {
                line = line.substring(m.end());
            }
            if (i > 0) {
                out.append('\n');
            }
            if (!line.trim().isEmpty() && !TranslateLanguage.ENGLISH.equals(tgt)) {
                out.append('[').append(tgt).append("] ");
            }
            out.append(line);
        }
        return out.toString();
    }

    @Override
    public void close() {
    }
}
