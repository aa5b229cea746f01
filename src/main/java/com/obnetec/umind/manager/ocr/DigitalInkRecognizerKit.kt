/*
 * Wraps one shared ML Kit digital ink recognizer. Its model is chosen by changeRecognizerMode or
 * by initRecognizerMode from the device locale. recognizerText collects the ink strokes of the
 * given shapes into a single Ink and returns the candidate texts asynchronously.
 */
package com.obnetec.umind.manager.ocr

import com.google.mlkit.vision.digitalink.DigitalInkRecognition
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModelIdentifier
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer
import com.google.mlkit.vision.digitalink.DigitalInkRecognizerOptions
import com.google.mlkit.vision.digitalink.Ink
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.shape.NewCurv
import com.obnetec.umind.shape.pressurebrush.PressureBrush
import java.util.Locale

/**
 * Reads selected strokes with digital ink: as handwriting of the device language, or as shapes
 * or AutoDraw queries after [changeRecognizerMode].
 */
object DigitalInkRecognizerKit {

    /**
     * Null until the first mode change; recognizerText fills it with the locale model on first
     * use.
     */
    private var recognizer: DigitalInkRecognizer? = null

    fun changeRecognizerMode(identifier: DigitalInkRecognitionModelIdentifier) {
        // The old client is closed before it is replaced, so only one recognizer is held at a
        // time.
        recognizer?.close()
        recognizer = DigitalInkRecognition.getClient(
            DigitalInkRecognizerOptions.builder(DigitalInkRecognitionModel.builder(identifier).build()).build()
        )
    }

    /** Back to handwriting in the device language (English when it has no model). */
    fun initRecognizerMode() {
        val locale = Locale.getDefault()
        // The full tag, such as "de-DE", is tried first, then the bare language "de". runCatching
        // with getOrNull turns both a thrown error and a missing model into null, so the next tag
        // is tried.
        val identifier = listOf(locale.toLanguageTag(), locale.language).firstNotNullOfOrNull {
            runCatching { DigitalInkRecognitionModelIdentifier.fromLanguageTag(it) }.getOrNull()
        } ?: DigitalInkRecognitionModelIdentifier.EN_US
        changeRecognizerMode(identifier)
    }

    fun recognizerText(shape: BaseShape, onSuccess: (List<String>) -> Unit, onFail: () -> Unit) {
        recognizerText(listOf(shape), onSuccess, onFail)
    }

    /** The candidates, best first, for the strokes of [shapes] taken as one ink. */
    fun recognizerText(shapes: List<BaseShape>, onSuccess: (List<String>) -> Unit, onFail: () -> Unit) {
        if (recognizer == null) initRecognizerMode()
        val inkBuilder = Ink.builder()
        var strokes = 0
        shapes.forEach {
            val stroke = when (it) {
                is NewCurv -> it.inkStroke
                is PressureBrush -> it.inkStroke
                else -> null
            }
            // Only NewCurv and PressureBrush shapes carry ink strokes; every other shape is
            // skipped.
            stroke?.let { builder ->
                inkBuilder.addStroke(builder.build())
                strokes++
            }
        }
        // With no strokes, the recognizer is not called at all and onFail runs synchronously.
        if (strokes == 0) {
            onFail()
            return
        }
        recognizer!!.recognize(inkBuilder.build())
            .addOnSuccessListener { result ->
                val texts = result.candidates.map { it.text }
                // A successful result with no candidates counts as a failure too.
                if (texts.isEmpty()) onFail() else onSuccess(texts)
            }
            .addOnFailureListener { onFail() }
    }
}
