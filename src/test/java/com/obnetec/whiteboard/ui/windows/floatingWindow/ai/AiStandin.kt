package com.obnetec.whiteboard.ui.windows.floatingWindow.ai

import com.obnetec.umind.base.AiModel
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiSP
import standin.server.LocalServer

/** Starts the local stand-in server, names it in the app's server setting and gives each model a key. */
object AiStandin {
    private val server: LocalServer by lazy { LocalServer().start() }

    fun start(): LocalServer {
        System.setProperty(LocalServer.SETTING, server.hostPort())
        AiModel.values().forEach { AiSP.saveAiKey(it, "test-key") }
        return server
    }

    /** The key the app reads for a model (which also applies the server setting). */
    fun key(model: AiModel = AiModel.QWEN_DEEPSEEK) = AiSP.fetchAiKey(model, "")
}
