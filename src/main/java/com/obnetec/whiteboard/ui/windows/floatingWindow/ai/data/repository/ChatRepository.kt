/*
 * Picks a provider-specific AiService from the runtime subtype of the newest message, then calls
 * it either once or as a stream. Every public method first calls adaptAiModel, which replaces the
 * mutable aiService field, so whichever call ran last decides the provider. The streaming methods
 * copy the service into a local before building their cold flow, so a later swap does not redirect
 * a flow that has not been collected yet. Streamed chunks arrive wrapped in Result on the injected
 * dispatcher, while one-shot failures become an error response built from the request message.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.repository

import com.blankj.utilcode.util.LogUtils
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageOpenAi
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenDeepSeek
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenIOP
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenKnowledge
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenOMINI
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2I
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageQwenT2V
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiUtility
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.withContext

/**
 * 对话仓库,是业务逻辑和数据来源之间的单一数据入口
 * 数据来源通过控制[aiService]进行切换
 * [adaptAiModel],根据[MessageCommon]里对应的类型切换对应的[AiService]
 * 整体的顺序
 * 1.有消息输入,先调用[adaptAiModel]进行参数类型匹配
 *
 */
class ChatRepository(private var aiService: AiService, private val dispatcher: CoroutineDispatcher = Dispatchers.IO) : AiUtility {

    /**
     * Milliseconds, since it is subtracted from System.currentTimeMillis; it is handed to the
     * collector helpers as throttle state.
     */
    private val refreshInterval = 400

    /**
     * 发送流式消息并返回一个Flow
     * 处理过程包括网络请求、错误处理、生命周期管理和消息更新
     *
     * @param message 要发送的聊天消息
     * @return 包含AI响应消息的Flow流
     */
    fun sendStreamMessage(message: MessageCommon): Flow<Result<MessageCommon>> {
        // 根据消息类型调整AI模型配置
        adaptAiModel(message)
        // 构建响应消息模板
        val output = message.buildResponse()
        // Captured now because aiService can be replaced by a later call before this flow is
        // collected.
        val service = aiService

        return flow {
            // Backdated by the interval so at least 400 ms already appear to have elapsed at the
            // first chunk, e.g. a start time of 10000 stores 9600.
            var lastUpdateTime = System.currentTimeMillis() - refreshInterval  // 上次更新时间戳
            service.streamChat(message)
                .onCompletion {
                    // Runs on both normal and failed completion; the helper gets the outer
                    // collector so it can emit using the shared output template.
                    sendStreamMessageCompletion(this@flow, output)
                }
                .collect(sendStreamMessageCollector(output, lastUpdateTime, this@ChatRepository, this))
        }.catch { error ->
            sendStreamMessageError(output, error)
        }.flowOn(dispatcher)  // 切换到IO线程执行网络请求
    }

    /**
     * 发送消息并获取响应
     * @param message 用户输入消息
     * @return AI响应消息
     */
    suspend fun sendMessage(message: MessageCommon): MessageCommon {
        // 根据消息类型切换不同的AI服务提供商
        adaptAiModel(message)

        // Uses Dispatchers.IO directly rather than the dispatcher passed to the constructor.
        return withContext(Dispatchers.IO) {
            try {
                // 调用AI服务生成回复
                val data: MessageCommon? = aiService.chat(message).getOrNull()
                // A failed Result gives null from getOrNull, so the !! throws and the catch below
                // turns that failure into an error response too.
                data!!
            } catch(e: Exception) {
                e.printStackTrace()
                // The error reply is built from the request so it keeps that message's response
                // shape and carries the exception text.
                message.buildResponse().buildResponseError(e.message)
            }
        }
    }

    /**
     * 发送带有上下文的流式消息并返回Flow结果
     * 处理流式响应流程，包括错误处理和状态更新
     * @param msgList 消息列表，包含对话上下文
     * @return 包含聊天消息结果的Flow流
     */
    fun sendStreamMessageWithContext(msgList: List<MessageCommon> ): Flow<Result<MessageCommon>> {
        // 根据消息类型调整AI模型参数
        adaptAiModel(msgList)
        // 获取最后一条消息
        val message = msgList.lastOrNull()
            ?: return flow { sendStreamMessageWithContextMessage() }

        // 构建响应消息模板
        val output = message.buildResponse()
        val service = aiService

        return flow {
            var lastUpdateTime = System.currentTimeMillis() - refreshInterval  // 上次更新时间戳
            // Upstream errors are only logged here; they still propagate to the catch operator
            // below, which produces the error result.
            service.streamChatByContext(msgList)
                .onCompletion { error ->
                    if (error != null) LogUtils.e("Repository collected some errors", error)
                    else {
                        LogUtils.d("Stream completed successfully, sending final response")
                        // Emitted only after every chunk was collected without error, marking the
                        // end of the streamed answer.
                        emit(Result.success(output.buildResponseEnd()))
                    }
                }
                .collect(sendStreamMessageWithContextCollector(output, lastUpdateTime, this@ChatRepository, this))
        }.catch { error ->
            sendStreamMessageWithContextError(message, output, error)
        }.flowOn(dispatcher)  // 指定流操作在IO线程执行
    }

    /**
     * 调用ai模型进行消息发送和接收
     * @param msgList 消息对话历史
     * @return 模型返回的对应的消息
     */
    suspend fun sendMessageWithContext(msgList: List<MessageCommon>): MessageCommon {
        adaptAiModel(msgList)

        return withContext(Dispatchers.IO) {
            try {
                // getOrThrow rethrows the service failure so the catch below handles it.
                val data = aiService.chatByContext(msgList).getOrThrow()
                data
            } catch (e: Exception) {
                e.printStackTrace()
                // Unlike sendMessage, this error response does not include the exception message.
                msgList.last().buildResponse().buildResponseError()
            }
        }
    }

    /**
     * 根据消息列表中的最后一条消息，适配相应的AI模型
     *
     * @param msgList 包含用户聊天记录的MessageCommon列表
     */
    private fun adaptAiModel(msgList: List<MessageCommon>) {
        // 如果消息列表为空，则直接返回
        val message = msgList.lastOrNull() ?: return
        // 调用adaptAiModel方法，适配AI模型
        adaptAiModel(message)
    }

    /**
     * Each call creates a fresh service instance even when the subtype matches the current one; an
     * unlisted subtype throws before any request is made.
     */
    private fun adaptAiModel(message: MessageCommon) {
        // 这一代码的作用正是路由分发：它根据运行时类型动态地决定本次对话请求应该
        // 被发送给哪个具体的AI服务提供商。
        when(message) {
            is MessageOpenAi -> changeAiService(OpenAiServer())
            is MessageDeepSeek -> changeAiService(DeepSeekServer())
            is MessageQwenDeepSeek -> changeAiService(QwenServerDeepSeek())
            is MessageQwenT2I -> changeAiService(QwenServerT2I())
            is MessageQwenT2V -> changeAiService(QwenServerT2V())
            is MessageQwenIOP -> changeAiService(QwenServerIOP())
            is MessageQwenOMINI -> changeAiService(QwenServerOmni())
            is MessageQwenKnowledge -> changeAiService(QwenServerKnowledge())
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * The only writer of aiService; the four public methods all reach it through adaptAiModel.
     */
    private fun changeAiService(aiService: AiService) { this.aiService = aiService }
}
