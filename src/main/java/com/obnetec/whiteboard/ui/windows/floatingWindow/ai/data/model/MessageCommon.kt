/*
 * Combines MessageBase and AiUtility with token, temperature and maxTokens values and a
 * response-builder factory.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils.AiUtility

interface MessageCommon : MessageBase, AiUtility {
    val token: String
    val temperature: Double
    val maxTokens: Int

    /**
     * The out projection lets each implementer return its own subtype's builder.
     */
    fun buildResponse(): MessageResponseBuilder<out MessageCommon>
}
