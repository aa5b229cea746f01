/*
 * Turns raw touch events into ML Kit strokes, gathering them in inkBuilder until a recognition
 * takes them. After each lift it can start a RecognitionTask and append the result to content. The
 * active model is set by language tag through setActiveModel; download and
 * refreshDownloadedModelsStatus report the downloaded tags to their listener. setActiveModel must
 * succeed before recognize does anything.
 */
package com.obnetec.umind.manager.ocr

import android.view.MotionEvent
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.vision.digitalink.DigitalInkRecognition
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModelIdentifier
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer
import com.google.mlkit.vision.digitalink.DigitalInkRecognizerOptions
import com.google.mlkit.vision.digitalink.Ink

/**
 * Collects AI-pen strokes into ink and recognises them with the active digital ink model.
 */
class StrokeManager {

    interface ContentChangedListener {
        fun onContentChanged()
    }

    interface DownloadedModelsChangedListener {
        fun onDownloadedModelsChanged(downloadedLanguageTags: Set<String>)
    }

    private val remoteModelManager = RemoteModelManager.getInstance()
    private var model: DigitalInkRecognitionModel? = null
    private var recognizer: DigitalInkRecognizer? = null
    /**
     * Both builders are replaced rather than cleared whenever a stroke or the ink is finished.
     */
    private var inkBuilder = Ink.builder()
    private var strokeBuilder = Ink.Stroke.builder()
    /**
     * Set once a stroke is completed; recognize returns early while it is false.
     */
    private var hasInk = false
    private var contentChangedListener: ContentChangedListener? = null
    private var downloadedModelsChangedListener: DownloadedModelsChangedListener? = null
    /**
     * With this off, the ink is kept, so the next recognition re-reads all earlier strokes
     * together with the new ones.
     */
    private var clearCurrentInkAfterRecognition = true
    private var triggerRecognitionAfterInput = true

    /** Recognised ink, oldest first, until [reset]. */
    val content: MutableList<RecognitionTask.RecognizedInk> = ArrayList()

    fun setContentChangedListener(listener: ContentChangedListener) {
        contentChangedListener = listener
    }

    fun setDownloadedModelsChangedListener(listener: DownloadedModelsChangedListener) {
        downloadedModelsChangedListener = listener
    }

    fun setClearCurrentInkAfterRecognition(value: Boolean) {
        clearCurrentInkAfterRecognition = value
    }

    fun setTriggerRecognitionAfterInput(value: Boolean) {
        triggerRecognitionAfterInput = value
    }

    /**
     * Point times come from the wall clock at handling time, not from the event's own time. Other
     * actions, such as pointer down or cancel, return false and change nothing.
     */
    fun addNewTouchEvent(event: MotionEvent): Boolean {
        val point = Ink.Point.create(event.x, event.y, System.currentTimeMillis())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down starts a fresh stroke, dropping any stroke that never got its ACTION_UP.
                strokeBuilder = Ink.Stroke.builder()
                strokeBuilder.addPoint(point)
            }
            MotionEvent.ACTION_MOVE -> strokeBuilder.addPoint(point)
            MotionEvent.ACTION_UP -> {
                strokeBuilder.addPoint(point)
                // A stroke enters the ink only on ACTION_UP.
                inkBuilder.addStroke(strokeBuilder.build())
                strokeBuilder = Ink.Stroke.builder()
                hasInk = true
                if (triggerRecognitionAfterInput) recognize()
            }
            else -> return false
        }
        return true
    }

    /** Chooses the model for [languageTag]; false when no model has that tag. */
    fun setActiveModel(languageTag: String): Boolean {
        // For example, "fr-CA" falls back to "fr". When neither tag matches, the previous model
        // and recognizer stay active.
        val identifier = identifierOf(languageTag)
            ?: identifierOf(languageTag.substringBefore('-'))
            ?: return false
        recognizer?.close()
        model = DigitalInkRecognitionModel.builder(identifier).build().also {
            recognizer = DigitalInkRecognition.getClient(DigitalInkRecognizerOptions.builder(it).build())
        }
        return true
    }

    fun download() {
        // Does nothing until a model has been chosen.
        val model = model ?: return
        remoteModelManager.download(model, DownloadConditions.Builder().build())
            .addOnCompleteListener { refreshDownloadedModelsStatus() }
    }

    fun refreshDownloadedModelsStatus() {
        remoteModelManager.getDownloadedModels(DigitalInkRecognitionModel::class.java)
            .addOnSuccessListener { models ->
                downloadedModelsChangedListener?.onDownloadedModelsChanged(
                    models.map { it.modelIdentifier.languageTag }.toSet()
                )
            }
    }

    /** Recognises the ink written since the last recognition and reports it as content. */
    fun recognize() {
        val recognizer = recognizer
        if (!hasInk || recognizer == null) return
        // The ink is built before any reset, so the task keeps its own snapshot of the strokes.
        val task = RecognitionTask(recognizer, inkBuilder.build())
        if (clearCurrentInkAfterRecognition) resetCurrentInk()
        task.run {
            // Results are added when each task finishes; a task still running after reset will
            // still add its result.
            content.add(it)
            contentChangedListener?.onContentChanged()
        }
    }

    fun reset() {
        resetCurrentInk()
        content.clear()
    }

    /**
     * Turns a thrown error for an unknown tag into null.
     */
    private fun identifierOf(tag: String) =
        runCatching { DigitalInkRecognitionModelIdentifier.fromLanguageTag(tag) }.getOrNull()

    private fun resetCurrentInk() {
        inkBuilder = Ink.builder()
        strokeBuilder = Ink.Stroke.builder()
        hasInk = false
    }
}
