/*
 * Keeps the chosen source and target languages in LiveData and runs queued translations one at a
 * time. It also tracks which translation models are downloaded or downloading. enqueueTranslation
 * adds to the queue and starts next when idle. next takes the head, makes a translator for the
 * current pair, downloads its model if needed, translates, then closes the translator, calls back
 * and moves on. The language list is rebuilt at start and whenever a download begins or ends.
 */
package com.obnetec.umind.translate

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import java.util.Locale

/**
 * On-device translation between [sourceLang] and [targetLang]. Texts are translated one after
 * another in the order they are queued; a language needs its model on the device.
 */
class TranslateViewModel(application: Application) : AndroidViewModel(application) {

    /** A language by its code, shown by its name. Equal when the codes are equal. */
    class Language(val code: String) {
        /**
         * Equality by code lets the dialog's indexOf match a stored Language to the listed one.
         */
        override fun equals(other: Any?) = other is Language && other.code == code
        override fun hashCode() = code.hashCode()
        /**
         * The name comes from the default locale; for example, "fr" shows as "French" in an
         * English locale.
         */
        override fun toString(): String = Locale.forLanguageTag(code).displayName
    }

    class ResultOrError(val result: String?, val error: Exception?)

    private val modelManager = RemoteModelManager.getInstance()
    /**
     * Codes with a download in progress, so a second request for the same language is ignored.
     */
    private val downloading = mutableSetOf<String>()
    private val queue = ArrayDeque<Pair<String, (ResultOrError) -> Unit>>()
    /**
     * True from the first dequeued item until the queue is empty. Items added meanwhile only wait
     * in the queue.
     */
    private var translating = false

    val sourceLang = MutableLiveData<Language>()
    val targetLang = MutableLiveData<Language>()

    private val _translatedText = MutableLiveData<ResultOrError>()
    /** Failures outside a queued translation, such as a model download that failed. */
    val translatedText: LiveData<ResultOrError> = _translatedText

    private val _languageList = MutableLiveData<List<LanguageInfo>>(emptyList())
    val languageList: LiveData<List<LanguageInfo>> = _languageList

    init {
        refreshLanguageList()
    }

    fun enqueueTranslation(text: String, onBack: (ResultOrError) -> Unit) {
        queue.addLast(text to onBack)
        // While a chain is running it will reach the new item itself.
        if (!translating) next()
    }

    private fun next() {
        val (text, onBack) = queue.removeFirstOrNull() ?: run {
            translating = false
            return
        }
        translating = true
        // The languages are read when an item starts, so a change applies to items not yet
        // started.
        val source = sourceLang.value
        val target = targetLang.value
        if (source == null || target == null) {
            // With no language pair chosen, this item fails and the chain goes on, so later items
            // still get their callback.
            onBack(ResultOrError(null, IllegalStateException("No language chosen")))
            next()
            return
        }
        val translator: Translator = Translation.getClient(
            TranslatorOptions.Builder()
                .setSourceLanguage(source.code)
                .setTargetLanguage(target.code)
                .build()
        )
        // Every outcome below ends here, so each item gets one callback, its translator is closed
        // and the next item starts.
        val done = { result: ResultOrError ->
            translator.close()
            onBack(result)
            next()
        }
        // Fetches the pair's model itself, even if the language list shows it as not downloaded.
        translator.downloadModelIfNeeded()
            .addOnSuccessListener {
                translator.translate(text)
                    .addOnSuccessListener { done(ResultOrError(it, null)) }
                    .addOnFailureListener { done(ResultOrError(null, it)) }
            }
            .addOnFailureListener { done(ResultOrError(null, it)) }
    }

    fun onDownloadModel(language: Language) {
        // add returns false when the code is already downloading.
        if (!downloading.add(language.code)) return
        // The code is already in downloading, so the rebuilt list shows it as Downloading.
        refreshLanguageList()
        modelManager.download(TranslateRemoteModel.Builder(language.code).build(), DownloadConditions.Builder().build())
            .addOnCompleteListener { task ->
                downloading.remove(language.code)
                // No queued callback belongs to a download, so a failure is reported through
                // translatedText.
                if (!task.isSuccessful) _translatedText.value = ResultOrError(null, task.exception)
                refreshLanguageList()
            }
    }

    private fun refreshLanguageList() {
        // Asynchronous. Only a success replaces the list, so after a failure the previous list
        // (initially empty) stays.
        modelManager.getDownloadedModels(TranslateRemoteModel::class.java).addOnSuccessListener { models ->
            val downloaded = models.map { it.language }.toSet()
            // Covers every language the translation library offers. A downloaded model takes
            // precedence over the downloading state.
            _languageList.value = TranslateLanguage.getAllLanguages().map { code ->
                LanguageInfo(
                    Language(code), when (code) {
                        in downloaded -> LanguageType.Downloaded
                        in downloading -> LanguageType.Downloading
                        else -> LanguageType.Not
                    }
                )
            }
        }
    }
}
