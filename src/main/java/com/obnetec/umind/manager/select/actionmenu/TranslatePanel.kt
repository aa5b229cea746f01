/*
 * Holds app-wide translation state for selected whiteboard shapes. initTranslate must run first:
 * it binds the view model and restores the saved source and target languages. addQueue then
 * records the task and queues one translation for each selected shape that has non-blank text.
 * Each per-shape result replaces that shape's text and redraws it, while the translatedText
 * observer writes one result to every selected shape. Original texts are kept so backTranslate can
 * restore them, and failures show a centred toast and drop the current task.
 */
package com.obnetec.umind.manager.select.actionmenu

import android.view.Gravity
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.obnetec.umind.ktx.getDeviceLanguage
import com.obnetec.umind.ktx.getLangEn
import com.obnetec.umind.manager.select.SelectorShapeManager
import com.obnetec.umind.manager.select.singleText
import com.obnetec.umind.shape.BaseShape
import com.obnetec.umind.translate.TranslateViewModel
import com.obnetec.umind.translate.TranslateViewModel.Language
import com.obnetec.umind.translate.TranslateViewModel.ResultOrError
import com.obnetec.umind.util.LogUtils
import com.obnetec.umind.util.SharedPreferencesUtil
import java.util.Locale

object TranslatePanel {

    /**
     * Set only by initTranslate; until then vm is null, so enqueuing does nothing and the language
     * getters return null.
     */
    private var translateViewModel: TranslateViewModel? = null

    /**
     * Preference keys under which the chosen language codes are persisted and read back.
     */
    const val SOURCE_LANG = "SOURCE_LANG"
    const val TARGET_LANG = "TARGET_LANG"

    val vm
        get() = translateViewModel

    var onwer: LifecycleOwner? = null
    private var lastText: String? = ""

    /**
     * Original text of each shape, keyed by the shape object, filled by onTranslate and read by
     * backTranslate.
     */
    private val lastTranslatedMap = mutableMapOf<Any, String>()
    /**
     * Shapes whose translation is still outstanding; an entry is removed on a null result or a
     * usable one.
     */
    private val pendingTranslations = mutableMapOf<Any, String>()

    fun initTranslate(translateViewModel: TranslateViewModel, onwer: LifecycleOwner) {
        TranslatePanel.onwer = onwer
        translateViewModel.run {
            // With nothing saved, the source defaults to getLangEn of the device locale and the
            // target to getDeviceLanguage of it.
            sourceLang.value = Language(
                SharedPreferencesUtil.get(
                    Utils.getApp(), SOURCE_LANG, getLangEn(Locale.getDefault())
                ).toString()
            )
            targetLang.value = Language(
                SharedPreferencesUtil.get(
                    Utils.getApp(), TARGET_LANG, getDeviceLanguage(Locale.getDefault())
                ).toString()
            )
            this@TranslatePanel.translateViewModel = translateViewModel
            // Results are applied only while translateTask is set, that is between addQueue and a
            // completion, error or tips toast.
            translatedText.observe(onwer) {
                translateTask?.let { state ->
                    onTranslatedCallback(it, state.shapeManager)
                }
            }
            languageList.observe(onwer) {
            }
        }
    }

    fun getFromLang(): Language? {
        return translateViewModel?.sourceLang?.value
    }

    fun getToLang(): Language? {
        return translateViewModel?.targetLang?.value
    }

    private var translateTask: TranslateTaskData? = null
    private val translateTasks = mutableListOf<() -> Unit>()
    /**
     * True when no subscribed callbacks are waiting.
     */
    val isTask: Boolean
        get() = translateTasks.size == 0

    fun subscribe(callback: () -> Unit) {
        translateTasks.add(callback)
    }

    fun trigger() {
        // Iterates a copy so removing entries inside the loop cannot throw
        // ConcurrentModificationException; callbacks subscribed during the loop wait for the next
        // trigger.
        translateTasks
            .toList()
            .forEach {
                it.invoke()
                translateTasks.remove(it)
            }
    }

    private fun showTranslateTips() {
        ToastUtils
            .getDefaultMaker()
            .setDurationIsLong(true)
            .setGravity(Gravity.CENTER, 0, 0)
            .show("Unable to translate. Please long press to set up translation or check if the selected text is translatable.")
        // Clearing the task stops the translatedText observer from applying a later result.
        translateTask = null
    }

