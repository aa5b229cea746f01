/*
 * Binds one chat message into a recycled row that holds both a user bubble and an AI bubble, each
 * with a plain text view and a markdown view. bind picks the bubble by sender and the view by
 * message type. One of the two show helpers then toggles which bubble is visible and fills its
 * debug line. Each branch sets the visibility of both views it owns, so a reused row does not keep
 * what its last message showed.
 */
package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.utils

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.tiagohm.markdownview.css.styles.Github
import com.blankj.utilcode.util.LogUtils
import com.obnetec.whiteboard.databinding.FloatingAiChatMessageBinding
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingGroupView
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageCommon
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.MessageType
import com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model.SenderType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageViewHolder(private val item: FloatingAiChatMessageBinding) :
    RecyclerView.ViewHolder(item.root) {

    /**
     * Read once when the holder is created, so a later change of the flag only reaches rows
     * created after that.
     */
    private val isDebug = FloatingGroupView.isDebug

    fun bind(message: MessageCommon) {
        item.middleTime.text = formatTimestamp(message.timestamp)
        // AI replies hide the timestamp row; user and system messages show it.
        item.middleTime.visibility =
            if (message.senderType == SenderType.AI) View.GONE else View.VISIBLE

        when (message.senderType) {
            SenderType.USER -> {
                LogUtils.d("show User message :  $message")
                when (message.messageType) {
                    MessageType.TEXT -> {
                        // TEXT messages show only mdContent as plain text, and the markdown view
                        // is hidden so an older rendered message does not stay on screen.
                        item.userText.text = message.content.mdContent
                        item.userText.visibility = View.VISIBLE
                        item.userMdView.visibility = View.GONE
                    }

                    MessageType.MD, MessageType.IMAGE, MessageType.VIDEO -> {
                        item.userText.visibility = View.GONE
                        // Markdown, image and video messages all go through the markdown view with
                        // the full content, not mdContent alone.
                        item.userMdView.apply {
                            addStyleSheet(Github())
                            loadMarkdown(message.content.getFullContent())
                            visibility = View.VISIBLE
                        }
                    }
                }
                userMessageShow(message, item)
            }

            // System messages are drawn in the AI bubble, with the same text or markdown choice as
            // AI replies.
            SenderType.AI, SenderType.SYSTEM -> {
                LogUtils.d("show Ai message : $message")
                when (message.messageType) {
                    MessageType.TEXT -> {
                        item.aiText.text = message.content.mdContent
                        item.aiText.visibility = View.VISIBLE
                        item.aiMdView.visibility = View.GONE
                    }

                    MessageType.MD, MessageType.IMAGE, MessageType.VIDEO -> {
                        item.aiText.visibility = View.GONE
                        item.aiMdView.apply {
                            addStyleSheet(Github())
                            loadMarkdown(message.content.getFullContent())
                            visibility = View.VISIBLE
                        }
                    }
                }
                aiMessageShow(message, item)
            }
        }
    }

    private fun formatTimestamp(timestamp: Date): String {
        // A new formatter is made on each call; the pattern puts the date before a 24-hour time to
        // the second, so 2:05:09 pm prints as 14:05:09.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(timestamp)
    }

    /**
     * Shows the user bubble and hides the AI one; the debug line always gets toString but is
     * visible only when isDebug was set.
     */
    private fun userMessageShow(message: MessageCommon, item: FloatingAiChatMessageBinding) {
        item.apply {
            userMsg.isVisible = true
            aiMsg.isVisible = false
            userDebugInfo.isVisible = isDebug
            userDebugInfo.text = message.toString()
        }
    }

    private fun aiMessageShow(message: MessageCommon, item: FloatingAiChatMessageBinding) {
        item.apply {
            aiMsg.isVisible = true
            userMsg.isVisible = false
            aiDebugInfo.isVisible = isDebug
            aiDebugInfo.text = message.toString()
        }
    }

}
