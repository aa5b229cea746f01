/*
 * Holds one shared TextToSpeech engine and the state for voice input. Text is read aloud with the
 * current pitch and rate, and the end of each reading or a stop is published as SpeechDone through
 * speechState. For voice input, askSpeechInput stores the target shapes and starts the system
 * recogniser. The host activity must pass its result to onASTActivityResult, which appends the
 * best match to the first selected shape's text, redraws the selection and then clears the stored
 * target.
 */
package com.obnetec.umind.manager.select.actionmenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.obnetec.umind.manager.select.firstText
import com.obnetec.umind.manager.select.setFirstText

import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * 文字转语音朗读与语音输入管理
 */
object TTSManagerPanel {
    const val DOWNLOAD_PTAH =
        "http://plugins.example/plugin/Speech%20Recognition%20%26%20Synthesis_googletts.google-speech-apk_20240930.01_p0.680763480_APKPure.apk"
    const val TTS_PACKAGE = "com.google.android.tts"
    private const val AST_SERVER_CODE = 1022
    /**
     * Only initTTS's callback (true on SUCCESS) sets this, and shutdownTTS clears it; the engine
     * created lazily in onSpeech never updates it.
     */
    var isTtsEnabled = false
        private set
    /**
     * This is true only while the pitch is below 1, which is after setManVoice (0.2);
     * setHuManVoice (1.0) makes it false again.
     */
    val isMan: Boolean
        get() = speechPitch < TTS_PITCH

    /**
     * This file only ever posts SpeechDone: on stop, on utterance done and on error.
     */
    val speechState = MutableLiveData<SpeechState>()

    // 记录当前图形的数据
    private var shapeListData: ShapeListTTSData? = null

    fun shutdownTTS() {
        tts?.shutdown()
        tts = null
        isTtsEnabled = false
    }

    fun initTTS() {
        // Initialisation is asynchronous and bound to the package in TTS_PACKAGE.
        tts = TextToSpeech(Utils.getApp(), { status ->
            isTtsEnabled = status == TextToSpeech.SUCCESS
        }, TTS_PACKAGE)
    }

    fun isInstallTTS(): Boolean {
        return AppUtils.isAppInstalled(TTS_PACKAGE)
    }

    fun onDownloadTTS() {
        EventBus.getDefault().post(DownLoadTTSData())
    }

    //音调
    private const val TTS_PITCH = 1f

    private var speechPitch = TTS_PITCH


    fun setManVoice() {
        speechPitch = 0.2f
    }

    fun setHuManVoice() {
        speechPitch = 1.0f
    }

    //语速
    var speechRate = 1f

    private var tts: TextToSpeech? = null

    fun onSpeech(text: String) {
        if (tts == null) {
            // The engine created here uses the default package. The text is spoken only if
            // initialisation succeeds; otherwise it is dropped.
            tts = TextToSpeech(Utils.getApp()) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    speechText(text)
                }
            }
        } else {
            speechText(text)
        }
    }

    fun onStop() {
        tts?.stop()
        speechState.postValue(SpeechState.SpeechDone)
    }

    private fun speechText(text: String) {
        tts?.apply {
            //设置朗读语言
            setLanguage(TranslatePanel.getToLang()?.code?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault())
            //音调
            setPitch(speechPitch)
            setSpeechRate(speechRate)
            //开始朗读
            setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                }

                // 朗读结束后更新状态
                override fun onDone(utteranceId: String?) {
                    speechState.postValue(SpeechState.SpeechDone)
                }

                override fun onError(utteranceId: String?) {
                    speechState.postValue(SpeechState.SpeechDone)
                }
            })
            // QUEUE_ADD appends to the queue instead of interrupting. Every call reuses one
            // utterance id and replaces the listener, so SpeechDone is posted once for each
            // finished or failed utterance.
            speak(text, TextToSpeech.QUEUE_ADD, null, "utteranceId")
        }
    }


    /**
     * 请求语音识别，识别结果会追加到当前选中图形的文本中
     */
    fun askSpeechInput(
        context: Context,
        shapeListData: ShapeListTTSData
    ) {
        // When recognition is unavailable, only a toast is shown and the stored target is left
        // unchanged.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            ToastUtils.showShort("Speech not Available")
        } else {
            // Deal with voice recognition
            this.shapeListData = shapeListData

            startPTTService(context)
        }
    }

    private fun startPTTService(context: Context) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)

        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH
        )
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Talk")

        (context as AppCompatActivity).startActivityForResult(
            intent,
            AST_SERVER_CODE
        )
    }

    fun onASTActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result or a different request code is ignored here.
        if (requestCode == AST_SERVER_CODE && resultCode == Activity.RESULT_OK) {
            pttDrawShape(data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS))
        }
    }


    private fun pttDrawShape(matches: ArrayList<String>?) {
        // 获取目前正在选中的图形
        if (!matches.isNullOrEmpty()) {
            var matchStr = ""
            matches.first().let {
                // Only the best candidate is used, with a trailing space, so ["hi", "high"] becomes
                // "hi ".
                matchStr += "$it "
            }
            shapeListData?.shapeManager?.apply {
                // The first selected shape's text is extended, so "Hello " plus the match "world "
                // becomes "Hello world ".
                val firstText = pageShapeSelectedList.firstText
                pageShapeSelectedList.setFirstText("$firstText$matchStr")
                // 重新绘制第一个选中的图形
                pageShapeSelectedList.firstOrNull()?.baleDraw(whiteboard.canvas, whiteboard.strokePaint)

                whiteboard.invalidate_()

                // The selection bounds are recomputed after the text changes, then the selector
                // border and the action menu are placed from the new rect.
                calculateSelectionRange { rect ->
                    rect?.let {
                        selectorBoardManager.drawBoard(it)
                        whiteboard.drawToSurface(whiteboard.holder)

                        showActionMenu(it.centerX(), it.bottom)
                    }
                }
                // Cleared after use so a later result cannot write into shapes that are no longer
                // targeted.
                TTSManagerPanel.shapeListData = null
            }
            return
        }
        // Reached only when there are no matches; the target is still dropped.
        shapeListData = null
    }

}
