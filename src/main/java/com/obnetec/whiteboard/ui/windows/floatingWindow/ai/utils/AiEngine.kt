/*
 * Models the selectable AI engines as a closed set of data-class variants, each holding a url, a
 * display name, an icon resource and a mutable selection flag. The overridden EngineBase/AiUtility
 * methods read these per-variant properties through exhaustive when branches, so callers can
 * handle any engine through the same calls. Only DeepSeek and OpenAi get a url from the fetch
 * helpers, and every Qwen variant returns an empty string.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import com.obnetec.umind.R
import com.obnetec.umind.base.EngineBase

/**
 * desc   : AI引擎
 */

sealed class AiEngine: EngineBase(), AiUtility {
    /**
     * Its default name and icon are the same as QwenDeepSeek's, so the two look identical and only
     * the type tells them apart.
     */
    @Deprecated("Use QwenDeepSeek instead")
    data class DeepSeek(
        val url: String = "",
        val name: String = "DeepSeek", val iconResId: Int = R.drawable.floating_ic_ai_deepseek,
        var isSel: Boolean = false
    ):AiEngine()

    /**
     * isSel is a var in the primary constructor, so it takes part in the generated equals and
     * hashCode, and changing it alters the hash of an instance already stored in a hash-based
     * collection.
     */
    data class OpenAi(
        val url: String = "",
        val name: String = "OpenAi", val iconResId: Int = R.drawable.floating_ic_ai_chatgpt,
        var isSel: Boolean = false
    ):AiEngine()

    data class QwenT2I(
        val url: String = "",
        val name: String = "Text2Image", val iconResId: Int = R.drawable.floating_ic_ai_tongyi,
        var isSel: Boolean = false
    ):AiEngine()

    data class QwenT2V(
        val url: String = "",
        val name: String = "Text2Video", val iconResId: Int = R.drawable.floating_ic_ai_tongyi,
        var isSel: Boolean = false
    ):AiEngine()

    data class QwenDeepSeek(
        val url: String = "",
        val name: String = "DeepSeek", val iconResId: Int = R.drawable.floating_ic_ai_deepseek,
        var isSel: Boolean = false
    ):AiEngine()

    data class QwenIOP(
        val url: String = "",
        val name: String = "ImageOutPaint", val iconResId: Int = R.drawable.floating_ic_ai_tongyi,
        var isSel: Boolean = false
    ):AiEngine()

    data class QwenOMINI(
        val url: String = "",
        val name: String = "Omini", val iconResId: Int = R.drawable.floating_ic_ai_tongyi,
        var isSel: Boolean = false
    ):AiEngine()

    data class QwenKnowledge(
        val url: String = "",
        val name: String = "Knowledge", val iconResId: Int = R.drawable.floating_ic_ai_tongyi,
        var isSel: Boolean = false
    ):AiEngine()

    /**
     * The content argument is never read, so the result depends only on the variant.
     */
    override fun createEnginUrl(content: String): String {
        // Because AiEngine is sealed, this when needs no else branch, and a new subtype will not
        // compile until it is added here and in the three getters below.
        return when(this){
            is DeepSeek -> fetchDeepSeekUrl()
            is OpenAi -> fetchOpenAiUrl()
            is QwenT2I,
            is QwenT2V,
            is QwenDeepSeek,
            is QwenIOP,
            is QwenOMINI,
            is QwenKnowledge -> ""
        }
    }

    override fun getEnginIconResId(): Int {
        // Each branch reads the property through the smart-cast subtype, because the sealed parent
        // declares no iconResId, name or isSel of its own.
        return when(this){
            is DeepSeek -> iconResId
            is OpenAi -> iconResId
            is QwenT2I -> iconResId
            is QwenT2V -> iconResId
            is QwenDeepSeek -> iconResId
            is QwenIOP -> iconResId
            is QwenOMINI -> iconResId
            is QwenKnowledge -> iconResId
        }
    }

    override fun getEnginName(): String {
        return when(this){
            is DeepSeek -> name
            is OpenAi -> name
            is QwenT2I -> name
            is QwenT2V -> name
            is QwenDeepSeek -> name
            is QwenIOP -> name
            is QwenOMINI -> name
            is QwenKnowledge -> name
        }
    }

    /**
     * Returns the current value of the mutable isSel flag, so the result follows any later
     * assignment to it.
     */
    override fun isSelStatus(): Boolean {
        return when(this){
            is DeepSeek -> isSel
            is OpenAi -> isSel
            is QwenT2I -> isSel
            is QwenT2V -> isSel
            is QwenDeepSeek -> isSel
            is QwenIOP -> isSel
            is QwenOMINI -> isSel
            is QwenKnowledge -> isSel
        }
    }
}
