package com.google.mlkit.nl.translate;

import com.blankj.utilcode.util.Utils;
import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.ModelType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's translation model (com.google.mlkit, not served): one per language, kept as
 * a file in the app's no-backup folder once downloaded. English, the pivot, is always there.
 */
public class TranslateRemoteModel extends RemoteModel {
    private final String language;

    private TranslateRemoteModel(String language) {
        super(language, ModelType.TRANSLATE);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public static List<TranslateRemoteModel> allModels() {
        List<TranslateRemoteModel> out = new ArrayList<>();
        for (String lang : TranslateLanguage.getAllLanguages()) {
            out.add(new TranslateRemoteModel(lang));
        }
        return out;
    }

    private File file() {
        return new File(new File(Utils.getApp().getNoBackupFilesDir(), "translate_models"), language + ".model");
    }

    @Override
    protected boolean isDownloaded() {
        return TranslateLanguage.ENGLISH.equals(language) || file().isFile();
    }

    /**
     * Writes a small text file naming the language here instead of fetching a model over the
     * network as ML Kit does.
     */
    @Override
    protected void download() throws IOException {
        File f = file();
        if (!f.getParentFile().isDirectory() && !f.getParentFile().mkdirs()) {
            throw new IOException("cannot create " + f.getParent());
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("translation model " + language).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class Builder {
        private final String language;

        public Builder(String language) {
            this.language = language;
        }

        public TranslateRemoteModel build() {
            return new TranslateRemoteModel(language);
        }
    }
}
