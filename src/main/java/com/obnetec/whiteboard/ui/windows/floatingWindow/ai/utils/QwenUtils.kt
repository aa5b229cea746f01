/*
 * Turns the app's chat history into DashScope Message objects for a Qwen request, one per entry
 * and in the same order. buildMessages maps each sender to a role, and build supplies a text body.
 * build flattens images and videos into sentences quoting their description, so every message goes
 * out as plain text.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import com.alibaba.dashscope.common.Message
import com.alibaba.dashscope.common.Role
import com.obnetec.umind.ktx.getMyMimeType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType

interface QwenUtils:AiUtility {


    /**
     * USER maps to user, AI to assistant and SYSTEM to system; this when is used as a value, so a
     * new SenderType will not compile until it is given a role.
     */
    fun buildMessages(msgList:List<MessageCommon>): List<Message> {
        return msgList.map { message ->
            when (message.senderType) {
                SenderType.USER -> Message.builder()
                    .role(Role.USER.value)
                    .content(build(message)).build()

                SenderType.AI -> Message.builder()
                    .role(Role.ASSISTANT.value)
                    .content(build(message)).build()

                SenderType.SYSTEM -> Message.builder()
                    .role(Role.SYSTEM.value)
                    .content(build(message)).build()
            }
        }
    }

    private fun build(message: MessageCommon): String {
        return when (message.messageType) {
            MessageType.TEXT -> message.content.mdContent//不需处理；
            MessageType.MD -> {
                // 检查uris中的每个文件类型，处理图片或视频的描述
                if (message.content.uris.isNullOrEmpty()) {
                    return message.content.mdContent
                }
                val processedUris = StringBuilder()
                message.content.uris?.forEach {
                    when {
                        // The mime type is checked per URI; a type that is unknown or is neither
                        // image nor video throws UnsupportedOperationException, and the whole
                        // buildMessages call fails.
                        getMyMimeType(it)?.contains("image") == true -> {
                            // Every URI repeats the same description, since the content holds one
                            // description for all its files.
                            processedUris.append("This is a image about :\"${message.content.description}\".")
                                .append("\n")
                        }

                        getMyMimeType(it)?.contains("video") == true -> {
                            processedUris.append("This is a video about :\"${message.content.description}\".")
                                .append("\n")
                        }

                        else -> throw UnsupportedOperationException("Only image and video files are supported")
                    }
                }
                // 追加 Markdown 文本内容
                if (message.content.mdContent.isNotEmpty()) {
                    processedUris.append(message.content.mdContent)
                }

                // 移除可能的前导和尾随换行符
                processedUris.toString().trim()
            }


            // IMAGE and VIDEO send only the description sentence, leaving out mdContent and any
            // URIs.
            MessageType.IMAGE -> {
                "This is a image about :\"${message.content.description}\"."
            }

            MessageType.VIDEO -> {
                "This is a video about :\"${message.content.description}\"."
            }

        }
    }
}
