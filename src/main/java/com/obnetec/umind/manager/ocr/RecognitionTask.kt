package com.obnetec.umind.manager.ocr

import com.google.mlkit.vision.digitalink.DigitalInkRecognizer
import com.google.mlkit.vision.digitalink.Ink

/** One recognition of [ink]; its result is the best candidate's text. */
class RecognitionTask(private val recognizer: DigitalInkRecognizer, private val ink: Ink) {

    /** The ink with the text read from it. */
    class RecognizedInk(val ink: Ink, val text: String?)

    fun run(onDone: (RecognizedInk) -> Unit) {
        recognizer.recognize(ink)
            .addOnSuccessListener { onDone(RecognizedInk(ink, it.candidates.firstOrNull()?.text)) }
            .addOnFailureListener { onDone(RecognizedInk(ink, null)) }
    }
}
