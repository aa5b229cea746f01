package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import java.util.Date
import java.util.UUID

/**
 * All members have default bodies, so implementers only override what differs.
 */
interface AiUtility {

    /**
     * 获取AI的消息创建时间
     * */
    fun fetchDate(): Date = Date()

    /**
     * 构建AI消息的UUID
     * */
    fun buildUUID(): UUID = UUID.randomUUID()

    /**
     * 获取 构建的OpenApi的key
     * */
    fun getDebugOpenAiKey(): String = "YOUR_OPENAI_API_KEY"

    /**
     * 获取 构建的DeepSeek的Key
     * */
    fun getDebugDeepSeekKey(): String = "YOUR_DEEPSEEK_API_KEY"

    /**
     * 获取 构建的TongYi的key
     * */
    fun getDebugTongYiKey(): String = "YOUR_TONGYI_API_KEY"

    /**
     * 获取请求超时的时间
     * */
    fun getDefaultTimeout(): Long = 900

    /**
     * 获取 当前默认的DeepSeek的地址
     * */
    fun fetchDebugDeepSeekBaseUrl(): String {
        return AiSP.fetchHost("https://api.deepseek.com/")
    }

    /**
     * 获取 当前默认的OpenAi的地址
     * */
    fun fetchDebugOpenAiBaseUrl(): String {
        return AiSP.fetchHost("https://api.openai-sb.com/")
    }


    /**
     * 获取 默认的Open的地址
     * */
    fun fetchOpenAiBaseUrl(): String {
        return AiSP.fetchHost("https://api.openai.com/")
    }

    /**
     * 获取 默认的DeepSeek的地址 注意 末尾的 落地参数 在请求的
     * */
    fun fetchDeepSeekBaseUrl(): String {
        return AiSP.fetchHost("https://api.deepseek.com/")
    }

    /**
     * 获取 默认 Gpt 请求的对话落地页地址 注意 在请求与真实地址拼接
     * */
    fun fetchOpenAiChatBase(): String {
        // Base URLs end with "/" and this path has no leading "/", so plain concatenation yields
        // exactly one separator.
        return "v1/chat/completions"
    }

    /**
     * 获取 DeepSeek 请求的对话落地页地址 注意 在请求与真实地址拼接
     * */
    fun fetchDeepSeekChatBase(): String {
        return "v1/chat/completions"
    }


    /**
     * 获取 对话落地的页面的地址
     * */
    fun fetchOpenAiUrl(isDebug: Boolean = false): String {
        // Defaults to the non-debug base URL when no flag is passed.
        return if (isDebug) fetchDebugOpenAiBaseUrl() else fetchOpenAiBaseUrl()
    }

    /**
     * 获取 对话 落地页的 地址
     * */
    fun fetchDeepSeekUrl(isDebug: Boolean = false): String {
        return if (isDebug) fetchDebugDeepSeekBaseUrl() else fetchDeepSeekBaseUrl()
    }


}