    private fun showTranslateError() {
        ToastUtils
            .getDefaultMaker()
            .setGravity(Gravity.CENTER, 0, 0)
            .show("Translate Error")
        translateTask = null
    }

    fun saveTranslateSourceLang(lang: String) = SharedPreferencesUtil.put(Utils.getApp(), SOURCE_LANG, lang)
    fun saveTranslateTargetLang(lang: String) = SharedPreferencesUtil.put(Utils.getApp(), TARGET_LANG, lang)

    /**
     * Replaces any previous task, so only the newest request is tracked.
     */
    fun addQueue(translateData: TranslateTaskData) {
        translateTask = translateData
        onTranslate(translateData, translateData.shapeManager.pageShapeSelectedList)
    }

    /**
     * 将原文添加进入队列
     * */
    private fun onTranslate(translateData: TranslateTaskData, pageShapeSelectedList: List<BaseShape>?) {
        // Clearing here means backTranslate can only restore the most recent batch.
        lastTranslatedMap.clear()
        pendingTranslations.clear()
        
        pageShapeSelectedList?.forEach { shape ->
            val text = shape.singleText
            // Blank shapes are skipped, so they are neither translated nor restorable.
            if (text.isNotBlank()) {
                lastTranslatedMap[shape] = text
                pendingTranslations[shape] = text
                
                // Queue a translation for each shape
                vm?.enqueueTranslation(text) { result ->
                    onTranslatedForShape(result, shape, translateData.shapeManager)
                }
                
                LogUtils.d("Translation", "Enqueued translation for shape[${shape.id}]: $text")
            }
        }
    }

    private fun onTranslatedForShape(response: ResultOrError, shape: BaseShape, shapeManager: SelectorShapeManager) {
        val text = response.result
        if (text == null) {
            pendingTranslations.remove(shape)
            showTranslateError()
            return
        }
        // An empty result leaves the shape's text unchanged and keeps it in pendingTranslations.
        if (text.isEmpty()) {
            LogUtils.d("Translation", "translatedText is Empty")
            showTranslateTips()
            return
        }
        pendingTranslations.remove(shape)
        shape.singleText = text
        // Redraws first, then invalidates and reselects so the selection bounds fit the new text.
        shape.baleDraw(shapeManager.whiteboard.canvas, shapeManager.whiteboard.strokePaint)
        LogUtils.d("Translation", "Applied translation to shape[${shape.id}]: $text")
        shapeManager.whiteboard.invalidate_()
        shapeManager.reSelectionRange()
    }

    private fun onTranslatedCallback(call: ResultOrError, shapeManager: SelectorShapeManager) {
        val text = call.result

        // A null result with no error is ignored without a toast, and the task stays set.
        if (text == null) {
            if (call.error != null) {
                showTranslateError()
            }
            return
        }

        if (text.isEmpty()) {
            LogUtils.d("Translation", "text is Empty")
            showTranslateTips()
            return
        }

        // Every selected shape gets the same text; with three shapes selected, all three show one
        // identical translation.
        shapeManager.pageShapeSelectedList.forEachIndexed { index, shape ->
            shape.singleText = text
            shape.baleDraw(shapeManager.whiteboard.canvas, shapeManager.whiteboard.strokePaint)
            LogUtils.d("Translation", "Applied translation to shape[$index]: $text")
        }
        shapeManager.whiteboard.invalidate_()
        shapeManager.reSelectionRange()
        translateTask = null
    }

    fun backTranslate(shapeManager: SelectorShapeManager) {
        // Shapes absent from the map are logged as errors and keep their current text.
        shapeManager.pageShapeSelectedList.forEachIndexed { index, shape ->
            lastTranslatedMap[shape]?.let { text ->
                shape.singleText = text
                shape.baleDraw(shapeManager.whiteboard.canvas, shapeManager.whiteboard.strokePaint)
                LogUtils.d("Translation", "Restored shape[$index] to: $text")
            } ?: LogUtils.e("Translation", "No original text found for shape[$index]")
        }
        shapeManager.whiteboard.invalidate_()
        shapeManager.reSelectionRange()
        // Clearing means a second call finds no originals and only logs errors.
        lastTranslatedMap.clear()
    }

    fun exit() {
        this.lastText = null
    }
}
