package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import com.alibaba.dashscope.utils.Constants
import com.obnetec.umind.base.AiModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiSP
import com.blankj.utilcode.util.SPUtils
import standin.ai.AiStandinServer

/** Points every AI service at the local stand-in server and gives each model a key. */
object AiStandin {
    fun start(): AiStandinServer {
        val server = AiStandinServer.start()
        Constants.baseHttpApiUrl = server.dashScopeBaseUrl()
        SPUtils.getInstance("AiSP").put("OPENAI_HOST", server.baseUrl())
        SPUtils.getInstance("AiSP").put("DEEPSEEK_HOST", server.baseUrl())
        AiModel.values().forEach { AiSP.saveAiKey(it, "test-key") }
        return server
    }
}
