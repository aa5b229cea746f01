package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import com.blankj.utilcode.util.SPUtils
import com.obnetec.umind.base.AiModel
import com.obnetec.umind.constant.Constant

/**
 * Keys live in the "AiSP" file, one per model named by toString; the current model lives in the
 * default file.
 */
object AiSP {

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
    fun fetchAiKey(model: AiModel, def : String): String = SPUtils.getInstance(AISPKEY).getString(model.toString(), def)

    /**
     * 模型服务的地址 (a host ending in "/"): the server setting's host, else the service's own [def]
     * */
    fun fetchHost(def: String): String = Constant.serverSetting()?.let { "http://$it/" } ?: def

    /**
     * SP 获取 当前的模型
     * */
    fun fetchModel(def : AiModel): AiModel = AiModel.valueOf(SPUtils.getInstance().getString(AISPMODEL, def.toString())!!)


}
