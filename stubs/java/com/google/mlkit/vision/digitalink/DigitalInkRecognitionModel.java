package com.google.mlkit.vision.digitalink;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.ModelType;

import java.util.ArrayList;
import java.util.List;

import standin.ocr.Ocr;

/**
 * Stand-in for ML Kit's digital-ink model (com.google.mlkit, not runnable here). A handwriting
 * model is on the device when Tesseract's data for its language is installed; the shape models
 * are always there.
 */
public class DigitalInkRecognitionModel extends RemoteModel {
    private final DigitalInkRecognitionModelIdentifier identifier;

    private DigitalInkRecognitionModel(DigitalInkRecognitionModelIdentifier identifier) {
        super(identifier.getLanguageTag(), ModelType.DIGITAL_INK);
        this.identifier = identifier;
    }

    public static Builder builder(DigitalInkRecognitionModelIdentifier identifier) {
        return new Builder(identifier);
    }

    public DigitalInkRecognitionModelIdentifier getModelIdentifier() {
        return identifier;
    }

    public static List<DigitalInkRecognitionModel> allModels() {
        List<DigitalInkRecognitionModel> out = new ArrayList<>();
        for (DigitalInkRecognitionModelIdentifier id : DigitalInkRecognitionModelIdentifier.allModelIdentifiers()) {
            out.add(new DigitalInkRecognitionModel(id));
        }
        return out;
    }

    @Override
    protected boolean isDownloaded() {
        String lang = identifier.getTesseractLanguage();
        return lang == null || Ocr.hasLanguage(lang);
    }

    /**
     * Fetches nothing in this stub: it only throws when the Tesseract data is missing, while ML
     * Kit downloads the model.
     */
    @Override
    protected void download() throws Exception {
        if (!isDownloaded()) {
            throw new MlKitException("language data " + identifier.getTesseractLanguage() + " is not installed");
        }
    }

    public static class Builder {
        private final DigitalInkRecognitionModelIdentifier identifier;

        Builder(DigitalInkRecognitionModelIdentifier identifier) {
            this.identifier = identifier;
        }

        public DigitalInkRecognitionModel build() {
            return new DigitalInkRecognitionModel(identifier);
        }
    }
}
