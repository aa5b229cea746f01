/*
 * Each constant carries the model name string sent to an AI service; OPENAI, DEEPSEEK and the
 * QWEN_ entries cover chat, image, video, outpainting, omni and long-text models.
 */
package com.obnetec.umind.base

/**
 * Ai对接模型
 */
enum class AiModel(val model: String) {
    OPENAI("gpt-3.5-turbo"),
    DEEPSEEK("deepseek-chat"),
    QWEN_DEEPSEEK("deepseek-v3"),
    QWEN_TEXT2IMG("wanx2.1-t2i-turbo"),
    QWEN_TEXT2VIDEO("wanx2.1-t2v-turbo"),
    QWEN_IOP("image-out-painting"),
    QWEN_OMINI("qwen-omni-turbo"),

    QWEN_KNOWLEDGE("qwen-long"),
}
