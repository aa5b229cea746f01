package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import com.alibaba.dashscope.utils.Constants
import com.blankj.utilcode.util.SPUtils
import com.obnetec.umind.base.AiModel

/**
 * Keys live in the "AiSP" file, one per model named by toString; the current model lives in the
 * default file.
 */
object AiSP {

    /**
     * The "umind.server" setting (host:port of a local server) points the DashScope SDK and the
     * OpenAI / DeepSeek hosts at it; without it the services' own addresses are used.
     */
    private fun server(): String? =
        System.getProperty("umind.server")?.also { Constants.baseHttpApiUrl = "http://$it/api/v1" }

    /**
     * Ai的数据参数
     * */
    private const val AISPKEY = "AiSP"

    /**
     * 当前的模型
     * */
    private const val AISPMODEL = "AiSPModel"

    /**
     * SP 保存 模型的key
     * */
    fun saveAiKey(model: AiModel, key: String) {
        SPUtils.getInstance(AISPKEY).put(model.toString(), key)
    }

    /**
     * SP 保存 当前的模型
     * */
    fun saveModel(model: AiModel) {
        // Stored in the default SP file, not the "AiSP" file, so it never collides with a model
        // key.
        SPUtils.getInstance().put(AISPMODEL, model.toString())
    }

    /**
     * SP 获取 模型的key
     * */
    fun fetchAiKey(model: AiModel, def : String): String {
        server()
        return SPUtils.getInstance(AISPKEY).getString(model.toString(), def)
    }

    /**
     * SP 获取 模型服务的地址 (a host ending in "/"): the SP file "AiSP" under "<MODEL>_HOST", else the server setting
     * */
    fun fetchHost(model: AiModel, def: String): String =
        SPUtils.getInstance(AISPKEY).getString(model.toString() + "_HOST", server()?.let { "http://$it/" } ?: def)

    /**
     * SP 获取 当前的模型
     * */
    fun fetchModel(def : AiModel): AiModel = AiModel.valueOf(SPUtils.getInstance().getString(AISPMODEL, def.toString())!!)


}
